/*
 * Mutable holder that carries one HTTP exchange through the request pipeline. It stores the
 * request parameters, URL, status code, raw response text and a parsed or error body, plus timing
 * and count figures. It has no logic beyond accessors and toString. XKLPresenter writes status
 * codes 601 or 602, or a failure code, into it and puts a decrypted entity in the body. When
 * reporting errors, it reads the body back as an HttpError.
 */
package com.zalnotix.base.http.request.result;

import com.zalnotix.base.http.request.stream.V3ApiRequest;

public class HttpResponse {
    private String taskId;
    private String reqUrl;
    private boolean resultDeContent;// 结果是否加密
    private int parseRspType;// 请求解析方式
    private long requestDuration;// 请求耗时
    private long requestCount;  // 当前请求总次数
    private String extra;
    /**
     * Its getKey() value selects which per-kId flags, listener list and key list in HttpManager
     * this response belongs to.
     */
    private V3ApiRequest requestParams;
    private int statusCode;
    /**
     * In the key-list path, the first four characters of this text are a prefix that picks a
     * decryption key, and the rest is the encrypted content.
     */
    private String respString;
    private int reqType;
    /**
     * Holds either a decrypted entity on success or an HttpError, which reportError casts it to;
     * the field is untyped so both fit.
     */
    private Object body;


    public V3ApiRequest getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(V3ApiRequest requestParams) {
        this.requestParams = requestParams;
    }

    public boolean isResultDeContent() {
        return resultDeContent;
    }

    public void setResultDeContent(boolean resultDeContent) {
        this.resultDeContent = resultDeContent;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getRespString() {
        return respString;
    }

    public void setRespString(String respString) {
        this.respString = respString;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public int getReqType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    public int getParseRspType() {
        return parseRspType;
    }

    public void setParseRspType(int parseRspType) {
        this.parseRspType = parseRspType;
    }


    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }


    public long getRequestDuration() {
        return requestDuration;
    }

    public void setRequestDuration(long requestDuration) {
        this.requestDuration = requestDuration;
    }


    public long getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(long requestCount) {
        this.requestCount = requestCount;
    }


    /**
     * Several labels carry an m prefix that the fields themselves do not have, so log searches
     * must use these labels.
     */
    @Override
    public String toString() {
        return "HttpResponse{" +
                "taskId='" + taskId + '\'' +
                ", mReqUrl='" + reqUrl + '\'' +
                ", mIsResultDeContent=" + resultDeContent +
                ", mParseRspType=" + parseRspType +
                ", mRequestDuration=" + requestDuration +
                ", mRequestCount=" + requestCount +
                ", statusCode=" + statusCode +
                ", respString='" + respString + '\'' +
                ", reqType=" + reqType +
                ", body=" + body +
                '}';
    }
}
