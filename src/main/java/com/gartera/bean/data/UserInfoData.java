/*
 * Adds a login flag to RomLoginParam. The constructor maps true to TYPE_LOGIN (1) and false to
 * TYPE_NONE (0), while setIsLogin stores any int unchecked.
 */
package com.gartera.bean.data;

public class UserInfoData extends RomLoginParam {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_LOGIN = 1;
    //登录状态：0-未登录，1-已登录
    private int isLogin;

    public UserInfoData(boolean isLogin) {
        if (isLogin) {
            this.isLogin = TYPE_LOGIN;
        } else {
            this.isLogin = TYPE_NONE;
        }
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }
}
