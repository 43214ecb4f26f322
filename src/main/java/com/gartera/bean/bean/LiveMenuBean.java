/*
 * Describes one option of a live-TV play menu: an icon resource, a label and a type code from Type
 * that tells the handler which action to run. The label is either a resource id or a literal
 * string, and isString tells which one applies. The two-argument constructor builds a plain info
 * entry of TYPE_DEFAULT.
 */
package com.gartera.bean.bean;

/**
 * @desc: 电视节目播放页 播放菜单选项管理
 */

public class LiveMenuBean {

    /**
     * Type codes are plain ints from 0 to 10, one per menu action; they are compared by value, so
     * a new code must not reuse an existing number.
     */
    public interface Type {


        int TYPE_DEFAULT = 0; // 默认值 播放信息 界面
        int TYPE_COLLECTION_ADD = 1; // 收藏播放页 添加
        int TYPE_COLLECTION_DEL = 2; // 收藏播放页 取消
        int TYPE_PERSONAL_CENTER = 3; // 个人中心（登录-个人中心）
        int TYPE_BUY_PACKAGE = 4; // 购买包月（未登录-登录页）
        int TYPE_ACTIVATION_PACKAGE = 5; // 激活包（自动登录-激活包）
        int TYPE_LOCK = 6; // 加锁/解除（设置PIN码 / 输入PIN码）
        int TYPE_NETWORK_SPEED = 7; // 网络监测
        int TYPE_FEEDBACK = 8; // 播放反馈

        int TYPE_SOURCE_SELECTION = 9;

        int TYPE_UPGRADE = 10;

    }

    /**
     * Holds one of the Type codes; the handler picks its action from this value.
     */
    private int type;
    private int iconRes;
    private int nameRes;
    /**
     * Chooses the label source: false means nameRes is used, true means nameString is used.
     */
    private boolean isString = false;
    private String nameString;

    public LiveMenuBean(int iconRes, int nameRes) {
        this.type = Type.TYPE_DEFAULT;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }


    public LiveMenuBean(int iconRes, int nameRes, int type) {
        this.type = type;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    /**
     * String label: nameRes stays 0, so readers must check isString before resolving a resource.
     */
    public LiveMenuBean(int iconRes, String nameString, int type) {
        this.type = type;
        this.iconRes = iconRes;
        this.nameString = nameString;
        this.isString = true;

    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public String getNameString() {
        return nameString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
        // Setting a string label switches the entry to string mode; setString(false) must be
        // called to go back to nameRes.
        isString = true;
    }

    public boolean isString() {
        return isString;
    }

    /**
     * Flips the label source without changing either label, so the chosen source must already hold
     * a value.
     */
    public void setString(boolean string) {
        isString = string;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LiveMenuBean{" +
                "type=" + type +
                ", iconRes=" + iconRes +
                ", nameRes=" + nameRes +
                ", isString=" + isString +
                ", nameString='" + nameString + '\'' +
                '}';
    }
}
