/*
 * Holds app-wide feature switches, account-type lists and splash settings in one lazily created
 * singleton. init first loads almost every field from Android resources through initRes. When the
 * test preference flag "isChange" is true, initSp then overrides the ROM login type, the three
 * account-type arrays, the splash type and the login-to-home flag. Derived checks such as
 * isHaveRegister, isAutoRegister, isRomLogin and isHave18Restricted read the stored integer codes
 * against the public constants. Call init before any getter, because the account-type arrays stay
 * null until then.
 */
package com.gartera.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.lordara.base.utils.StringUtils;
import com.lordara.base.utils.SystemPropertyUtils;
import com.gartera.sdk.R;
import com.gartera.util2.JsonUtil;
import com.gartera.util.prefs.TestConfigPrefs;

/**
 * Description APP配置管理
 */
public class AppConfig {
    //系统类型
    public static final int ROM_TYPE_NONE = 0;
    /**
     * Codes held in romLoginType: isRomLogin counts OLD and NEW as ROM login, and NONE or any
     * other value as not.
     */
    public static final int ROM_TYPE_OLD = 1;
    public static final int ROM_TYPE_NEW = 2;

    //登录注册密码方式：0:Nona(无); 1:Phone(手机);  2:Email(邮箱)
    public static final int ACCOUNT_TYPE_NONE = 0;
    /**
     * Codes that fill the typeLogin, typeRegister and typeRetrieve arrays; isQrCodeRegister and
     * the auto-register checks look for QRCODE and AUTO inside typeRegister.
     */
    public static final int ACCOUNT_TYPE_PHONE = 1;
    public static final int ACCOUNT_TYPE_EMAIL = 2;
    public static final int ACCOUNT_TYPE_OTHER = 3;
    public static final int ACCOUNT_TYPE_QRCODE = 4;
    public static final int ACCOUNT_TYPE_AUTO = 5;

    //splash显示方式：0：voooc; 1 icon; 2 图片; 3 限制18+; 4 加载广告
    public static final int SPLASH_TYPE_DEFAULT = -1;

    /**
     * SPLASH_TYPE_DEFAULT (-1) is what typeSplash holds until initRes reads type_splash;
     * isHave18Restricted compares typeSplash with SPLASH_TYPE_18.
     */
    public static final int SPLASH_TYPE_GARTERA = 0;
    public static final int SPLASH_TYPE_ICON = 1;
    public static final int SPLASH_TYPE_IMAGE = 2;
    public static final int SPLASH_TYPE_18 = 3;
    public static final int SPLASH_TYPE_LOADING = 4;

    //t9语言类型
    public static final int T9_TYPE_ENGLISH = 0;
    /**
     * Expected values of the T9_language_type resource, returned as is by getT9Type.
     */
    public static final int T9_TYPE_KR = 1;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppConfig instance;

    private boolean isHaveLock;
    /**
     * The three account-type arrays are null until initRes runs, and initSp may replace them with
     * arrays parsed from test preferences.
     */
    private int[] typeLogin;
    private int[] typeRegister;
    private int[] typeRetrieve;
    private boolean isLoginToHome;
    private boolean isHavePackage;
    private boolean isFree;
    private boolean isPackagePurchaseOfQR;
    private boolean isHappyHome;
    private boolean mIsChangeStatusBar;
    private boolean isHideInvitationCodeView;
    private boolean isForceBindPhone;

    /**
     * Raw resource string returned unparsed by getRegisterEmailExcludeAreas.
     */
    private String registerEmailExcludeAreas;
    /**
     * Null until init; isHaveDefaultInvitationCode treats null, empty and the literal text "null"
     * as no code.
     */
    private String defaultInvitationCode;
    /**
     * Not read by initRes, so it keeps the constructor value true unless setRegisterHaveEmail
     * changes it.
     */
    private boolean isRegisterHaveEmail;
    private boolean areaCodeByDialog;
    private boolean isShowQrcodePay;
    private boolean isVr;
    private String padTvAction;
    private String padUnlockAction;
    private boolean isPad;
    private boolean isShowLoginQrCode;
    private boolean isShowPackagePrompt;

    /**
     * Compared against the ROM_TYPE constants by isRomLogin, isNewRom and isOldRom.
     */
    private int romLoginType;
    private int typeSplash = SPLASH_TYPE_DEFAULT;
    private boolean searchByT9;
    private int T9Type;

    private boolean isGarteraSdk;
    private boolean isHaveBoot;
    private boolean isHaveStartReceiver;
    private boolean isUserSystemTypeface;
    /**
     * Comes from the ro.board.platform system property rather than from a resource.
     */
    private boolean isZTE;
    private boolean isShowLicense;
    private boolean isCanPassLicense;
    private boolean isHomeShowServerImage;

    /**
     * Private, so getInstance is the only way to obtain an instance; most of these defaults are
     * overwritten by initRes.
     */
    private AppConfig() {
        //添加默认项
        typeSplash = SPLASH_TYPE_DEFAULT;
        isHaveLock = true;
        isLoginToHome = true;
        isHavePackage = true;
        isPackagePurchaseOfQR = true;
        isUserSystemTypeface = false;
        isRegisterHaveEmail = true;
        registerEmailExcludeAreas = "";
        isGarteraSdk = false;
        isHaveBoot = false;
        isHaveStartReceiver = false;
        areaCodeByDialog = true;
        isForceBindPhone = false;
        T9Type = T9_TYPE_ENGLISH;
        defaultInvitationCode = null;
        isShowQrcodePay = false;
        isVr = false;
        padTvAction = "";
        padUnlockAction = "";
        isPad = false;
        isShowLoginQrCode = false;
        isZTE = false;
        isShowPackagePrompt = false;
        isShowLicense = false;
        isCanPassLicense = false;
        isHomeShowServerImage = false;
    }

    /**
     * Synchronized so two threads cannot create two instances; it does not load anything, which
     * init must do.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Resources are read first so that test preferences can override them; calling init again
     * re-reads resources and reapplies overrides only if "isChange" is still set.
     */
    public void init(Context context) {
        initRes(context);

        TestConfigPrefs prefs = new TestConfigPrefs();
        if (prefs.getBoolean("isChange")) {
            initSp(prefs);
        }
    }

    /**
     * Reads each setting from the context's resources, so the values follow the resource
     * qualifiers in effect when init is called.
     */
    private void initRes(Context context) {
        Resources res = context.getResources();
        typeLogin = res.getIntArray(R.array.type_array_login);
        typeRegister = res.getIntArray(R.array.type_array_register);
        typeRetrieve = res.getIntArray(R.array.type_array_password);
        isHaveLock = res.getBoolean(R.bool.is_have_lock);
        isLoginToHome = res.getBoolean(R.bool.is_login_to_home);
        isFree = res.getBoolean(R.bool.isFree);
        isHavePackage = res.getBoolean(R.bool.is_have_package);
        mIsChangeStatusBar = res.getBoolean(R.bool.is_can_change_status);
        isHideInvitationCodeView = res.getBoolean(R.bool.is_hide_invitation_code_view);
        isPackagePurchaseOfQR = res.getBoolean(R.bool.is_package_purchase_of_qr);
        isUserSystemTypeface = res.getBoolean(R.bool.is_user_system_typeface);
        registerEmailExcludeAreas = res.getString(R.string.register_email_exclude_areas);
        romLoginType = res.getInteger(R.integer.rom_login_type);
        searchByT9 = res.getBoolean(R.bool.is_search_byT9);
        T9Type = res.getInteger(R.integer.T9_language_type);
        isGarteraSdk = res.getBoolean(R.bool.is_gartera_sdk);
        isHaveBoot = res.getBoolean(R.bool.is_have_boot);
        isHaveStartReceiver = res.getBoolean(R.bool.is_have_start_receiver);
        areaCodeByDialog = res.getBoolean(R.bool.area_code_by_dialog);
        isForceBindPhone = res.getBoolean(R.bool.is_force_bind_phone);
        typeSplash = res.getInteger(R.integer.type_splash);
        defaultInvitationCode = res.getString(R.string.invitation_code_default);
        isShowQrcodePay = res.getBoolean(R.bool.is_show_qrcode_pay);
        isHappyHome = res.getBoolean(R.bool.is_happy_home);
        isVr = res.getBoolean(R.bool.is_vr);
        padTvAction = res.getString(R.string.pad_tv_action);
        padUnlockAction = res.getString(R.string.pad_unlock_action);
        isPad = res.getBoolean(R.bool.is_pad);
        isShowLoginQrCode = res.getBoolean(R.bool.is_show_login_qr_code);
        isShowPackagePrompt = res.getBoolean(R.bool.is_show_package_prompt);
        isShowLicense = res.getBoolean(R.bool.is_show_license);
        isCanPassLicense = res.getBoolean(R.bool.is_can_pass_license);
        // isZTE is true only when the property is non-empty and contains "zx"; an empty or missing
        // property gives false.
        final String PLATFORM = SystemPropertyUtils.getSystemProperty("ro.board.platform");
        isZTE = !StringUtils.isEmpty(PLATFORM) && PLATFORM.contains("zx");
        isHomeShowServerImage = res.getBoolean(R.bool.is_home_show_server_image);
        // toString serializes this object through JsonUtil, so the log line shows every loaded
        // value.
        Log.v("VooConfig", this.toString());
    }

    public boolean isHomeShowServerImage() {
        return isHomeShowServerImage;
    }

    public boolean isZTE() {
        return isZTE;
    }

    public boolean isShowLoginQrCode() {
        return isShowLoginQrCode;
    }

    public String getPadUnlockAction() {
        return padUnlockAction;
    }

    public boolean isPad() {
        return isPad;
    }

    public String getPadTvAction() {
        return padTvAction;
    }

    /**
     * Lets a string resource, which has no null form, hold the text "null" to mean no default
     * code.
     */
    public boolean isHaveDefaultInvitationCode() {
        return !StringUtils.isEmpty(defaultInvitationCode) && !"null".equals(defaultInvitationCode);
    }

    public boolean isVr() {
        return isVr;
    }

    public String getDefaultInvitationCode() {
        return defaultInvitationCode;
    }

    public boolean isForceBindPhone() {
        return isForceBindPhone;
    }

    public boolean isHideInvitationCodeView() {
        return isHideInvitationCodeView;
    }

    public int getT9Type() {
        return T9Type;
    }

    public boolean isAreaCodeByDialog() {
        return areaCodeByDialog;
    }

    public boolean isHappyHome() {
        return isHappyHome;
    }

    public boolean isChangeStatusBar() {
        return mIsChangeStatusBar;
    }

    public int getTypeSplash() {
        return typeSplash;
    }

    public boolean isHaveStartReceiver() {
        return isHaveStartReceiver;
    }

    public boolean isGarteraSdk() {
        return isGarteraSdk;
    }

    public boolean isSearchByT9() {
        return searchByT9;
    }

    public boolean isUserSystemTypeface() {
        return isUserSystemTypeface;
    }

    public boolean isPackagePurchaseOfQR() {
        return isPackagePurchaseOfQR;
    }

    public boolean isLoginToHome() {
        return isLoginToHome;
    }

    public boolean isHaveLock() {
        return isHaveLock;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isHavePackage() {
        return isHavePackage;
    }

    public String getRegisterEmailExcludeAreas() {
        return registerEmailExcludeAreas;
    }

    public boolean isRegisterHaveEmail() {
        return isRegisterHaveEmail;
    }

    /**
     * True only when the splash type is exactly SPLASH_TYPE_18, whether it came from resources or
     * from the "splash" test preference.
     */
    public boolean isHave18Restricted() {
        return typeSplash == SPLASH_TYPE_18;
    }

    /**
     * The only writer of isRegisterHaveEmail besides the constructor.
     */
    public void setRegisterHaveEmail(boolean registerHaveEmail) {
        isRegisterHaveEmail = registerHaveEmail;
    }

    public boolean isHaveBoot() {
        return isHaveBoot;
    }

    /**
     * Returns the field itself, so any change a caller makes to the array changes the stored
     * configuration.
     */
    public int[] getTypeLogin() {
        return typeLogin;
    }

    public int[] getTypeRegister() {
        return typeRegister;
    }

    /**
     * Only an array that is exactly {ACCOUNT_TYPE_NONE} means no registration: {0, 1} and an empty
     * array both return true. typeRegister must already be set by init.
     */
    public boolean isHaveRegister() {
        return !(typeRegister.length == 1 && typeRegister[0] == ACCOUNT_TYPE_NONE);
    }

    /**
     * Linear scan that returns true when any entry equals ACCOUNT_TYPE_QRCODE, for example {1, 4}.
     */
    public boolean isQrCodeRegister() {
        for (int i : typeRegister) {
            if (i == ACCOUNT_TYPE_QRCODE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks for null before reading typeRegister, so it returns false before init; true only for
     * exactly {5}.
     */
    public boolean isOnlyAutoRegister() {
        return typeRegister != null && typeRegister.length == 1 && typeRegister[0] == ACCOUNT_TYPE_AUTO;
    }

    /**
     * True when AUTO appears anywhere: {1, 5} gives true here while isOnlyAutoRegister gives
     * false.
     */
    public boolean isAutoRegister() {
        for (int i : typeRegister) {
            if (i == ACCOUNT_TYPE_AUTO) {
                return true;
            }
        }

        return false;
    }

    public int[] getTypeRetrieve() {
        return typeRetrieve;
    }

    /**
     * For example, romLoginType 2 makes isRomLogin and isNewRom true and isOldRom false; 0 or 3
     * make all three false.
     */
    public boolean isRomLogin() {
        return ROM_TYPE_NEW == romLoginType || ROM_TYPE_OLD == romLoginType;
    }

    public int getRomLoginType() {
        return romLoginType;
    }

    public boolean isNewRom() {
        return ROM_TYPE_NEW == romLoginType;
    }

    public boolean isOldRom() {
        return ROM_TYPE_OLD == romLoginType;
    }

    public boolean isShowQrcodePay() {
        return isShowQrcodePay;
    }

    /**
     * Each key falls back to the value already loaded from resources when the preference is
     * absent.
     */
    private void initSp(TestConfigPrefs prefs) {
        romLoginType = prefs.getIntOr("Rom", romLoginType);

        typeLogin = setIntegerArray(prefs, typeLogin, "login");
        typeRegister = setIntegerArray(prefs, typeRegister, "register");
        typeRetrieve = setIntegerArray(prefs, typeRetrieve, "password");

        typeSplash = prefs.getIntOr("splash", typeSplash);
        isLoginToHome = prefs.getBooleanOr("toHome", isLoginToHome);
    }

    /**
     * Parses a comma-separated preference such as "1,4" into {1, 4}; a null or empty string
     * returns defaultArray. A trailing comma as in "1,4," still gives {1, 4} because split drops
     * trailing empty parts. Entries such as "1,,4" or "1, 4" make Integer.parseInt throw
     * NumberFormatException, which propagates out of init.
     */
    private int[] setIntegerArray(TestConfigPrefs prefs, int[] defaultArray, String key) {
        String values = prefs.getString(key);
        int[] userArray = null;
        if (!TextUtils.isEmpty(values)) {
            String[] valueArray = values.split(",");
            int len = valueArray.length;
            userArray = new int[len];
            for (int i = 0; i < len; i++) {
                userArray[i] = Integer.parseInt(valueArray[i]);
            }
        }
        return userArray == null ? defaultArray : userArray;
    }

    public boolean isShowLicense() {
        return isShowLicense;
    }

    public boolean isCanPassLicense() {
        return isCanPassLicense;
    }

    public boolean isShowPackagePrompt() {
        return isShowPackagePrompt;
    }

    /**
     * Used by the verbose log in initRes to print the whole configuration as JSON.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
