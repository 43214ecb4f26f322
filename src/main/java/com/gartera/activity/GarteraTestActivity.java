/*
 * A debug screen that edits AppConfig and PlayConfig overrides. It opens only when the launching
 * intent carries the expected key and value, and otherwise closes at once. Each setting row shows
 * its current value as the input's placeholder, so an empty input means "leave unchanged". Saving
 * writes each non-empty input into TestConfigPrefs, then records an "isChange" flag, re-inits
 * AppConfig and redraws the placeholders. Reset clears that flag and re-inits, reboot restarts the
 * app's task, and the log button turns on debug logging.
 */
package com.gartera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartera.config.AppConfig;
import com.gartera.config.PlayConfig;
import com.gartera.sdk.R;
import com.gartera.util.prefs.TestConfigPrefs;
import com.gartera.util2.GarteraLogger;

import java.util.Arrays;

public class GarteraTestActivity extends Activity implements View.OnClickListener {
    /**
     * Set true by any save helper that finds a non-empty input, and stored as "isChange" at the
     * end of saveConfig; it is cleared only in onCreate, so a later save with every input empty
     * still stores true.
     */
    private boolean isChanged = false;
    TestConfigPrefs store;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String openKey = getResources().getString(R.string.debug_gartera_test_config_key);
        // A missing extra gives null, equals returns false, and the activity finishes before any
        // layout or store exists, so the rest of onCreate must stay after this return.
        if (!getResources().getString(R.string.debug_gartera_test_config_value).equals(getIntent().getStringExtra(openKey))) {
            finish();
            return;
        }
        isChanged = false;
        setContentView(R.layout.activity_gartera_test);
        findViewById(R.id.gartera_test_save).setOnClickListener(this);
        findViewById(R.id.gartera_test_reboot).setOnClickListener(this);
        findViewById(R.id.gartera_test_rest).setOnClickListener(this);
        findViewById(R.id.gartera_test_log).setOnClickListener(this);
        // Created here and reused by every save and reset, all of which run only from clicks after
        // onCreate has returned.
        store = new TestConfigPrefs();
        showHelpText();
        populateItems();
    }

    /**
     * Each row's placeholder shows the live config value, so it must be called again after a save
     * or it goes stale.
     */
    private void populateItems() {
        AppConfig c = AppConfig.getInstance();
        PlayConfig pc = PlayConfig.getInstance();

        setItemViews(R.id.gartera_test_rom, "是否为ROM版", c.getRomLoginType() + "",
                "0、不是ROM版，1、旧后台ROM版，2、新后台ROM版。\n如果为ROM，则登录、注册、找回密码的配置将失效");
        // Arrays.toString renders e.g. {1, 2} as "[1, 2]", but the input must be typed as "1,2".
        setItemViews(R.id.gartera_test_login, "登录*", Arrays.toString(c.getTypeLogin()),
                "1、手机，2、邮箱，3、其他，");
        setItemViews(R.id.gartera_test_register, "注册*", Arrays.toString(c.getTypeRegister()),
                "0、无注册功能，" + "|1、手机，2、邮箱，" + "| 5、自动注册（仅手机版有效）");
        setItemViews(R.id.gartera_test_password, "找回密码*", Arrays.toString(c.getTypeRetrieve()),
                "1手机，2邮箱，");
        setItemViews(R.id.gartera_test_splash, "加载页", c.getTypeSplash() + "",
                "0、gartera  1、由下而上icon动画  2、静态图片  3、成人界面  4、小型加载圈");
        // Shown as "true"/"false", but the input is a number: saveBooleanItem maps 1 to true and
        // any other integer to false.
        setItemViews(R.id.gartera_test_to_home, "是否进入首页", "" + c.isLoginToHome(),
                "1、true（进入首页），2、false（进入直播）");

        setItemViews(R.id.gartera_test_tv_small, "直播小屏播放", "" + pc.isSmallTv(),
                "1、true（小屏播放），2、false（全屏播放）");

        setItemViews(R.id.gartera_test_tv_video_view_play,"点播使用原生播放","" + pc.getVodPlayType(),
                "0、P2P 播放  1、true（使用原生播放器），2、false（使用vc播放器）");

        setItemViews(R.id.gartera_test_vod_episode,"点播分集排序","" + pc.getVodEpisodeOrder(),
                "0、升序，1、降序");
    }

    /**
     * 保存配置
     */
    private void saveConfig() {
        saveIntItem(R.id.gartera_test_rom, "Rom");
        saveStringItem(R.id.gartera_test_login, "login");
        saveStringItem(R.id.gartera_test_register, "register");
        saveStringItem(R.id.gartera_test_password, "password");

        saveIntItem(R.id.gartera_test_splash, "splash");

        saveBooleanItem(R.id.gartera_test_to_home, "toHome");
        saveBooleanItem(R.id.gartera_test_tv_small, "isSmall");

        saveIntItem(R.id.gartera_test_tv_video_view_play,"isVideoView");

        saveIntItem(R.id.gartera_test_vod_episode,"vodEpisode");

        // Must follow every save helper, since they are what set isChanged.
        store.putBoolean("isChange", isChanged);
        AppConfig c = AppConfig.getInstance();
        // AppConfig is re-inited from this activity, and populateItems then redraws the
        // placeholders with the values it now returns.
        c.init(this);
        populateItems();
    }

    /**
     * 展示说明字段内容
     */
    private void setItemViews(int layoutId, String name, String editHint, String hintText) {
        ((TextView) findViewById(layoutId).findViewById(R.id.gartera_test_item_name)).setText(name);
        ((EditText) findViewById(layoutId).findViewById(R.id.gartera_test_item_edit)).setHint(editHint);
        ((TextView) findViewById(layoutId).findViewById(R.id.gartera_test_item_hint)).setText(hintText);
    }

    /**
     * 展示帮助文档
     */
    private void showHelpText() {
        StringBuffer helpText = new StringBuffer();
        helpText.append("注意：").append("\n");
        helpText.append("1、如果是能够多选的项目，每个值之间使用英文状态下的逗号隔开，有 * 标志的为可以多选").append("\n");
        helpText.append("2、如果后面备注出现以 | 隔开的选项，每个 | 隔开的选项不能同时选择").append("\n");
        helpText.append("\t\t例如备注为： 1|2,3  不能同时选择 1,2 或 1,3 或 1,2,3 \n");
        helpText.append("\t\t\t\t\t\t只能是选择 1 或 2 或 3 或 2,3");
        helpText.append("3、只需填写选项的数字以及分割用的逗号，如果不是多选，则不需要逗号").append("\n");
        // GarteraLogger.isLoggable() is printed as is; the note after it gives its meaning on this
        // screen.
        helpText.append("4、当前log状态：").append(GarteraLogger.isLoggable()).append("\tfalse为显示，true为隐藏").append("\n");
        helpText.append("\t\t").append("isShow：").append(GarteraLogger.isDebugLogVisible()).append("\n");
        helpText.append("\t\t").append("isDebug：").append(GarteraLogger.isDebugLogEnabled());
        ((TextView) findViewById(R.id.gartera_test_info)).setText(helpText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gartera_test_save) {
            saveConfig();
        } else if (id == R.id.gartera_test_reboot) {
            // The implicit intent is limited to this app's own package, and CLEAR_TASK only takes
            // effect together with NEW_TASK, so both flags are needed to restart in a fresh task.
            Intent intent = new Intent("com.gartera.action.START_APP");
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.gartera_test_rest) {
            // Only the flag is cleared; values already stored under the other keys stay in the
            // prefs.
            store.putBoolean("isChange", false);
            AppConfig c = AppConfig.getInstance();
            c.init(this);
        } else if (id == R.id.gartera_test_log) {
            int log = getResources().getInteger(R.integer.gartera_log_receiver);
            GarteraLogger.enableDebugLogOnKey(this, log);
        }
    }

    private String readItemText(int layoutId) {
        // Returns the raw text of the row's input, or an empty string when nothing was typed.
        return String.valueOf(((EditText) findViewById(layoutId).findViewById(R.id.gartera_test_item_edit)).getText());
    }

    /**
     * An empty input is skipped and leaves isChanged alone; otherwise the text must be a decimal
     * integer such as "2", because Integer.parseInt throws NumberFormatException on anything else.
     */
    private void saveIntItem(int layoutId, String key) {
        String result = readItemText(layoutId);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        isChanged = true;
        store.putInt(key, Integer.parseInt(result));
    }

    /**
     * Stored exactly as typed, e.g. "1,2", with no check of the format.
     */
    private void saveStringItem(int layoutId, String key) {
        String result = readItemText(layoutId);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        isChanged = true;
        store.putString(key, result);
    }

    private void saveBooleanItem(int layoutId, String key) {
        String result = readItemText(layoutId);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        isChanged = true;
        // "1" stores true, while "2", "0" or any other integer stores false; text that is not a
        // number throws, as in saveIntItem.
        if (Integer.parseInt(result) == 1) {
            store.putBoolean(key, true);
        } else {
            store.putBoolean(key, false);
        }
    }
}
