/*
 * Sends one encrypted license API call and turns the reply into a LicListenerResponse for a single
 * ResponseCallback. The constructor serialises the body, hashes the uri and makes a task id. send
 * encodes the data according to secretMode, fills a LicParam, remembers the current base URL and
 * executes the HTTP request with this object as observer. onHttpSuccess reverses the encoding for
 * the same secretMode and forwards the data, while business error codes, decoding failures and
 * HTTP errors all reach the listener through notifyError as a response carrying a code. Subclasses
 * supply only the Lic encrypt and decrypt calls.
 */
package com.gartera.license.request;

import android.content.Context;
import android.widget.Toast;

import com.cyviria.ppcore.Lic;
import com.cyviria.ppcore.PPCore;
import com.lordara.base.utils.StringUtils;
import com.gartera.Session;
import com.gartera.bean.param.LicParam;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.LicResponse;
import com.gartera.config.ServerConfig;
import com.gartera.request.CommonRequest;
import com.gartera.request.ResponseCallback;
import com.gartera.manager.TimeSyncManager;
import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.CbcCipherUtil;
import com.gartera.util2.ErrorMessages;
import com.gartera.util2.JsonUtil;
import com.gartera.util2.PpCoreManager;
import com.gartera.util2.GarteraLogger;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.EncryptedRequest;
import com.zalnotix.base.http.request.error.HttpError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public abstract class LicRequest implements HttpObserver {

    /**
     * Returned by send and copied into every response; it is overwritten with the value execute
     * returns.
     */
    private String taskId;
    private String domain;
    private String md5;
    private String api;
    private ResponseCallback listener;
    private String data;
    /**
     * Selects the encoding: 0 uses the subclass's Lic calls plus a request key, 1 uses
     * CbcCipherUtil with the session region and secret, 2 the simple CbcCipherUtil pair; values
     * outside 0 to 2 match no case in send or onHttpSuccess.
     */
    private int secretMode = 0;
    private boolean userMode = false;

    public LicRequest(String uri, Object body, String api, int secretKey) {
        // A null body is sent as the literal string "data" rather than as JSON.
        this.data = body == null ? "data" : JsonUtil.toJson(body);
        this.secretMode = secretKey;
        // The uri is reduced to its md5, which both encryptRequest and decryptResponse use for
        // this request.
        this.md5 = PpCoreManager.md5(uri);
        this.api = api;
        this.taskId = generateTaskId();

        log("mData:" + data);
        log("mMd5:" + md5);
        log("uri:" + uri);
    }

    public LicRequest(String uri, Object body, String api) {
        this(uri, body, api, 0);
    }

    public void setListener(ResponseCallback l) {
        this.listener = l;
    }

    private boolean isUserMode() {
        return userMode;
    }

    public void setUserMode(boolean userMode) {
        this.userMode = userMode;
    }

    /**
     * maxRetry of -1 uses the LicHttpRequest constructor with a fixed retry limit of 2; any other
     * value is passed as the limit. If mode-0 encryption fails, the error is reported
     * synchronously and the constructor's task id is returned without any HTTP call.
     */
    public String send(int maxRetry) {
        String newData = "";
        String key = "";
        switch (secretMode) {
            case 0:
                Lic.Request request = encryptRequest(md5, data);
                if (request.Code != 0) {//加密失败
                    notifyError(ErrorMessages.toCode14000(request.Code));
                    return taskId;
                }
                newData = request.Data;
                key = request.ReqKey;
                break;
            case 1:
                newData = CbcCipherUtil.encryptWith(data, Session.getInstance().getRegion(), Session.getInstance().getSecret());
                break;
            case 2:
                newData = CbcCipherUtil.decryptSimple(data);
                break;
        }
        LicParam param = new LicParam();
        param.setData(newData);
        param.setKey(key);
        // In user mode the uuid is left out and the session user key identifies the caller;
        // otherwise the core's device uuid is sent and the user key is null.
        if (isUserMode()) {
            param.setUuid(null);
            param.setUserKey(Session.getInstance().getUserKey());
        } else {
            param.setUuid(PPCore.getUuid());
            param.setUserKey(null);
        }
        log("param:" + param.toString());
        //记录一次domain，当网络错误的时候，下次修改这个domain到新的域名中
        domain = HttpManager.getInstance().getBaseUrl();
        if (maxRetry == -1) {
            taskId = new LicHttpRequest(param).execute(this, LicResponse.class);
        } else {
            taskId = new LicHttpRequest(param, maxRetry).execute(this, LicResponse.class);
        }
        return taskId;
    }

    public abstract Lic.Request encryptRequest(String md5, String srcData);

    /**
     * A code of 0 means the server accepted the call; the reply is decoded with the same
     * secretMode as send and delivered with the code, api, the response's aesData and the task id.
     * Non-zero codes take the error branch.
     */
    @Override
    public void onHttpSuccess(String url, Object clazz) {
        LicResponse response = (LicResponse) clazz;
        int code = response.getCode();
        String newData = response.getData();
        String ppvKey = response.getDynKey();

        log("licResult:" + response);
        if (code == 0) {//服务器验证成功
            switch (secretMode) {
                case 0:
                    log(newData + "\t" + ppvKey);
                    // Mode 0 needs both payload and dynamic key: missing either reports
                    // toCode16000(1), an empty decrypted payload reports toCode16000(2), and a Lic
                    // failure is mapped through toCode17000.
                    if (!StringUtils.isEmpty(newData) && !StringUtils.isEmpty(ppvKey)) {
                        Lic.Response decResponse = decryptResponse(md5, newData, ppvKey);
                        if (decResponse.Code != 0) {
                            //解密失败
                            notifyError(ErrorMessages.toCode17000(decResponse.Code));
                            return;
                        }
                        if (StringUtils.isEmpty(decResponse.Data)) {
                            notifyError(ErrorMessages.toCode16000(2));
                            return;
                        }
                        // decResponse.Code is 0 at this point, so the code passed on stays 0.
                        code = decResponse.Code;
                        newData = decResponse.Data;
                    } else {
                        notifyError(ErrorMessages.toCode16000(1));
                        return;
                    }
                    break;
                case 1:
                    newData = CbcCipherUtil.decryptWith(newData, Session.getInstance().getRegion(), Session.getInstance().getSecret());
                    break;
                case 2:
                    newData = CbcCipherUtil.encryptSimple(newData);
                    break;
            }
            if (listener != null) {
                LicListenerResponse resp = new LicListenerResponse();
                resp.setSecretKey(secretMode);
                resp.setApi(api);
                resp.setCode(code);
                resp.setData(newData);
                resp.setAesData(response.getAesData());
                resp.setTask(taskId);
                log("onHttpSuccess:" + resp.toString());
                listener.onResponse(resp);
            }
        } else {//响应业务错误码
            // These checks apply only when the session is ready: an expired token shows a toast
            // and sends the user to login with cleared state, and a disabled account does the same
            // unless this request is itself a login call; both return without notifying the
            // listener.
            if (Session.getInstance().isReady()) {
                //token失效
                if (ErrorMessages.isCode22089(code)) {
                    Context context = SdkManager.getInstance().getAppContext();
                    Toast.makeText(context, R.string.code_token_expired, Toast.LENGTH_LONG).show();
                    IntentUtil.gotoLoginAndClear(context, false, true);
                    return;
                }
                //禁止用户登录
                if (ErrorMessages.isAccountDisabled(code) && !CommonRequest.getInstance().isLoginPath(api)) {
                    Context context = SdkManager.getInstance().getAppContext();
                    Toast.makeText(context, ErrorMessages.getMessage(SdkManager.getInstance().getAppContext(), code), Toast.LENGTH_LONG).show();
                    IntentUtil.gotoLoginInternal(context, false, false, true);
                    return;
                }
            }
            // This code also marks TimeSyncManager as updating, and still reaches the listener
            // below.
            if (ErrorMessages.isCode22047(code)) {
                TimeSyncManager.getInstance().setUpdating(true);
            }
            notifyError(code);
        }
    }

    @Override
    public void onHttpError(String url, int errCode, HttpError httpError) {
        // Only network-class errors replace the domain recorded in send; every HTTP error is
        // reported with its code mapped through toCode15000.
        if (ErrorMessages.isNetworkError(errCode)) {
            ServerConfig.getInstance().ReplaceDomain(domain);
        }
        notifyError(ErrorMessages.toCode15000(errCode));
    }

    public abstract Lic.Response decryptResponse(String md5, String srcData, String ppvKey);

    /**
     * Errors go through the same onResponse path as successes; the code string is wrapped in a
     * Lic.Response whose Code and Data fill a listener response that has no secret key or aesData.
     */
    private void notifyError(int code) {
        log("onReqError:" + code);
        if (listener != null) {
            Lic.Response errResponse = new Lic.Response(String.valueOf(code));
            LicListenerResponse errResp = new LicListenerResponse();
            errResp.setApi(api);
            errResp.setCode(errResponse.Code);
            errResp.setData(errResponse.Data);
            errResp.setTask(taskId);
            listener.onResponse(errResp);
        }
    }

    /**
     * Ids are "Task", a 14-digit yyyyMMddHHmmss timestamp and five random digits, 23 characters in
     * all; two requests in the same second share an id only if the five digits match.
     */
    private String generateTaskId() {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String date = format.format(new Date());
        Random r = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            builder.append(r.nextInt(10));
        }
        return "Task" + date + builder.toString();
    }

    private void log(String msg) {
        GarteraLogger.info("ppcoreRequest", "[" + api + "]\t" + msg);
    }

    /**
     * Adapts the call to EncryptedRequest: the enclosing api is the endpoint, HTTPS follows
     * ServerConfig, reqType is 0 and there is no second domain name. One constructor posts with
     * setPostBody(1, …) and a retry limit of 2, the other with setPostObject and the caller's
     * limit.
     */
    private class LicHttpRequest extends EncryptedRequest {
        private LicHttpRequest(Object body) {
            setPostBody(1, body);
            setMaxRetry(2);
        }

        private LicHttpRequest(Object body, int maxRetry) {
            setPostObject(body);
            setMaxRetry(maxRetry);
        }

        @Override
        public String getApi() {
            return api;
        }

        @Override
        public boolean isHttps() {
            return ServerConfig.getInstance().isHttps();
        }

        @Override
        public int reqType() {
            return 0;
        }

        @Override
        protected String getSecondDomainName() {
            return null;
        }
    }
}
