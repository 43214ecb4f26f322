/*
 * Drives sign-in. It validates phone, email or other-account forms, sends the login request and
 * starts the PPCore session with the returned token. It then fetches user info through
 * UserInfoManager before marking the session logged in. autoLogin first tries to restore a session
 * from the stored token and key, and otherwise falls back to re-login with a saved password or to
 * showing area codes. Area codes come from AreaCodeManager, with this presenter registered as
 * listener until unregister is called. The view is held weakly and every callback checks it.
 */
package com.gartera.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.cyviria.ppcore.PPCore;
import com.lordara.base.utils.StringUtils;
import com.gartera.Session;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.TokenResponse;
import com.gartera.bean.response.bean.AreaCodeListBean;
import com.gartera.bean.sdk.AccountBean;
import com.gartera.ad.manager.AdReportManager;
import com.gartera.callback.AreaCodeContract;
import com.gartera.config.AppConfig;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.manager.AreaCodeManager;
import com.gartera.manager.UserInfoManager;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;
import com.gartera.sdk.areacode.AreaCodeCallback;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util.prefs.CoreInfoPrefs;
import com.gartera.util2.AccountUtil;
import com.gartera.util2.ErrorMessages;
import com.gartera.util2.PpCoreManager;
import com.gartera.util2.SnManager;
import com.gartera.util2.StringUtil;
import com.gartera.util2.GarteraLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginPresenter extends BasePresenter implements UserInfoManager.UserInfoCallback, AreaCodeCallback {

    private String loginTaskId;
    private String tokenTaskId;

    private WeakReference<AreaCodeContract.AreaCodeView> view;
    /**
     * Counts re-login attempts after error 22089 in onError. It is never reset in this class, so
     * the limit applies for the presenter's whole lifetime.
     */
    private int retryCount = 0;

    public LoginPresenter(AreaCodeContract.AreaCodeView callback) {
        this.view = new WeakReference<>(callback);
    }

    /**
     * Always returns false; the login result arrives later through onTaskSuccess or onTaskError.
     */
    public boolean loginWithAccount(AccountBean account) {
        login(account.getAreaCode(), account.getAccount(), account.getPassword(), account.getType());
        return false;
    }

    public void loginByPhone(String areaCode, String phone, String password) {
        // Passwords shorter than 8 characters are rejected, and a phone must also pass
        // StringUtil.isValidPhone with a non-empty area code. The login types passed below are 1
        // for phone, 2 for email (with an empty area code) and 3 for other accounts.
        List<Integer> errors = new ArrayList<>();
        if (TextUtils.isEmpty(phone))
            errors.add(R.string.settings_register_phone_can_not_empty);
        else if (!StringUtil.isValidPhone(phone))
            errors.add(R.string.code_phone_format_error);
        if (TextUtils.isEmpty(areaCode))
            errors.add(R.string.code_area_code_can_not_empty);
        if (TextUtils.isEmpty(password))
            errors.add(R.string.code_password_empty);
        else if (password.length() < 8)
            errors.add(R.string.settings_password_new);
        if (errors.size() > 0) {
            if (null != this.view.get())
                this.view.get().onIdsLoaded(errors);
        } else
            login(areaCode, phone, password, 1);
    }

    public void loginByEmail(String email, String password) {
        List<Integer> errors = new ArrayList<>();
        if (TextUtils.isEmpty(email))
            errors.add(R.string.code_email_empty);
        else if (!StringUtil.isValidEmail(email))
            errors.add(R.string.code_email_error);
        if (TextUtils.isEmpty(password))
            errors.add(R.string.code_password_empty);
        else if (password.length() < 8)
            errors.add(R.string.settings_password_new);
        if (errors.size() > 0) {
            if (null != this.view.get())
                this.view.get().onIdsLoaded(errors);
        } else
            login("", email, password, 2);
    }

    public void loginByOther(String account, String password) {
        List<Integer> errors = new ArrayList<>();
        if (TextUtils.isEmpty(account))
            errors.add(R.string.code_other_empty);
        if (TextUtils.isEmpty(password))
            errors.add(R.string.code_password_empty);
        else if (password.length() < 8)
            errors.add(R.string.settings_password_new);
        if (errors.size() > 0) {
            if (null != this.view.get())
                this.view.get().onIdsLoaded(errors);
        } else
            login("", account, password, 3);
    }


    public void requestAreaCodes(String type) {
        // With ROM login enabled, area codes are never requested or shown.
        if (AppConfig.getInstance().isRomLogin()) {
            log("requestAreaCode " + "return:" + type);
            return;
        }
        log("requestAreaCode " + "where:" + type);
        if (null != this.view.get())
            this.view.get().onEmpty();
        AreaCodeManager codeManager = AreaCodeManager.getInstance();
        boolean have = codeManager.hasAreaCodes();
        log("have area code:" + have);
        // Without cached codes, the presenter registers as listener and waits for
        // onAreaCodeListLoaded or onLoadFailed. With cached codes, it delivers them synchronously
        // through the same callback.
        if (!have) {
            setLoading("1", true);
            codeManager.addListener(this);
            codeManager.requestAreaCodes("login");
        } else {
            setLoading("2", false);
            onAreaCodeListLoaded(codeManager.getAreaCodes());
        }
    }

    private void login(String areaCode, String phone, String password, int type) {
        setLoading("3", true);
        loginTaskId = CommonRequest.getInstance().login(areaCode, phone, password, type, this);
        addTaskId(loginTaskId);
    }

    public void autoLogin(boolean lastLoginSuccess) {
        //恢复缓存
        if (tryRestoreSession()) {
            AccountBean account = AccountUtil.readAccount();
            if (lastLoginSuccess && null != account && null != account.getPassword() && !StringUtils.isEmpty(account.getPassword())) {
                loginWithAccount(account);
            } else {
                requestAreaCodes("start 1");
            }
        }
    }

    private boolean tryRestoreSession() {
        String token = new CoreInfoPrefs().getToken();
        String key = new CoreInfoPrefs().getUserKey();
        log("token empty:" + TextUtils.isEmpty(token) + "\nkey empty:" + TextUtils.isEmpty(key));

        setLoading("start", true);

        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(key)) {
            GarteraLogger.info("LoginPresenter", "token or key is null");
            return true;
        }

        // PpCoreManager.login returning 0 means success. Any other value ends the restore attempt
        // and shows area codes, and returning true lets autoLogin go on to its own branch as well.
        int result = PpCoreManager.login(token, key, "loginPresenter isPPCoreLoginFail");
        if (result != 0) {
            setLoading("LIC_SUCCESS", false);
            requestAreaCodes("start 2");
            return true;
        }

        // For a restored session, the stored account (if any) is loaded into Session and user info
        // is fetched with forceRefresh true. Returning false tells autoLogin to stop.
        AccountBean localAccount = AccountUtil.readAccount();
        if (localAccount != null) {
            Session.getInstance().loadAccount(localAccount);
        }
        requestPackages(true);
        return false;
    }

    private void requestPackages(boolean forceRefresh) {
        setLoading("requestPackage", true);
        UserInfoManager manager = UserInfoManager.getInstance();
        manager.fetchUserInfo(forceRefresh);
        // The callback is set after the fetch is started, and onSuccess and onError both clear it
        // again.
        manager.setCallback(this);
    }

    @Override
    public void onSuccess() {
        // Logged-in is set before the view check, so it holds even when the view is gone. The
        // channel refresh and ad reporting start only while the view is still alive.
        Session.getInstance().setLoggedIn(true);
        UserInfoManager.getInstance().clearCallback();
        AreaCodeContract.AreaCodeView view = this.view.get();
        if (null != view) {
            ChannelDataManager.getInstance().forceUpdate();
            view.onLoading();
            AdReportManager.getInstance().start2();
        }
    }

    @Override
    public void onError(int code) {
        UserInfoManager.getInstance().clearCallback();
        log("onUpdateFail:" + code);

        // Error 100124 is reported through onDelete and handled no further.
        if (ErrorMessages.isCode100124(code)) {
            AreaCodeContract.AreaCodeView view = this.view.get();
            if (null != view)
                view.onDelete(code);
            return;
        }

        // Error 22089 triggers a re-login with the saved account when it has a password. The check
        // runs before the increment, so retryCount values 0 to 3 each allow one retry, four in
        // all, and a fifth 22089 falls through to the generic path.
        if (ErrorMessages.isCode22089(code) && retryCount <= 3) {
            retryCount += 1;
            AccountBean account = AccountUtil.readAccount();
            if (null != account && account.isHavePassword())
                loginWithAccount(account);
            return;
        }

        // Account type 1, the type used for phone login, also refreshes the area code list.
        if (1 == Session.getInstance().getAccountType())
            requestAreaCodes("onUpdateFail");

        AreaCodeContract.AreaCodeView view = this.view.get();
        if (null != view) {
            setLoading("onUpdatePackageFail", false);
            view.onCodeSelected(code);
            view.onSelectionChanged(false, code);
        }
    }

    @Override
    public void onAreaCodeListLoaded(List<AreaCodeListBean> areaCodes) {
        setLoading("onRequestSuccess", false);
        AreaCodeContract.AreaCodeView view = this.view.get();
        if (null != view) {
            view.onAreaCodesLoaded(areaCodes);
        }
    }

    @Override
    public void onLoadFailed(int code) {
        setLoading("onRequestFail", false);
        AreaCodeContract.AreaCodeView view = this.view.get();
        if (null != view) {
            view.onAreaCodeClick(code);
        }
    }

    public void unregister() {
        AreaCodeManager.getInstance().removeListener(this);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        // Login and token responses share this path. On PPCore success, the SN is copied into
        // Session. For the token task, the user ID is also stored, the SN is saved against it and
        // the account type is set to 4. The account is then saved and user info is fetched without
        // forcing a refresh.
        if (taskId.equals(loginTaskId) || taskId.equals(tokenTaskId)) {
            TokenResponse tokenResponse = response.getDataObject(TokenResponse.class);
            AreaCodeContract.AreaCodeView view = this.view.get();
            int pr = PpCoreManager.login(tokenResponse.getToken(), tokenResponse.getUserKey()
                    , tokenResponse.getExpire(), "loginPresenter onSuccess");
            if (0 == pr) {
                Session session = Session.getInstance();
                session.setSn("" + PPCore.getSN());
                if (taskId.equals(tokenTaskId)) {
                    session.setUserId("" + tokenResponse.getUserId());
                    SnManager.getInstance().saveSn(SdkManager.getInstance().getAppContext(), tokenResponse.getUserId());
                    session.setAccountType(4);
                }
                log("response:" + tokenResponse.toString());
                log("session:" + session.toString());
                AccountUtil.saveCurrentAccount();
                requestPackages(false);
            } else {
                // On PPCore failure, and only while the view is alive, the region (from the user
                // key), key and secret (from the IV) are copied into Session, and the view gets
                // onSelectionChanged(true, pr).
                if (null != view) {
                    requestAreaCodes("onSuccess");
                    Session.getInstance().setRegion(tokenResponse.getUserKey());
                    Session.getInstance().setKey(tokenResponse.getKey());
                    Session.getInstance().setSecret(tokenResponse.getIv());
                    view.onSelectionChanged(true, pr);
                }
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse response) {
        // The account type is read before session.reset(), so the check uses the value from before
        // the reset.
        Session session = Session.getInstance();
        if (1 == session.getAccountType())
            requestAreaCodes("onError");
        session.reset();
        setLoading("onError", false);
        AreaCodeContract.AreaCodeView view = this.view.get();
        if (null == view) return;

        if (taskId.equals(loginTaskId) || taskId.equals(tokenTaskId)) {
            // Extended codes go through stripOffset15000 before the network test. Network errors
            // go to onIndexChanged and anything else to onSelectionChanged(false, code), both with
            // the unmodified code.
            if (ErrorMessages.isNetworkError(ErrorMessages.isExtendedCode(code) ? ErrorMessages.stripOffset15000(code) : code))
                view.onIndexChanged(code);
            else view.onSelectionChanged(false, code);
        }
    }

    private void log(String message) {
        Log.i("LoginPresenter", "" + message);
    }

    /**
     * where is only a log label; loading drives the view's flag.
     */
    private void setLoading(String where, boolean loading) {
        log("" + where);
        AreaCodeContract.AreaCodeView callback = this.view.get();
        if (null != callback) {
            callback.onFlagChanged(loading);
        }
    }
}
