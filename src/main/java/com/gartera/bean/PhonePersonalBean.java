/*
 * Describes one row of a personal-center style list: a position, a label, an optional icon,
 * optional trailing text, and flags for a next arrow, a top marker and a progress indicator. The
 * two constructors pick between an icon row and a text row.
 */
package com.gartera.bean;

public class PhonePersonalBean {
    /**
     * Negative sentinels that no real icon id takes: ICON_ID_DEFAULT means no icon was chosen,
     * ICON_ID_GONE means the icon should be hidden.
     */
    public static final int ICON_ID_DEFAULT = -257;
    public static final int ICON_ID_GONE = -258;
    private int position; // 位置
    private String name;
    /**
     * Rows show a next marker unless told otherwise, and have no top marker or progress indicator
     * by default.
     */
    private boolean isHaveNext = true;
    private int iconId = ICON_ID_DEFAULT;
    private String nextText;
    private boolean isHaveTop = false;
    private boolean isShowProgress = false;

    /**
     * Icon row: nextText is left null.
     */
    public PhonePersonalBean(int position, int iconId, String name) {
        this.position = position;
        this.iconId = iconId;
        this.name = name;
    }

    /**
     * Text row: iconId keeps ICON_ID_DEFAULT, so such a row has an unset icon rather than a hidden
     * one unless setIconIdGone is called.
     */
    public PhonePersonalBean(int position, String name, String nextText) {
        this.position = position;
        this.nextText = nextText;
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getNextText() {
        return nextText;
    }

    public void setNextText(String nextText) {
        this.nextText = nextText;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setIconIdGone() {
        this.iconId = ICON_ID_GONE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHaveNext() {
        return isHaveNext;
    }

    public void setHaveNext(boolean haveNext) {
        isHaveNext = haveNext;
    }

    public boolean isHaveTop() {
        return isHaveTop;
    }

    public void setHaveTop(boolean haveTop) {
        isHaveTop = haveTop;
    }

    public boolean isShowProgress() {
        return isShowProgress;
    }

    public void setShowProgress(boolean showProgress) {
        isShowProgress = showProgress;
    }
}
