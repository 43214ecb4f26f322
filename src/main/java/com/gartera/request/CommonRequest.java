/*
 * Sends the account and common requests: area codes, verification, registration, login, passwords,
 * packages, agents, ads, child lock and time sync. Calls made before a user is known use withUuid
 * keys (device UUID) and buildRequest, which sends an AppLicRequest. Calls for a signed-in user
 * use withSn keys and buildSignedRequest, which turns user mode on. getTime alone uses
 * buildUnsignedRequest, with user mode off. Several methods write the area code, account, password
 * and account type into the shared Session before sending, so the session reflects the latest
 * attempt whether or not the server accepts it.
 */
package com.gartera.request;

import com.gartera.Session;
import com.gartera.bean.data.AdLogData;
import com.gartera.bean.data.BindPhoneData;
import com.gartera.bean.data.CardData;
import com.gartera.bean.data.CodeData;
import com.gartera.bean.data.ForceBindQRCodeData;
import com.gartera.bean.data.LockPasswordData;
import com.gartera.bean.data.LoginParam;
import com.gartera.bean.data.MacData;
import com.gartera.bean.data.ModifyPasswordData;
import com.gartera.bean.data.QrRegisterData;
import com.gartera.bean.data.RechargeData;
import com.gartera.bean.data.RegisterEmailData;
import com.gartera.bean.data.RegisterPhoneData;
import com.gartera.bean.data.ResetPasswordData;
import com.gartera.bean.data.RomLoginParam;
import com.gartera.bean.data.TokenData;
import com.gartera.bean.data.UserInfoData;
import com.gartera.bean.data.ValidationData;
import com.gartera.bean.data.VersionData;
import com.gartera.bean.data.common.AgentCode;
import com.gartera.config.AppConfig;
import com.gartera.config.AuthConfig;

import java.util.List;

/**
 * 鉴权接口
 */

public class CommonRequest extends BaseRequest {
    private static CommonRequest instance;

    /**
     * Read only by getPackage; it stays null until setToken is called.
     */
    private String token;
    /**
     * Only stored and returned here; no request in this class reads it.
     */
    private String userId;

    public static CommonRequest getInstance() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    private CommonRequest() {
    }

    /**
     * 获取区号列表
     */
    public String getAreaCode(ResponseCallback listener) {
        // Passes -1, which ends up in the sendMode slot of the overload below.
        return getAreaCode(-1, listener);
    }

    /**
     * 获取区号列表
     */
    public String getAreaCode(int reqMode, ResponseCallback listener) {
        // The caller's reqMode is passed as sendMode, while the request mode is fixed at 2. For
        // example, getAreaCode(listener) sends reqMode 2 with sendMode -1.
        return buildRequest(withUuid("areaCode"), new MacData(), "/v3/common/areaCode", 2, reqMode, listener);
    }

    /**
     * 发送验证码
     */
    public String sendVerificationCode(String areaCode, String phone, int type, ResponseCallback listener) {
        String key = withUuid("validation");
        CodeData data = new CodeData();
        data.setPhone(phone);
        data.setType(type);
        data.setCode(areaCode);
        // The area code is placed in the CodeData code field, next to the phone number and the
        // type.
        return buildRequest(key, data, "/v3/common/code", listener);
    }

    /**
     * 验证验证码
     */
    public String validateCode(String areaCode, String phone, String code, int type, ResponseCallback listener) {
        String key = withUuid("code");
        ValidationData validationData = new ValidationData();
        validationData.setPhone(phone);
        validationData.setAreaCode(areaCode);
        validationData.setCode(code);
        validationData.setType(type);
        return buildRequest(key, validationData, "/v3/common/validation", listener);
    }

    /**
     * 注册账号
     */
    public String registerByPhone(String areaCode, String account, String password,
                                  String invitationCode, String code, ResponseCallback listener) {
        String uuid = withUuid("uuid");
        // Credentials go into the session with account type 1 before the request is built or sent.
        saveLoginInfo(areaCode, account, password, 1);
        // When a default invitation code is configured, it replaces whatever the caller passed,
        // even a non-empty value.
        if (AppConfig.getInstance().isHaveDefaultInvitationCode()) {
            invitationCode = AppConfig.getInstance().getDefaultInvitationCode();
        }
        RegisterPhoneData data = new RegisterPhoneData();
        data.setAccount(account);
        data.setPassword(password);
        data.setAreaCode(areaCode);
        data.setInvitationCode(invitationCode);
        data.setCode(code);
        return buildRequest(uuid, data, "/v3/common/mobilePhone", listener);
    }

    /**
     * 二维码注册
     */
    public String registerByQrCode(QrRegisterData data, ResponseCallback listener) {
        String uuid = withUuid("uuid");
        return buildRequest(uuid, data, "/v3/common/registerByQrCode", listener);
    }

    /**
     * 获取卡二维码信息
     */
    public String getCardQrCode(CardData data, ResponseCallback listener) {
        String uuid = withUuid("uuid");
        return buildRequest(uuid, data, "/v3/common/cardQrCode", listener);
    }

    /**
     * 验证码注册
     */
    public String registerByCode(ForceBindQRCodeData data, ResponseCallback listener) {
        String uuid = withUuid("uuid");
        // Fills the session directly rather than through saveLoginInfo. It sets the same four
        // fields from the request bean, with account type 1.
        Session session = Session.getInstance();
        session.setAccountType(1);
        session.setAccount(data.getAccount());
        session.setAreaCodeNum(data.getAreaCode());
        session.setPassword(data.getPassword());
        return buildRequest(uuid, data, "/v3/common/registerByCode", listener);
    }

    /**
     * 绑定手机号码
     */
    public String bindMobile(BindPhoneData data, ResponseCallback listener) {
        String key = withUuid("bindingMobile");
        return buildRequest(key, data, "/v3/common/bingMobile", listener);
    }

    /**
     * 免费注册
     */
    public String freeRegister(String account, ResponseCallback listener) {
        String uuid = withUuid("uuid");
        int accountType = 3;
        // Account type 3 marks this path, and the same fixed password is written to the session
        // and to the body. Unlike registerByPhone, the AppConfig default invitation code is sent
        // without first checking whether one is configured.
        saveLoginInfo("", account, "12345678", accountType);

        RegisterEmailData data = new RegisterEmailData();
        data.setAccount(account);
        data.setPassword("12345678");
        data.setInvitationCode(AppConfig.getInstance().getDefaultInvitationCode());
        return buildRequest(uuid, data, "/v3/common/freeRegister", listener);
    }

    /**
     * 获取包信息
     */
    public String getPackage(ResponseCallback listener) {
        String key = withUuid("package");
        TokenData data = new TokenData();
        // Sends the current token field, which is null unless setToken ran earlier.
        data.setToken(token);
        return buildRequest(key, data, "/v3/common/getPackage", listener);
    }

    /**
     * 更新包
     */
    public String updatePackage(ResponseCallback listener) {
        String key = withSn("updatePackage");
        return buildSignedRequest(key, null, "/v3/common/updatePackage", listener);
    }

    /**
     * 添加包
     */
    public String addPackage(CardData data, ResponseCallback listener) {
        String key = withSn("getPackage");
        return buildSignedRequest(key, data, "/v3/common/addPackage", listener);
    }

    /**
     * 时间同步
     */
    public String getTime(ResponseCallback listener) {
        // The key is built from the customer id rather than the UUID or serial. The request goes
        // through the unsigned path with user mode off and sendMode -1.
        String key = "syn=" + AuthConfig.getInstance().getCustomerId();
        return buildUnsignedRequest(key, null, "/v3/common/getTime", listener);
    }

    /**
     * 登录
     *
     * @param listener    响应回调
     */
    public String login(String phone, String account, String pwd, int accountType, ResponseCallback listener) {
        LoginParam data = new LoginParam();
        data.setAccount(account);
        data.setAreaCode(phone);
        data.setPassword(pwd);
        data.setType(accountType);

        String key = withUuid("login");

        // Saved before sending, so the session holds these credentials whatever the result. The
        // first argument is stored as the area code, matching the body's area-code field.
        saveLoginInfo(phone, account, pwd, accountType);

        return buildRequest(key, data, "/v3/common/login", listener);
    }

    /**
     * 鉴权登录
     */
    public String romLogin(RomLoginParam data, ResponseCallback listener) {
        // romLogin and newRomLogin share the same key and body type and differ only in path.
        String key = withUuid("login");
        return buildRequest(key, data, "/v3/common/romLogin", listener);
    }

    /**
     * 鉴权登录
     */
    public String newRomLogin(RomLoginParam data, ResponseCallback listener) {
        String key = withUuid("login");
        return buildRequest(key, data, "/v3/common/newRomLogin", listener);
    }

    /**
     * 修改用户密码
     */
    public String modifyPassword(String prevPwd, String pwd, String confirmPwd, ResponseCallback listener) {
        String key = withSn("userPassword");

        ModifyPasswordData data = new ModifyPasswordData();
        data.setOriginal(prevPwd);
        data.setRePassword(confirmPwd);
        data.setPassword(pwd);

        // The area code, account and type are read back from the session, so saveLoginInfo changes
        // only the password.
        Session session = Session.getInstance();

        // 清空掉缓存的密码
        saveLoginInfo(session.getAreaCodeNum(), session.getAccount(), "", session.getAccountType());

        return buildSignedRequest(key, data, "/v3/common/modifyPassword", listener);
    }

    /**
     * 获取用户信息
     */
    public String getUserInfo(boolean cache, ResponseCallback listener) {
        String key = withSn("account");
        // With cache true the body is UserInfoData(true); with false the body is null.
        return buildSignedRequest(key, cache ? new UserInfoData(true) : null, "/v3/common/userInfo", listener);
    }

    /**
     * 重置密码
     */
    public String resetPassword(String areaNum, String account, String pwd, String code, ResponseCallback listener) {
        String key = withUuid("resetPassword");
        ResetPasswordData data = new ResetPasswordData();
        data.setAreaCode(areaNum);
        // The account goes into the id field of the body.
        data.setId(account);
        data.setPassword(pwd);
        data.setCode(code);
        // Stores the account with an empty password and account type 1 before the reset request is
        // sent.
        saveLoginInfo(areaNum, account, "", 1);
        return buildRequest(key, data, "/v3/common/resetPassword", listener);
    }

    /**
     * 余额充值
     */
    public String balanceRecharge(String amount, ResponseCallback listener) {
        String key = withSn("account");
        // Uses the same "account" key as getUserInfo, and the amount travels as a string.
        return buildSignedRequest(key, new RechargeData(amount), "/v3/common/balanceRecharge", listener);
    }

    /**
     * 获取包列表
     */
    public String getPackageList(ResponseCallback listener) {
        String key = withSn("package");
        return buildSignedRequest(key, null, "/v3/common/packageList", listener);

    }

    /**
     * 获取用户绑定代理商
     */
    public String getUserAgent(ResponseCallback listener) {
        String key = withSn("bindAgent");
        return buildSignedRequest(key, null, "/v3/common/userAgent", listener);
    }

    /**
     * 绑定代理
     */
    public String bindAgent(String code, ResponseCallback listener) {
        String key = withSn("bindAgent");
        return buildSignedRequest(key, new AgentCode(code), "/v3/common/agent", listener);
    }

    /**
     * 获取代理联系方式
     */
    public String getContact(ResponseCallback listener) {
        String key = withSn("bindAgent");
        // Uses reqMode 1, while the other two calls with the "bindAgent" key take the default 0.
        return buildSignedRequest(key, null, "/v3/common/contact", 1, listener);
    }

    /**
     * 对Token进行检测
     */
    public String checkToken(ResponseCallback listener) {
        String key = withSn("checkToken");
        return buildSignedRequest(key, null, "/v3/common/checkToken", listener);
    }

    /**
     * 获取广告列表
     */
    public String getAdList(long version, ResponseCallback listener) {
        // Sent with an empty key, reqMode 2 and sendMode -1 through the AppLicRequest path, not
        // the user-mode one used by uploadAdLog.
        return buildRequest("", new VersionData(version), "/v3/common/adList", 2, listener);

    }

    /**
     * 广告日志上报
     */
    public String uploadAdLog(List<AdLogData> data, ResponseCallback listener) {
        // Sent with an empty key, user mode on and reqMode 1; the list is passed as the body as
        // given.
        return buildSignedRequest("", data, "/v3/common/adLog", 1, listener);
    }

    /**
     * 修改密码
     */
    public String updateLockPassword(String oldPsw, String newPsw, ResponseCallback listener) {
        // The constructor takes the new password first and the old one second.
        LockPasswordData data = new LockPasswordData(newPsw, oldPsw);
        return buildSignedRequest("", data, "/v3/common/lock/update", 1, listener);
    }

    /**
     * 检查儿童锁密码
     */
    public String checkLockPassword(String password, ResponseCallback listener) {
        // The single-argument constructor carries only the password to be checked.
        LockPasswordData data = new LockPasswordData(password);
        return buildSignedRequest("", data, "/v3/common/lock/check", 1, listener);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Overwrites all four session fields in one call. Empty strings are stored as given, which is
     * how callers clear the cached password.
     */
    public void saveLoginInfo(String phone, String account, String pwd, int accountType) {
        Session session = Session.getInstance();
        session.setAreaCodeNum(phone);
        session.setAccount(account);
        session.setPassword(pwd);
        session.setAccountType(accountType);
    }

    /**
     * Tests whether the given path is contained in any of the four login paths. For example,
     * "/v3/common/romLogin" is found in the last one.
     */
    public boolean isLoginPath(String path) {
        return "/v3/common/login".contains(path)
                || "/v3/common/newRomLogin".contains(path)
                || "/v3/common/sdkLogin".contains(path)
                || "/v3/common/romLogin".contains(path);
    }

}
