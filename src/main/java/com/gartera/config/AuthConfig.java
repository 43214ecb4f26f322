/*
 * A synchronized lazy singleton holding authorization settings that init reads from resources.
 * Before init the fields keep their defaults: authorization on, system authorization and app check
 * off, and both ids at 0 except customerId, which starts non-null. toString serializes the fields
 * with JsonUtil, and init logs that text under SystemConfig.TAG.
 */
package com.gartera.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.gartera.sdk.R;
import com.gartera.util2.JsonUtil;

public class AuthConfig {

    private static AuthConfig instance;

    /**
     * Non-null from the start, so isNowNews can call equals even before init.
     */
    private String customerId = "";

    private int appId;

    private int ppcoreLoginType;

    /**
     * Defaults to true, unlike the other flags, until init replaces it with the resource value.
     */
    private boolean isHaveAuthorization = true;

    private boolean isHaveSystemAuthorization = false;

    private boolean isAppCheck = false;

    private AuthConfig() {
    }

    public static synchronized AuthConfig getInstance() {
        if (instance == null) {
            instance = new AuthConfig();
        }
        return instance;
    }

    public void init(Context context) {
        Resources res = context.getResources();
        customerId = res.getString(R.string.authorization_customer_id);
        appId = res.getInteger(R.integer.authorization_app_Id);
        ppcoreLoginType = res.getInteger(R.integer.authorization_ppcore_login_type);
        isHaveAuthorization = res.getBoolean(R.bool.is_have_authorization);
        isHaveSystemAuthorization = res.getBoolean(R.bool.is_have_system_authorization);
        isAppCheck = res.getBoolean(R.bool.is_app_check);
        Log.v(SystemConfig.TAG, toString());
    }

    public boolean isAppCheck() {
        return isAppCheck;
    }

    public boolean isHaveAuthorization() {
        return isHaveAuthorization;
    }

    public boolean isHaveSystemAuthorization() {
        return isHaveSystemAuthorization;
    }

    public String getCustomerId() {
        return customerId;
    }

    public boolean isNowNews() {
        // A case-sensitive exact match against five fixed ids, so for example "ATVPLUS" returns
        // false.
        return customerId.equals("atvplus") || customerId.equals("dtvplus")
                || customerId.equals("feichang") || customerId.equals("yashi")
                || customerId.equals("nownews");
    }

    public int getAppId() {
        return appId;
    }

    public int getPpcoreLoginType() {
        return ppcoreLoginType;
    }

    @Override
    public String toString() {
        // This JSON form of the fields is what init writes to the log.
        return JsonUtil.toJson(this);
    }
}
