/*
 * Debug switches read from system properties whose names and expected values come from string
 * resources. They are read once, in the private constructor, so the first getInstance call needs
 * SdkManager to return resources. Three switches can be changed at runtime through setters;
 * canLoginOut is fixed after creation.
 */
package com.gartera.config;

import android.content.res.Resources;
import android.util.Log;

import com.lordara.base.utils.SystemPropertyUtils;
import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.JsonUtil;

/**
 * 调试开关，由系统属性决定<br/>
 */
@SuppressWarnings("all")
public class DebugConfig {

    private static DebugConfig instance;
    /**
     * 是否开启语音日志开关
     */
    private boolean isShowVoiceLog = false;

    private boolean isShowImage = false;

    private boolean isKeyStopDebug = false;

    private boolean canLoginOut = true;

    private DebugConfig() {
        // Reading here rather than in a separate init call means the values are fixed when the
        // singleton is first created.
        init();
    }

    public static synchronized DebugConfig getInstance() {
        if (instance == null) {
            instance = new DebugConfig();
        }
        return instance;
    }

    private void init() {

        // Resources come from SdkManager instead of a Context passed in by the caller.
        Resources res = SdkManager.getInstance().getResources();

        /** 是否显示语音日志 */
        String value = SystemPropertyUtils.getSystemProperty(res.getString(R.string.shell_voice_key));
        // On only when the property exists and equals the configured value; a missing property
        // leaves it off, and the same rule holds for the next two switches.
        isShowVoiceLog = (value != null && value.equals(res.getString(R.string.shell_voice_value)));

        /** 是否显示图片地址 */
        value = SystemPropertyUtils.getSystemProperty(res.getString(R.string.is_show_image_path_key));
        isShowImage = (value != null && value.equals(res.getString(R.string.is_show_image_path_value)));

        /** 是否开启按键调试 */
        value = SystemPropertyUtils.getSystemProperty(res.getString(R.string.debug_tv_key_time_key));
        isKeyStopDebug = (value != null && value.equals(res.getString(R.string.debug_tv_key_time_value)));

        /** 是否能退出用户 */
        value = SystemPropertyUtils.getSystemProperty(res.getString(R.string.is_can_out_key));
        // The rule is inverted here: logout stays allowed when the property is missing or holds
        // any other value, and is blocked only on an exact match.
        canLoginOut = (value == null || !value.equals(res.getString(R.string.is_can_out_value)));

        // Logs the JSON form of all four switches under the shared config tag.
        Log.v(SystemConfig.TAG, this.toString());
    }

    public boolean isCanLoginOut() {
        return canLoginOut;
    }

    public boolean isKeyStopDebug() {
        return isKeyStopDebug;
    }

    public void setKeyStopDebug(boolean keyStopDebug) {
        isKeyStopDebug = keyStopDebug;
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    public void setShowImage(boolean showImage) {
        isShowImage = showImage;
    }

    public boolean isShowVoiceLog() {
        return isShowVoiceLog;
    }

    public void setShowVoiceLog(boolean showVoiceLog) {
        isShowVoiceLog = showVoiceLog;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
