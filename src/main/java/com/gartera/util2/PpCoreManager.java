/*
 * Wraps the PPCore SDK for initialisation, login and logout, and adds an MD5 helper. initPpCore
 * records the SDK's init state in SystemConfig. login calls PPCore.login; on result 0 it keeps
 * PPCore's SN in a static field and saves the token, account time, check times and session region,
 * while any other result clears the stored account. logout resets PpCoreCheckManager and clears
 * the same stored account only when PPCore reports success.
 */
package com.gartera.util2;

import android.content.Context;

import com.cyviria.ppcore.PPCore;
import com.gartera.Session;
import com.gartera.config.AuthConfig;
import com.gartera.config.SystemConfig;
import com.gartera.manager.PpCoreCheckManager;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util.prefs.CoreInfoPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * pp-core sdk 接入
 *
 */
public class PpCoreManager {
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Set from PPCore.getSN() after a successful login, and "" before one. It is distinct from the
     * sn argument that login saves.
     */
    private static String sn = "";

    /**
     * Returns 32 uppercase hex characters, high nibble first. A byte of -1 gives "FF", because
     * masking with 0xF drops the sign bits kept by >>>. getBytes uses the platform's default
     * charset.
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] datas = text.getBytes();
            byte[] array = md.digest(datas);
            String result = "";
            for (byte item : array) {
                result += HEX_DIGITS[(item >>> 4) & 0xF];
                result += HEX_DIGITS[item & 0xF];
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * PPcore初始化
     */
    public static void initPpCore(Context context) {
        int ppcoreState = PPCore.init(context);
        SystemConfig.getInstance().setPpcoreInit(ppcoreState);
        log("initPPCore   init:"+ppcoreState);
        // Expire and uuid are only logged when init returns 0.
        if (ppcoreState == 0) {
            log("initPPCore expire:"+PPCore.getExpire());
            log("initPPCore uuid:"+PPCore.getUuid());
        }
    }

    public static int login(String expire, String sn, String token) {
        // Reuses the account time already stored in CoreInfoPrefs as tc.
        return login(expire, sn, new CoreInfoPrefs().getAccountTime(), token);
    }

    public static int login(String expire, String sn, long tc, String token) {
        int result = PPCore.login(SdkManager.getInstance().getAppContext(),
                AuthConfig.getInstance().getPpcoreLoginType(), expire);
        log("-----------------------\nstart:" + token);
        // The sn argument, not PPCore's SN, is saved with the token and set as the session region.
        // token is only logged.
        if (result == 0) {
            long timestamp = PPCore.getExpire();
            PpCoreManager.sn = "" + PPCore.getSN();
            // 保存PPCore状态信息
            CoreInfoPrefs prefs = new CoreInfoPrefs();
            prefs.saveToken(expire, sn);
            prefs.setAccountTime(tc);
            PpCoreCheckManager.getInstance().setTimes(tc, timestamp);
            Session.getInstance().setRegion(sn);
            log("util login sn:" + PpCoreManager.sn);
            log("util login expire:" + timestamp);
        } else {
            CoreInfoPrefs prefs = new CoreInfoPrefs();
            prefs.clearAccount();
            log("util login login error :" + result);
        }
        log("-----------------------\nend");
        return result;
    }

    public static boolean logout() {
        boolean result = PPCore.logout();
        // On a false result nothing is reset, and the stored account survives.
        if (result) {
            PpCoreCheckManager.getInstance().reset();
            CoreInfoPrefs prefs = new CoreInfoPrefs();
            prefs.clearAccount();
        }
        log("logout:" + result);
        return result;
    }

    public static String getSn() {
        return sn;
    }

    private static void log(String content) {
        GarteraLogger.debug("PPCoreLog", "" + content);
    }
}
