/*
 * Loads the live menu string array from SDK resources once, when the singleton is first created.
 */
package com.gartera.config;

import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;

import java.util.Arrays;

/**
 * Description 直播菜单快捷设置
 */
public class MenuConfig {
    private String[] menuConfig;

    private static MenuConfig instance;

    public static MenuConfig getInstance() {
        if (instance == null) {
            instance = new MenuConfig();
        }
        return instance;
    }

    private MenuConfig() {
        init();
    }

    private void init() {
        menuConfig = SdkManager.getInstance().getResources().getStringArray(R.array.live_menu_config);
    }

    public boolean isHaveLock() {
        // Joins all entries into one string and looks for the text 亲子锁 in any of them.
        return Arrays.toString(menuConfig).contains("亲子锁");
    }

    public String[] getMenuConfig() {
        return menuConfig;
    }
}
