/*
 * Maps a horizontal drag distance to screen brightness and music volume, measured from a baseline
 * that saveState captures. Step sizes are fixed in the constructor so that a drag across the full
 * ScreenAdapter.screenWidth spans the whole range: 0 to 255 for brightness, and 0 to the stream
 * maximum for volume. saveState must run before adjustBrightness or adjustVolume. Each adjust call
 * works from that baseline, not from the previous adjustment.
 */
package com.gartera.mould.phone.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.config.AppConfig;
import com.gartera.sdk.init.SdkManager;
import com.zalnotix.tvlayout.ScreenAdapter;

public class BrightnessVolumeController {
    // 实例对象
    private static BrightnessVolumeController instance;

    /**
     * Baseline on the 0 to 255 scale, whether it came from the window override or from the system
     * setting.
     */
    private float brightness;//当前亮度

    private AudioManager audioManager;
    private int startVolume;

    private float brightnessStep;
    private float volumeStep;
    private int maxVolume;

    public static BrightnessVolumeController getInstance() {
        if (instance == null) {
            synchronized (BrightnessVolumeController.class) {
                instance = new BrightnessVolumeController();
            }
        }
        return instance;
    }

    private BrightnessVolumeController() {
        // Read only once here, so a later change of ScreenAdapter.screenWidth does not change the
        // step. With a width of 1080, each pixel is about 0.236 brightness units.
        brightnessStep = 255f / ScreenAdapter.screenWidth;
        audioManager = (AudioManager) SdkManager.getInstance().getAppContext()
                .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeStep = maxVolume / (float) ScreenAdapter.screenWidth;
    }

    public void saveState(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // -1 is the window's no-override value, meaning the system brightness is in effect, so the
        // system setting is read instead. An override between 0 and 1 is scaled to 0 to 255.
        if (lp.screenBrightness == -1f) {
            brightness = getScreenBrightness(activity);
        } else {
            brightness = lp.screenBrightness * 255f;
        }
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void adjustBrightness(Activity activity, int deltaX, ImageView image, int imageResId, TextView text) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Subtracting means a positive deltaX darkens the screen. For example, with width 1080 and
        // baseline 100, deltaX -540 gives 100 + 127.5 = 227.5, shown as 89%.
        float tempBrightness = brightness - deltaX * brightnessStep;
        if (tempBrightness < 0f) {
            tempBrightness = 0f;
        } else if (tempBrightness > 255f) {
            tempBrightness = 255f;
        }
        lp.screenBrightness = tempBrightness / 255f;
        window.setAttributes(lp);
        if (text != null) {
            text.setText((int) (tempBrightness * 100 / 255) + "%");
        }
        if (image != null) {
            image.setImageResource(imageResId);
        }
    }

    public int getScreenBrightness(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        // Stays 0 when the setting is missing.
        int nowBrightnessValue = 0;
        try {
            nowBrightnessValue = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    public void adjustVolume(Context context, int deltaX,
                             ImageView img, TextView text, int resNormalId, int resZeroId) {
        // Truncated toward zero after scaling. With a maximum of 15, width 1080 and baseline 7,
        // deltaX -360 gives 7 + 5 = 12, which shows as 12*100/15 = 80%.
        int volume = (int) (startVolume - deltaX * volumeStep);
        if (volume < 0) {
            volume = 0;
        } else if (volume > maxVolume) {
            volume = maxVolume;
        }
        if (AppConfig.getInstance().isPad()) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_VIBRATE);
        }
        int percent = volume * 100 / maxVolume;
        if (text != null) {
            text.setText(percent + "%");
        }
        if (img != null) {
            if (percent == 0) {
                img.setImageResource(resZeroId);
            } else {
                img.setImageResource(resNormalId);
            }
        }
    }
}
