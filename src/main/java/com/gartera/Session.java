/*
 * Process-wide singleton holding the current user's state: credentials, device sn, region, token,
 * channel ids and the purchased and free package lists. loadAccount fills it from an account bean.
 * logout clears the persisted account data and the HTTP state, then calls reset to blank the
 * in-memory fields. Purchased-package updates also remove matching keys from a preference string
 * stored per account, so account should be set before packages are assigned.
 */
package com.gartera;

import com.lordara.base.device.SnHelper;
import com.gartera.bean.response.bean.PackagesBean;
import com.gartera.bean.sdk.AccountBean;
import com.gartera.config.SystemConfig;
import com.gartera.util2.PpCoreManager;
import com.gartera.util.prefs.AreaCodeUtils;
import com.gartera.util.prefs.CoreInfoPrefs;
import com.gartera.util.prefs.PreferenceStore;
import com.zalnotix.base.http.HttpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话管理类
 *
 */
public class Session {
    /**
     * Created lazily in the synchronized getInstance; the fields themselves are read and written
     * without locking.
     */
    private static Session instance;

    /**
     * Only one of three conditions checked by isLoggedIn; account and sn must also be non-empty.
     */
    private boolean loggedIn = false;
    private String token;
    private String secret;
    private String region;
    private String account;
    private String password;
    private String areaCodeStr;
    private int accountType;
    private String sn;
    private String areaCodeNum;
    private float scale;
    private boolean channelLock;
    private int status = 0;
    private int agent;
    private String agentName;
    private long serverTime = 0;
    /**
     * Local System.currentTimeMillis at the moment setServerTime was last called, kept next to the
     * server value it belongs to.
     */
    private long serverTimeSetAt = 0;

    private List<Integer> channelIds;
    private List<PackagesBean> purchasedPackages;
    private List<PackagesBean> freePackages;
    private String agentKey;

    private Session() {}

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /**
     * Copies the five account fields; going through setSn also pushes the sn to SnHelper.
     */
    public void loadAccount(AccountBean account) {
        this.setSn(account.getSn());
        this.setAreaCodeNum(account.getAreaCode());
        this.setAccount(account.getAccount());
        this.setPassword(account.getPassword());
        this.setAccountType(account.getType());
    }

    /**
     * 退出登录,清除用户数据
     */
    public void logout() {
        //清除账号信息
        PreferenceStore.getInstance().putString("Account", "");
        CoreInfoPrefs coreInfoPrefs = new CoreInfoPrefs();
        coreInfoPrefs.clearAccount();
        HttpManager.getInstance().clearAll();
        setPassword("");

        // reset runs last, so the in-memory fields are cleared only after the persisted and HTTP
        // state.
        PpCoreManager.logout();
        reset();
    }

    public void reset() {
        // sn is assigned directly here, not through setSn, so SnHelper keeps the last override it
        // was given. loggedIn, status, the agent fields and areaCodeStr are left unchanged.
        sn = "";
        account = "";
        password = "";
        areaCodeNum = "";
        region = "";
        accountType = 0;
        scale = 0;
        channelIds = null;
        token = "";
        secret = "";
        SystemConfig.getInstance().setOpenLock(false);
        // Lists are cleared before being dropped, so any other holder of the same list reference
        // also sees it empty.
        if (purchasedPackages != null) {
            purchasedPackages.clear();
            purchasedPackages = null;
        }
        if (freePackages != null) {
            freePackages.clear();
            freePackages = null;
        }
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        this.serverTimeSetAt = System.currentTimeMillis();
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        // All three must hold. For example, account "abc" with sn "" returns false even when
        // loggedIn is true, so reset alone is enough to make this false.
        return account != null && !account.equals("") && sn != null && !sn.equals("") && loggedIn;
    }

    public List<Integer> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<Integer> channelIds) {
        this.channelIds = channelIds;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAreaCodeNum() {
        return areaCodeNum;
    }

    public void setAreaCodeNum(String areaCodeNum) {
        this.areaCodeNum = areaCodeNum;
    }

    public String getAreaCodeStr() {
        return areaCodeStr;
    }

    public void setAreaCodeStr(String areaCodeStr) {
        this.areaCodeStr = areaCodeStr;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        // Sets the SnHelper override before storing the value, so sn lookups through SnHelper
        // return this account's sn.
        SnHelper.setSnOverride(sn);
        this.sn = sn;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setChannelLock(boolean channelLock) {
        this.channelLock = channelLock;
    }

    public List<PackagesBean> getPurchasedPackages() {
        return purchasedPackages;
    }

    public boolean hasPurchasedPackages() {
        return purchasedPackages != null && purchasedPackages.size() > 0;
    }

    public void setPurchasedPackages(List<PackagesBean> packages) {
        // Marks every incoming package as effective. The list is stored as given, not copied, so
        // the flag is set on the caller's objects.
        if (packages != null&&packages.size() > 0) {
            for (int i = 0; i < packages.size(); i++) {
                packages.get(i).setEffective(true);
            }
        }
        this.purchasedPackages = packages;

        // Runs after the field is replaced, so the cleanup scans the new list.
        removeCachedPackages();
    }

    public List<PackagesBean> getFreePackages() {
        return freePackages;
    }

    public void setFreePackages(List<PackagesBean> packages) {
        this.freePackages = packages;
    }

    public void addPackage(PackagesBean packagesBean) {
        // When nothing is purchased yet, the package becomes a one-element list through
        // setPurchasedPackages, which also marks it effective. The else branch inserts it without
        // setting that flag.
        if (purchasedPackages == null || purchasedPackages.size() <= 0) {
            List<PackagesBean> packagesBeans = new ArrayList<>();
            packagesBeans.add(packagesBean);
            setPurchasedPackages(packagesBeans);
        } else {
            for (int i = 0; i < purchasedPackages.size(); i++) {
                // Ids are compared with ==, and only the first match is removed. The new bean then
                // goes to the front; for example, ids [5, 7] plus a new 7 give [7, 5].
                if (packagesBean.getId() == purchasedPackages.get(i).getId()) {
                    purchasedPackages.remove(i);
                    break;
                }
            }
            purchasedPackages.add(0, packagesBean);
        }
        // A purchased package is taken out of the free list by id, first match only.
        if (freePackages != null && freePackages.size() > 0) {
            for (int i = 0; i < freePackages.size(); i++) {
                if (packagesBean.getId() == freePackages.get(i).getId()) {
                    freePackages.remove(i);
                    break;
                }
            }
        }

        removeCachedPackages();
    }

    private void removeCachedPackages() {
        if (purchasedPackages == null || purchasedPackages.size() <= 0) {
            return;
        }

        // The preference value stored under "account_" plus the account name is a string that may
        // contain package keys. For each purchased package, every occurrence of its key is
        // removed, and the shortened string is written back right away.
        String key = "account_" + this.account;
        String orderMapValue = PreferenceStore.getInstance().getString(key);
        for (PackagesBean pack : purchasedPackages) {
            String orderKey = AreaCodeUtils.getPackageKey(pack.getId());
            if (orderMapValue.contains(orderKey)) {
                orderMapValue = orderMapValue.replace(orderKey, "");
                PreferenceStore.getInstance().putString(key, orderMapValue);
            }
        }
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setAgentKey(String agentKey) {
        this.agentKey = agentKey;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    @Override
    public String toString() {
        return "Session{" +
                ", sn='" + sn + '\'' +
                ", account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", areaCodeNum='" + areaCodeNum + '\'' +
                ", areaCodeStr='" + areaCodeStr + '\'' +
                ", accountType=" + accountType +
                ", agent=" + agent +
                ", agentName=" + agentName +
                '}';
    }
}
