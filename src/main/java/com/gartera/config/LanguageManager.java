/*
 * Tracks the app's chosen locale and applies it to the SDK's resources. The choice is stored in
 * preferences under "app_current_language" as "language,country", and getLocale caches the parsed
 * Locale in mLocale. setLanguage updates the cache and the preference and resets channel and EPG
 * caches, but leaves the resources configuration alone until initLanguage is called.
 * getLanguageBean offers a fixed list of locales with the current one marked.
 */
package com.gartera.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.gartera.bean.bean.LanguageBean;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.EpgNowLoader;
import com.gartera.util.prefs.PreferenceStore;
import com.gartera.util.prefs.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description : 语言管理器
 */

public class LanguageManager {
    private Locale mLocale;

    private static LanguageManager instance;

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    private LanguageManager() {

    }

    public void initLanguage() {
        initLanguage(false);
    }

    /**
     * isClean true makes getLocale re-read the preference instead of returning the cached locale.
     */
    public void initLanguage(boolean isClean) {
        Resources resources = SdkManager.getInstance().getResources();
        Configuration config = resources.getConfiguration();

        Locale locale = getLocale(isClean);

        // Below API 17 Configuration.setLocale does not exist, so the public locale field is set
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // From API 24 resources resolve through a LocaleList, so a one-entry list holding the
        // chosen locale is set as both the default and the configuration's list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            SdkManager.getInstance().getAppContext().getApplicationContext().createConfigurationContext(config);
        }
        // Updating both the JVM default and the SDK resources makes later Locale.getDefault calls
        // and resource lookups agree.
        Locale.setDefault(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public Context initLanguage(Context context) {
        // Only API 26 gets a new context built from the chosen locale; every other version gets
        // the given context back unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O ) { // 仅对8.0适配
            Resources resources = context.getApplicationContext().getResources();
            Locale locale = getLocale(false);
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);

            LocaleList localeList = new LocaleList(locale);
            configuration.setLocales(localeList);
            return context.getApplicationContext().createConfigurationContext(configuration);
        }
        return context;
    }

    public Locale getLocale(boolean isClean) {
        // The preference is parsed only when isClean is set or nothing is cached yet; later calls
        // return the cached object.
        if (isClean || mLocale == null) {
            String settings = ((PreferencesHelper) PreferenceStore.getInstance()).getStringOr("app_current_language", "");
            if (!TextUtils.isEmpty(settings)) {
                // For example, "zh,CN" becomes Locale("zh", "CN"). A value written as "en," by
                // setLanguage for a country-less locale splits to one part, because split drops
                // trailing empty strings, and becomes Locale("en", "").
                String[] str = settings.split(",");
                if (str.length > 1) {
                    mLocale = new Locale(str[0], str[1]);
                } else {
                    mLocale = new Locale(str[0], "");
                }
            } else {
                // With no stored choice, the locale falls back to the current JVM default.
                mLocale = Locale.getDefault();
            }
        }

        return mLocale;
    }

    public void setLanguage(Locale locale) {
        // The cache is set first, so getLocale(false) returns the new locale right away, even
        // before initLanguage applies it.
        this.mLocale = locale;

        //刷新
        ChannelDataManager.clearInstance();
        EpgNowLoader.reset();

        PreferenceStore.getInstance().putString("app_current_language", locale.getLanguage() + "," + locale.getCountry());
    }

    /**
     * Selection relies on Locale.equals, so language and country must both match: a stored "en,US"
     * marks no entry, because Locale.ENGLISH has an empty country.
     */
    public List<LanguageBean> getLanguageBean() {
        List<LanguageBean> list = new ArrayList<>();
        Locale current = getLocale(false);
        list.add(new LanguageBean(Locale.SIMPLIFIED_CHINESE, Locale.SIMPLIFIED_CHINESE.equals(current)));
        list.add(new LanguageBean(Locale.TRADITIONAL_CHINESE, Locale.TRADITIONAL_CHINESE.equals(current)));
        list.add(new LanguageBean(Locale.ENGLISH, Locale.ENGLISH.equals(current)));
        list.add(new LanguageBean(Locale.JAPANESE, Locale.JAPANESE.equals(current)));
        list.add(new LanguageBean(Locale.KOREAN, Locale.KOREAN.equals(current)));
        Locale vi = new Locale("vi", "VN");
        list.add(new LanguageBean(vi, vi.equals(current)));
        Locale th = new Locale("th", "TH");
        list.add(new LanguageBean(th, th.equals(current)));
        return list;
    }
}
