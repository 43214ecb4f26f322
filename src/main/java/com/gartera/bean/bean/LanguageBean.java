/*
 * One entry of a language menu: a Locale and whether it is the language now in use.
 */
package com.gartera.bean.bean;

import java.util.Locale;

/**
 * 选择语言 的 菜单
 */
public class LanguageBean {

    private Locale mLocale;
    /**
     * Set by whoever builds the list; nothing here keeps it true for only one entry.
     */
    private boolean mIsCurrent;

    public LanguageBean(Locale mLocale, boolean mIsCurrent) {
        this.mLocale = mLocale;
        this.mIsCurrent = mIsCurrent;
    }


    public Locale getLocale() {
        return mLocale;
    }

    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    public boolean isCurrent() {
        return mIsCurrent;
    }

    public void setCurrent(boolean current) {
        mIsCurrent = current;
    }

}
