package com.lordara.base.bean;

import com.lordara.base.utils.DictionaryUtils;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.cert.CertificateException;

/**
 * HTTP请求状态码封装及异常错误状态码统一处理
 */
public class HttpStatusCode {

    /**
     * Status code (200) indicating the request succeeded normally.
     */
    public static final int SC_OK = 200;

    /**
     * Status code (204) indicating the server successfully processed the
     * request, but there's no fresh content to send back.
     */
    public static final int SC_NO_CONTENT = 204;

    /**
     * Status code (206) indicating the server has fulfilled partial GET
     * request for the resource.
     */
    public static final int SC_PARTIAL_CONTENT = 206;

    /**
     * Status code (302) indicating that the resource reside
     * temporarily under a different URI.
     */
    public static final int SC_MOVED_TEMPORARILY = 302;

    /**
     * Status code (304) indicating that a conditional GET operation found
     * that the resource was available and not modified
     */
    public static final int SC_NOT_MODIFIED = 304;

    /**
     * Status code (400) indicating the client sent an error request,
     * usually a malformed request (but not limited to).
     */
    public static final int SC_BAD_REQUEST = 400;

    /**
     * Status code (401) indicating the client sent an error authentication,
     * so need to verify authentication information.
     */
    public static final int SC_UNAUTHORIZED = 401;


    /**
     * Status code (403) indicating the client sent an error request,
     * although the server understands the request, but refuses to perform.
     */
    public static final int SC_FORBIDDEN = 403;

    /**
     * Status code (404) indicating that the requested resource is not available.
     */
    public static final int SC_NOT_FOUND = 404;

    /**
     * Status code (407) indicating that, to be able to provide the service
     * for this request, you must verify this proxy server.
     */
    public static final int SC_PROTOCOL_EXCEPTION = 407;

    /**
     * Status code (500) indicating the request could not be completed, this
     * exception there is a problem with the server itself.
     */
    public static final int SC_INTERNAL_SERVER_ERROR = 500;

    /**
     * Has no description of its own; getHttpStatusMsg maps it to a not-supported message.
     */
    public static final int SC_NOT_IMPLEMENTED = 501;

    /**
     * Status code (502) indicating that, the server as a gateway or proxy,
     * received from the upstream server an invalid response.
     */
    public static final int SC_BAD_GATEWAY = 502;

    /**
     * Status code (503) indicating that the server is unable to process requests.
     * This is a temporary state, most likely because of server maintenance or overload.
     */
    public static final int SC_SERVICE_UNAVAILABLE = 503;

    /**
     * Status code (504) indicating that, the server as a gateway or a proxy,
     * the upstream response timeout.
     */
    public static final int SC_GATEWAY_TIMEOUT = 504;

    /**
     * 异常状态码
     */
    // IO流异常,无法继续接收服务器数据
    public static final int SC_EOF_EXCEPTION = 591;
    // 域名解析异常
    public static final int SC_UNKNOWNHOST_EXCEPTION = 592;
    // 访问的间接SSL的远程主机没有经过认证
    public static final int SC_SSLPEERUNVERIFIED_EXCEPTION = 593;
    // 表示SSL证书非认证的证书
    public static final int SC_CERTIFICATE_EXCEPTION = 594;
    // ssl握手异常（服务器证书不受信任）
    public static final int SC_SSLHANDSHAKE_EXCEPTION = 595;
    // 上述未归类的请求异常，都归为此类
    public static final int SC_HTTP_REQUEST_FAIL = 596;
    // 网络连接异常
    public static final int SC_CONNECT_EXCEPTION = 597;
    // 网络连接超时
    public static final int SC_CONNECT_TIMEOUT = 598;
    // 网络连接Socket超时
    public static final int SC_SOCKET_TIMEOUT = 599;

    /**
     * Codes 600 to 602, like 999, are not HTTP statuses; their meanings are defined only by this
     * class.
     */
    public static final int SC_RSP_FAIL = 600;
    public static final int SC_THIRD_API_FAIL = 601;
    public static final int SC_THIRD_API_SUCCESS = 602;

    /**
     * 非法的 URL
     */
    public static final int SC_ILLEGAL_URL = 999;

    /**
     * 根据异常信息, 返回自定义错误码
     */
    public static int getExceptionCode(String errorMsg) {
        // Matching is by class name inside the message text, so the first check listed wins when a
        // message names several exceptions, as when a handshake failure wraps a certificate error.
        // A null message throws NullPointerException.
        if (errorMsg.contains(SocketTimeoutException.class.getName())
                || errorMsg.contains(InterruptedIOException.class.getName())) {
            // SocketTimeoutException and any other InterruptedIOException both map to 599; 598 is
            // never returned here.
            return HttpStatusCode.SC_SOCKET_TIMEOUT;
        } else if (errorMsg.contains(ConnectException.class.getName())) {
            return HttpStatusCode.SC_CONNECT_EXCEPTION;
        } else if (errorMsg.contains(ProtocolException.class.getName())) {
            // A ProtocolException yields 407, the same value as the HTTP proxy authentication
            // status, so both share one message.
            return HttpStatusCode.SC_PROTOCOL_EXCEPTION;
        } else if (errorMsg.contains(SSLHandshakeException.class.getName())) {
            return HttpStatusCode.SC_SSLHANDSHAKE_EXCEPTION;
        } else if (errorMsg.contains(CertificateException.class.getName())) {
            return HttpStatusCode.SC_CERTIFICATE_EXCEPTION;
        } else if (errorMsg.contains(SSLPeerUnverifiedException.class.getName())) {
            return HttpStatusCode.SC_SSLPEERUNVERIFIED_EXCEPTION;
        } else if (errorMsg.contains(UnknownHostException.class.getName())) {
            return HttpStatusCode.SC_UNKNOWNHOST_EXCEPTION;
        } else if (errorMsg.contains(EOFException.class.getName())) {
            return HttpStatusCode.SC_EOF_EXCEPTION;
        }
        // Anything not matched above, including an empty message, falls back to 596.
        return HttpStatusCode.SC_HTTP_REQUEST_FAIL;
    }

    /**
     * Codes with no case, such as 201 or 301, give an empty string, never null.
     */
    public static String getHttpStatusMsg(int statusCode) {
        String errorMsg = "";
        switch (statusCode) {
            // Case order is irrelevant. Java rejects duplicate case labels, so a new code whose
            // value equals an existing one, as 407 does, must share that case.
            case SC_ILLEGAL_URL:
                errorMsg = "请求是非法 URL 地址";
                break;
            case SC_BAD_REQUEST:
                errorMsg = "服务器无法解析请求。请求参数有误";
                break;
            case SC_UNAUTHORIZED:
                errorMsg = "未授权请求，无权限";
                break;
            case SC_FORBIDDEN:
                errorMsg = "服务器拒绝此请求";
                break;
            case SC_NOT_FOUND:
                errorMsg = "请求的资源不存在";
                break;
            case SC_PROTOCOL_EXCEPTION:
                errorMsg = "Received HTTP_PROXY_AUTH (407) code while not using proxy，在可为此请求提供服务之前，您必须验证此代理服务器";
                break;
            case SC_INTERNAL_SERVER_ERROR:
            // Server status 500 and the EOF code 591 share one message.
            case SC_EOF_EXCEPTION:
                errorMsg = "网络请求IO异常";
                break;
            case SC_BAD_GATEWAY:
                errorMsg = "服务器网关错误，从上游获取到无效响应";
                break;
            case SC_SERVICE_UNAVAILABLE:
                errorMsg = "服务器维护或过载，无法处理请求";
                break;
            case SC_GATEWAY_TIMEOUT:
                errorMsg = "服务器网关超时，上游响应超时";
                break;
            case SC_SOCKET_TIMEOUT:
                errorMsg = "网络请求，Socket连接超时";
                break;
            case SC_UNKNOWNHOST_EXCEPTION:
                errorMsg = "域名解析异常";
                break;
            case SC_CERTIFICATE_EXCEPTION:
                errorMsg = "Https证书错误";
                break;
            case SC_SSLPEERUNVERIFIED_EXCEPTION:
                errorMsg = "Https证书验证不通过，所访问网站的证书不在你可以信任的证书列表中";
                break;
            case SC_SSLHANDSHAKE_EXCEPTION:
                errorMsg = "Https连接握手失败，一般为服务器证书不可信任";
                break;
            case SC_HTTP_REQUEST_FAIL:
                errorMsg = "表示发送网络请求失败";
                break;
            case SC_CONNECT_EXCEPTION:
                errorMsg = "网络请求连接异常";
                break;
            case SC_CONNECT_TIMEOUT:
                errorMsg = "网络请求连接超时";
                break;
            // These three messages come from the encoded constants below, which are filled in when
            // the class is first initialised.
            case SC_RSP_FAIL:
                errorMsg = SC_RSP_FAIL_MSG;
                break;
            case SC_THIRD_API_FAIL:
                errorMsg = SC_THIRD_API_FAIL_MSG;
                break;
            case SC_THIRD_API_SUCCESS:
                errorMsg = SC_THIRD_API_SUCCESS_MSG;
                break;
            case SC_OK:
                errorMsg = "成功请求并返回内容";
                break;
            case SC_NO_CONTENT:
                errorMsg = "请求成功，无内容返回";
                break;
            case SC_NOT_MODIFIED:
                errorMsg = "资源未更改";
                break;
            case SC_PARTIAL_CONTENT:
                errorMsg = "成功请求，请求服务器返回部分内容，一般用于断点下载";
                break;
            case SC_MOVED_TEMPORARILY:
                errorMsg = "临时重定向";
                break;
            case SC_NOT_IMPLEMENTED:
                errorMsg = "服务器不支持此功能";
                break;
        }
        return errorMsg;
    }

    /**
     * This is not a compile-time constant. It is computed during class initialisation, so an
     * exception from DictionaryUtils fails that initialisation, and every later call to the static
     * methods here throws. Code that only reads the int constants is unaffected, as those are
     * inlined at compile time.
     */
    private static final String SC_RSP_FAIL_MSG = DictionaryUtils.getDictionaryText(false,
            "2cEzRmeeeNqYsJvmGXO2PgZEG+XJrZcAVv4V6urESQylm3B/HD1YJUIKIGvFWE2Vt1RYMVm1OBHSg8S+eHAb9xfKEIUQPQm++X+RJB4zHoQnDduAwSHH5tCZJq1ks4BSXRXMwDDTSmQDimk80ffWG1s0Y/8g7TkJ2QOozb2/EwJgYcj4QovEtuVKxu8XSl5vSgtLEAHdKKhcBpyCXJx7xTSzoGmwbuboZeL6E90vDo5Upsfr8DTiC6rW1aTRDOou0+gLM8+YqRdwSqMvjyPO+tXWnTXstLUK5BpGqPqeOQf1WBk91rWA+o71Mb+jWUmyd3m9vldAD1Nk3F+MieamNWTw9EZQ6aj1b4E1P8STTWo=",
            48);

    private static final String SC_THIRD_API_FAIL_MSG = DictionaryUtils.getDictionaryText(false,
            "Apjc9K1jFRPKA023OsgzXNA5y8rFf+zG43sZeRU5NpMZwogMAg6iSwe/E9Aj9kBBMnxjFe81IeORt9T6cjrsMGWVp8mup7tlGc6cBuRHY+F9l2//7EPGIjYl5TBPDO4FjUgtjyCLaSORYRXfkvO1AVtYioM01kYcZu64Wyp7nPLz7UiK1AfFYR3OkpZ2J3fCoHagYfCZb1PinKvQPGqgglsohBmpmy4vdydCpOuke4MfSoowSxw6A7dMNbxfJCfT",
            48);

    private static final String SC_THIRD_API_SUCCESS_MSG = DictionaryUtils.getDictionaryText(false,
            "2cEzRmeeeNqYsJvmGXO2PgZEG+XJrZcAVv4V6urESQylm3B/HD1YJUIKIGvFWE2Vt1RYMVm1OBHSg8S+eHAb9xfKEIUQPQm++X+RJB4zHoQM6Rezb1HEwW+dAnzHg5PWwH+ijs8O+t7Jt/ENiefEBEywCacqzKsJuJhnlhAbhK2PSlYst4Xbvj/2b4CfbaQH",
            48);

}
