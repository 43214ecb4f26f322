/*
 * Persists the current login as one string in preferences and reads it back. saveCurrentAccount
 * copies the Session fields into an AccountBean and passes it to saveAccount. saveAccount turns
 * the bean into JSON, runs it through CbcCipherUtil.encrypt and stores the result under "Account".
 * readAccount reverses the chain with CbcCipherUtil.decrypt and JsonUtil.fromJson.
 */
package com.gartera.util2;

import android.util.Log;

import com.gartera.Session;
import com.gartera.bean.sdk.AccountBean;
import com.gartera.util.prefs.PreferenceStore;

public class AccountUtil {

    public static void saveCurrentAccount() {
        AccountBean accountBean = new AccountBean();
        Session session = Session.getInstance();
        int type = session.getAccountType();
        Log.i("AccountUtil", "type:" + type);
        accountBean.setAccount(session.getAccount());
        // Only account type 1 gets an area code; for any other type this code never sets one on
        // the bean.
        switch (type) {
            case 1:
                // 保存账号区号
                accountBean.setAreaCode(session.getAreaCodeNum());
                break;
        }
        accountBean.setSn(session.getSn());
        accountBean.setPassword(session.getPassword());
        accountBean.setType(type);
        saveAccount(accountBean);
    }

    public static void saveAccount(AccountBean bean) {
        String account = JsonUtil.toJson(bean);
        try {
            // CbcCipherUtil.encrypt catches its own exceptions and returns an empty string on
            // failure. A failed step therefore stores "", which readAccount later treats as no
            // saved account.
            account = CbcCipherUtil.encrypt(account);
            Log.i("AccountUtil", "account:"+account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceStore.getInstance().putString("Account", account);
    }

    public static AccountBean readAccount() {
        String account = PreferenceStore.getInstance().getString("Account");
        // An empty stored value means nothing usable was saved, so null is returned. Null is also
        // returned when JsonUtil cannot parse the decrypted text.
        if (!account.equals("")) {
            try {
                account = CbcCipherUtil.decrypt(account);
                GarteraLogger.info("AccountUtil", "read");
                return JsonUtil.fromJson(account, AccountBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
