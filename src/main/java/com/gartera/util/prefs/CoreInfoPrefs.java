/*
 * Stores the login token, user key and account time in the "ppCoreInfo" preferences file.
 */
package com.gartera.util.prefs;

public class CoreInfoPrefs extends PreferencesHelper {

    public CoreInfoPrefs() {
        super("ppCoreInfo");
    }

    /**
     * Writes empty strings rather than removing keys, so getToken afterwards returns "" just as
     * for a never-saved token.
     */
    public void clearAccount() {
        putString2("token", "");
        putString2("userKey", "");
    }

    public void saveToken(String token, String userKey) {
        putString2("token", token);
        putString2("userKey", userKey);
    }

    public String getToken() {
        return getString("token");
    }

    public String getUserKey() {
        return getString("userKey");
    }

    public void setAccountTime(long time) {
        putLong2("accountTime", time);
    }

    public long getAccountTime() {
        return getLong("accountTime");
    }

}
