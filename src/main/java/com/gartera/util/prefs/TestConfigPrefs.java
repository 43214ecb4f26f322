/*
 * Preferences in the "TestConfig" file, with only the inherited accessors.
 */
package com.gartera.util.prefs;

/**
 * 功能测试SP 工具
 */
public class TestConfigPrefs extends PreferencesHelper {
    public TestConfigPrefs() {
        super("TestConfig");
    }
}
