/*
 * Holds the configuration and running state of one HTTP call: URL parts and transport flags
 * supplied by subclasses, extra query pairs, headers, form and post data, upload sources, and
 * retry and timing counters. Callers chain the setters, then run the call through HttpManager with
 * execute, executeUploadFile, executeUploadStream or executeSyn. reqUrl resolves the request type
 * and builds the URL once, adding extraQuery and, for non-zero types, the encoded device info and
 * param object. postContent implementations read the type that reqUrl stores, so reqUrl has to run
 * before the body is encoded. Retry and timing counters live on the instance, so they carry over
 * across every call made on it.
 */
package com.zalnotix.base.http.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lordara.base.bean.BoxIDInfo;
import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.UrlUtils;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.callback.HttpProgressListener;
import com.zalnotix.base.http.callback.impl.ProgressHttpObserver;
import com.zalnotix.base.http.codec.ResponseCodec;
import com.zalnotix.base.http.request.client.HttpRequestUtils;
import com.zalnotix.base.http.request.stream.StreamPipe;
import com.zalnotix.base.http.request.stream.V3ApiRequest;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.presenter.RequestEncoder;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;
import com.zalnotix.base.reporter.EventReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

public abstract class HttpRequest {
    /**
     * Prebuilt body from setPostBody; stays null unless that setter is called.
     */
    private RequestBody mPostRequestBody;

    /**
     * 盒子信息编码类型，为8192时使用盒子信息专用编码
     */
    private int mCerBoxIDInfoType = 4096;
    private long mRequestAssertResponseTime = 500L;
    private boolean mIsResultDeContent;
    private HttpError mAssertHttpError;
    private boolean mIsRequestAssertData;
    /**
     * 重试次数
     */
    private int retryCounter = 0;
    /**
     * 最大错误重试次数
     */
    private int maxRetry = 3;

    /**
     * Timing of the latest attempt: setStartTime stamps the start and setDuration turns it into an
     * elapsed time.
     */
    private long mStartTime;
    private long mDuration;

    /**
     * 网络请求次数
     */
    private int mRequestCount;
    /**
     * 超时时间
     */
    private int timeout = 30000;
    /**
     * post 表单数据
     */
    private Map<String, String> mPostFormMap;

    /**
     * Accumulated query text in which each pair starts with "&"; reqUrl turns the first "&" into
     * "?" when the base URL has no query.
     */
    private String extraQuery = "";
    /**
     * 请求头
     */
    private Map<String, String> mHeaders;

    private String taskId;

    /**
     * Cached full URL, written only inside the synchronized reqUrl; once it is non-empty, reqUrl
     * returns it unchanged.
     */
    private volatile String mReqUrl = "";
    private V3ApiRequest mV3KeyApiRequestBuilder;
    private StreamPipe mUploadPipe;
    private Object postObject;
    private Object paramObject;
    /**
     * Copied from HttpManager when the request is constructed, so later changes to the global flag
     * do not reach existing requests; setOpenHttpLogger overrides it per request.
     */
    private boolean mOpenHttpLogger = HttpManager.getInstance().isHttpLoggerOpen();
    /**
     * Resolved request type; it stays 0 until reqUrl runs.
     */
    private int mReqType;
    private BoxIDInfo mBoxIDInfo;
    private File mUploadFile;
    private String mUploadFileName;
    private String mUploadFileFormDataName;
    private HttpProgressListener mUploadFileObserver;

    public int getCerBoxIDInfoType() {
        return mCerBoxIDInfoType;
    }

    /**
     * 设置请求的盒子信息编码类型
     *
     * @param certBoxIDInfoType 盒子信息类型
     * @return 当前请求
     */
    public HttpRequest setCerBoxIDInfoType(int certBoxIDInfoType) {
        // Only 8192 switches addSeed to the box-info encoder; any other value, including the
        // default 4096, goes through encodeObject.
        mCerBoxIDInfoType = certBoxIDInfoType;
        return this;
    }

    public long getRequestAssertResponseTime() {
        return mRequestAssertResponseTime;
    }

    public HttpError getAssertHttpError() {
        return mAssertHttpError;
    }

    /**
     * @param requestAssertResponseTime 时间
     * @return 当前请求
     */
    public HttpRequest setRequestAssertResponseTime(long requestAssertResponseTime) {
        this.mRequestAssertResponseTime = requestAssertResponseTime;
        return this;
    }

    /**
     * @param isRequestAssertData true 生效
     * @return 当前请求
     */
    public HttpRequest setRequestAssertData(boolean isRequestAssertData) {
        this.mIsRequestAssertData = isRequestAssertData;
        return this;
    }

    /**
     * @param assertHttpError 错误信息
     * @return 当前请求
     */
    public HttpRequest setAssertHttpError(HttpError assertHttpError) {
        this.mAssertHttpError = assertHttpError;
        return this;
    }

    public boolean isRequestAssertData() {
        // The combined result is written back into the field, so once HttpManager reports disabled
        // the flag stays false even if the manager is enabled again later.
        return mIsRequestAssertData = (HttpManager.getInstance().isEnabled() && mIsRequestAssertData);
    }

    public boolean isResultDeContent() {
        return mIsResultDeContent;
    }

    /**
     * @param isResultDeContent true 生效
     * @return 当前请求
     */
    public HttpRequest setIsResultDeContent(boolean isResultDeContent) {
        mIsResultDeContent = isResultDeContent;
        return this;
    }

    /**
     * 获取请求版本，由{@link #reqType()}和接口解析得到
     *
     * @return 版本号
     * @see #reqType()
     */
    public final int getReqType() {
        return mReqType;
    }

    /**
     * 返回HTTP请求的类型
     */
    public int reqType() {
        // Default 1; reqUrl passes it with getApi to RequestEncoder.resolveVersion, and getReqType
        // returns the resolved value, not this one.
        return 1;
    }

    /**
     * 获取请求接口方法
     */
    public abstract String getApi();

    /**
     * 获取域名，默认为空
     */
    protected String getDomainName() {
        return "";
    }

    /**
     * 返回HTTP请求的二级域名
     */
    protected abstract String getSecondDomainName();

    /**
     * 返回HTTP请求的port
     */
    protected abstract int getPort();

    /**
     * 是否使用HTTPS
     */
    public abstract boolean isHttps();

    /**
     * 判断HTTP域名获取方式，是否固定
     */
    protected abstract boolean isFixed();

    /**
     * 是否检查HTTP证书
     */
    public abstract boolean isCheckHttpsCertificate();

    /**
     * 返回HTTP请求的请求方式
     */
    public abstract int method();

    /**
     * 返回解析服务器返回数据的类型
     */
    public int getParseRspType() {
        return 0;
    }

    /**
     * 构造HTTP请求的body
     */
    public abstract byte[] postContent();

    /**
     * 返回HTTP请求的超时时间
     */
    public int timeout() {
        return this.timeout;
    }

    /**
     * 设置HTTP请求的超时时间
     */
    public HttpRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * 返回最大重试次数
     */
    public int maxRetry() {
        return maxRetry;
    }

    /**
     * 设置最大重试次数
     */
    public HttpRequest setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    /**
     * 获取post 表单内容
     *
     * @return 表单内容
     */
    public Map<String, String> getPostFormMap() {
        return mPostFormMap;
    }

    /**
     * 添加post表单信息
     *
     * @param key   post 参数key
     * @param value post 参数value
     * @return 当前对象
     */
    public HttpRequest addPostFormData(String key, String value) {
        initPostFormMap();
        mPostFormMap.put(key, value);
        return this;
    }

    /**
     * 添加post表单信息
     *
     * @param formMap post 表单组
     * @return 当前对象
     */
    public HttpRequest addPostFormMap(Map<String, String> formMap) {
        initPostFormMap();
        // HashMap.putAll throws NullPointerException for a null map.
        mPostFormMap.putAll(formMap);
        return this;
    }

    private void initPostFormMap() {
        // Creates the map lazily, so getPostFormMap returns null until form data has been added.
        mPostFormMap = mPostFormMap == null ? new HashMap<String, String>() : mPostFormMap;
    }

    protected Object getPostObject() {
        return postObject;
    }

    /**
     * 设置提交的数据
     *
     * @param postObject 提交实体
     * @return 当前对象
     */
    public HttpRequest setPostObject(Object postObject) {
        this.postObject = postObject;
        return this;
    }

    /**
     * 设置编码后放到查询参数e中的对象
     *
     * @param paramObject e的封装对象
     */
    public HttpRequest setParamObject(Object paramObject) {
        this.paramObject = paramObject;
        return this;
    }

    /**
     * 添加查询参数
     */
    public HttpRequest addExtraQuery(Map<String, String> queries) {
        String temp = "";
        // Values are appended unencoded, in the map's iteration order; for example {a=1} adds
        // "&a=1". Anything added after reqUrl has cached the URL does not appear in it.
        for (String key : queries.keySet()) {
            temp += "&" + key + "=" + queries.get(key);
        }
        extraQuery = extraQuery + temp;
        return this;
    }

    /**
     * 添加查询参数
     */
    public HttpRequest addExtraQuery(String queries) {
        // The string is used as given; for example "x=1&y=2" adds "&x=1&y=2".
        extraQuery = extraQuery + "&" + queries;
        return this;
    }

    /**
     * 添加查询参数
     */
    public HttpRequest addExtraQuery(String key, String value) {
        extraQuery = extraQuery + "&" + key + "=" + value;
        return this;
    }

    /**
     * 添加请求头
     */
    public void addHeader(String key, String value) {
        // Created on first use, so headers() returns null when no header was ever added.
        if (this.mHeaders == null) {
            this.mHeaders = new HashMap<>();
        }
        mHeaders.put(key, value);
    }

    /**
     * 添加请求头
     */
    public void addHeaders(Map<String, String> headers) {
        // A null or empty map is ignored instead of creating the header map.
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                addHeader(key, headers.get(key));
            }
        }
    }

    public Map<String, String> headers() {
        return mHeaders;
    }

    public void setId(String id) {
        this.taskId = id;
    }

    public String getId() {
        return taskId;
    }

    public HttpRequest setBoxIDInfo(BoxIDInfo boxIDInfo) {
        mBoxIDInfo = boxIDInfo;
        return this;
    }

    public synchronized String reqUrl() {
        // After the first call the URL is frozen, together with the type, the extra queries and
        // the seed.
        if (!TextUtils.isEmpty(mReqUrl)) return mReqUrl;
        StringBuilder stringBuilder = new StringBuilder();
        // Must run before postContent below, because EncryptedRequest reads getReqType to pick its
        // encoder.
        mReqType = RequestEncoder.resolveVersion(reqType(), getApi());
        // Type 0 is passed to buildUrl as isAcceptParam and skips addSeed; every other type adds
        // the "i" and "e" pairs.
        boolean isAcceptParam = (mReqType == 0);
        mReqUrl = HttpManager.getInstance().buildUrl(isHttps(), isFixed(), getSecondDomainName(),
                getPort(), getApi(), getDomainName(), isAcceptParam);
        stringBuilder.append(mReqUrl);
        if (!TextUtils.isEmpty(extraQuery)) {
            stringBuilder.append(extraQuery);
        }
        if (!isAcceptParam) {
            // addSeed adds its pairs to extraQuery, so it has to run before extraQuery is appended
            // to mReqUrl below.
            addSeed(stringBuilder);
        }
        if (UrlUtils.hasQuery(mReqUrl)) {
            mReqUrl += extraQuery;
        } else {
            mReqUrl += extraQuery.replaceFirst("&", "?");
        }
        byte[] postContent = postContent();
        if (method() == 2) {
            if (postContent != null && postContent.length > 0) {
                //POST方式追加加密后的内容
                stringBuilder.append(new String(postContent));
            }
        }
        return mReqUrl;
    }

    private StringBuilder addSeed(StringBuilder stringBuilder) {
        BoxIDInfo boxInfo;
        // Falls back to a new BoxIDInfo built from the manager's context; in both cases imei is
        // then overwritten, and that includes a BoxIDInfo the caller supplied.
        if (mBoxIDInfo == null) {
            boxInfo = BoxIDInfo.newInstance(HttpManager.getInstance().getContext());
        } else {
            boxInfo = mBoxIDInfo;
        }
        boxInfo.imei = EventReporter.getInstance().getImei();
        //类型为8192时使用盒子信息专用编码
        String encryptIDInfo = getCerBoxIDInfoType() == 8192 ? RequestEncoder.encodeBoxInfo(mReqType, boxInfo)
                : RequestEncoder.encodeObject(mReqType, boxInfo);
        // The pairs go through addExtraQuery, so they land in extraQuery and reach mReqUrl only
        // through reqUrl.
        addExtraQuery("i", encryptIDInfo);
        if (paramObject != null) {
            String jsonFormat = RequestEncoder.encodeObject(mReqType, paramObject);
            if (!TextUtils.isEmpty(jsonFormat)) {
                stringBuilder.append(new String(ResponseCodec.toJsonBytes(paramObject)));
            }
            // Added with whatever encodeObject returned, so an empty result still yields "&e=".
            addExtraQuery("e", jsonFormat);
        }
        return stringBuilder;
    }

    /**
     * 获取重试次数
     */
    public int getRetryCounter() {
        return retryCounter;
    }

    /**
     * 增加重试次数
     */
    public void increaseRetryCounter() {
        retryCounter++;
    }

    /**
     * 是否还可以重试
     */
    public boolean hasAttemptRemaining() {
        // A maxRetry of -1 means unlimited; with the default of 3, this stays true while the
        // counter is 0, 1 or 2.
        return maxRetry == -1 || retryCounter < maxRetry;
    }

    public long retryInterval() {
        // Doubles with each retry and is capped at 32 seconds: a counter of 0 gives 1000 ms, 3
        // gives 8000 ms, and 5 or more gives 32000 ms.
        long retryInterval = 1L << retryCounter;
        if (retryInterval > 32) {
            retryInterval = 32;
        }
        return TimeUnit.SECONDS.toMillis(retryInterval);
    }

    public String execute(HttpObserver observer, Class<?> clazz) {
        // Every execute and upload variant ends here after storing its upload source on the
        // instance.
        return HttpManager.getInstance().executeSyncRaw(observer, this, clazz);
    }

    public String executeUploadFile(@NonNull File uploadFile, @Nullable ProgressHttpObserver observer) {
        return executeUploadFile(uploadFile, null, null, observer);
    }

    public String executeUploadFile(@NonNull File uploadFile, @Nullable String uploadFileName, @Nullable String uploadFileFormDataName,
                                    @Nullable ProgressHttpObserver observer) {
        return executeUploadFile(uploadFile, uploadFileName, uploadFileFormDataName, null, observer);
    }

    public String executeUploadFile(@NonNull File uploadFile, @Nullable String uploadFileName, @Nullable String uploadFileFormDataName,
                                    @Nullable Class<?> clazz, @Nullable ProgressHttpObserver observer) {
        // The upload fields are stored before execute runs, so they are already set while the call
        // is in progress.
        this.mUploadFile = uploadFile;
        this.mUploadFileName = uploadFileName;
        this.mUploadFileFormDataName = uploadFileFormDataName;
        this.mUploadFileObserver = observer;
        return execute(observer, clazz);
    }


    @UiThread
    public String executeUploadStream(@NonNull StreamPipe pipe, @Nullable Class<?> clazz, @Nullable HttpObserver observer) {
        this.mUploadPipe = pipe;
        return execute(observer, clazz);
    }

    @WorkerThread
    public SimpleHttpResponse executeSyn(@Nullable Class<?> clazz) {
        return HttpManager.getInstance().executeSync(this, clazz);
    }

    /**
     * 设置请求体，见{@link com.zalnotix.base.http.request.client.HttpRequestUtils#createRequestBody(int, Object)}
     */
    public HttpRequest setPostBody(int mediaType, Object content) {
        // The body is built at once from the content as it is at this call; later changes to the
        // content are not picked up.
        mPostRequestBody = HttpRequestUtils.createRequestBody(mediaType, content);
        return this;
    }

    public RequestBody getPostRequestBody() {
        return mPostRequestBody;
    }

    public void setStartTime() {
        // Each call also counts one request, so calling it once per attempt makes getRequstCount
        // the number of attempts.
        mStartTime = System.currentTimeMillis();
        ++mRequestCount;
    }

    public void setDuration() {
        // Before any setStartTime, mStartTime is 0 and the result is the current epoch time in
        // milliseconds.
        mDuration = System.currentTimeMillis() - mStartTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getRequstCount() {
        return mRequestCount;
    }


    public HttpRequest setV3KeyApiRequestBuilder(V3ApiRequest v3ApiRequest) {
        this.mV3KeyApiRequestBuilder = v3ApiRequest;
        return this;
    }

    public V3ApiRequest getV3KeyApiRequestBuilder() {
        return mV3KeyApiRequestBuilder;
    }

    public File getUploadFile() {
        return mUploadFile;
    }

    public String getUploadFileName() {
        // Derives the name from the file's absolute path when none was given, and caches it;
        // mUploadFile must be set, or a NullPointerException is thrown.
        return mUploadFileName = TextUtils.isEmpty(mUploadFileName) ? FileUtils.getFileName(mUploadFile.getAbsolutePath()) : mUploadFileName;
    }

    public String getUploadFileFormDataName() {
        // Defaults to "file" when no form field name was given, and stores that default.
        return mUploadFileFormDataName = TextUtils.isEmpty(mUploadFileFormDataName) ? "file" : mUploadFileFormDataName;
    }

    public HttpProgressListener getUploadFileObserver() {
        return mUploadFileObserver;
    }

    public StreamPipe getUploadPipe() {
        return mUploadPipe;
    }

    public boolean isOpenHttpLogger() {
        return mOpenHttpLogger;
    }

    public HttpRequest setOpenHttpLogger(boolean openHttpLogger) {
        mOpenHttpLogger = openHttpLogger;
        return this;
    }
}
