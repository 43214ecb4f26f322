/*
 * Holds one account's login data: device sn, area code, account, password and an int type.
 * isHavePassword derives a flag from the password field, and the class is Serializable.
 */
package com.gartera.bean.sdk;

import com.lordara.base.utils.StringUtils;

import java.io.Serializable;

/**
 * Because it is Serializable, renaming or retyping a field changes the serialized form.
 */
public class AccountBean implements Serializable {
    // 账号信息
    private String sn;
    private String areaCode;        // 区号
    private String account;         // 账号
    private String password;        // 账号密码
    private int type;               // 类型

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Returns the negation of StringUtils.isEmpty on the password, so the result follows that
     * helper's view of empty.
     */
    public boolean isHavePassword() {
        return !StringUtils.isEmpty(password);
    }

    @Override
    public String toString() {
        return "AccountBean{" +
                "sn='" + sn + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", type=" + type +
                '}';
    }
}
