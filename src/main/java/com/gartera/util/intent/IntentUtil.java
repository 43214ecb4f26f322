/*
 * Builds and starts intents for login, home, playback, authorization, web and agent screens. Most
 * launches go through startIntent. It adds two flags and binds the intent to this app's package,
 * so only this app's components receive it. A few methods call startActivity directly and skip
 * those flags. notAuthorizedShown is static state shared by all callers that limits the
 * not-authorized screen to one launch.
 */
package com.gartera.util.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartera.Session;
import com.gartera.activity.WebActivity;
import com.gartera.config.AppConfig;
import com.gartera.util.prefs.CoreInfoPrefs;
import com.gartera.util.prefs.PreferenceStore;

/**
 * Intent跳转工具类
 */
public class IntentUtil {
    /**
     * Set true after the not-authorized screen launches; nothing in this class resets it, so while
     * it stays true gotoNotAuthorized does nothing.
     */
    public static boolean notAuthorizedShown;

    /**
     * Keeps the stored token, user key and account.
     */
    public static void gotoLogin(Context context, boolean isAutomation) {
        gotoLoginAndClear(context, isAutomation, false);
    }

    /**
     * One flag drives both the token and account clearing, e.g. true empties the token, the user
     * key and "Account" before launching.
     */
    public static void gotoLoginAndClear(Context context, boolean isAutomation, boolean clear_account) {
        gotoLoginInternal(context, isAutomation, clear_account, clear_account);
    }

    /**
     * Clearing runs before the ROM-login check, so both login paths start from cleared storage.
     * The ROM path returns early. It carries no isAutomation extra and does not mark the session
     * logged out.
     */
    public static void gotoLoginInternal(Context context, boolean isAutomation, boolean clearAccount, boolean clearToken) {
        if (clearToken) {
            new CoreInfoPrefs().clearAccount();
        }
        if (clearAccount) {
            PreferenceStore.getInstance().putString2("Account", "");
        }
        if (AppConfig.getInstance().isRomLogin()) {
            startIntent(context, new Intent("com.gartera.action.LOGIN_ROM"));
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.gartera.action.LOGIN");
        intent.putExtra("isAutomation", isAutomation);
        Session.getInstance().setLoggedIn(false);
        startIntent(context, intent);
    }

    /**
     * Starts directly rather than through startIntent, so none of startIntent's flags are added.
     */
    public static void gotoPhoneVideoPlay(Context context, int videoId) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.gartera.action.PHONE_VIDEO_PLAY");
        intent.putExtra("VideoId", videoId);
        context.startActivity(intent);
    }

    public static void gotoHome(Context context) {
        Intent intent = new Intent("com.gartera.vootv.action.HOME_PAGE");
        intent.setPackage(context.getPackageName());
        startIntent(context, intent);
    }

    public static void gotoTvHome(Context context) {
        Intent intent = new Intent("com.watch.common.TV_HOME_START");
        intent.setPackage(context.getPackageName());
        startIntent(context, intent);
    }

    /**
     * Same target as gotoTvHome but launched without startIntent's flags.
     */
    public static void gotoTvHomeDirect(Context context) {
        Intent intent = new Intent("com.watch.common.TV_HOME_START");
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Launches only when no earlier launch happened and an activity in this package resolves. The
     * flag is set only after successful resolution, so a missing target leaves it false and a
     * later call tries again. Starting from the application context needs the added flags.
     */
    public static void gotoNotAuthorized(Context context, int type) {
        if (!notAuthorizedShown) {
            Intent intent = new Intent();
            intent.setAction("com.gartera.action.NOT_AUTHORIZED");
            intent.putExtra("notAuthorizedType", type);
            intent.addFlags(0x8000);
            intent.addFlags(0x10000000);
            intent.setPackage(context.getPackageName());
            if (null != intent.resolveActivity(context.getPackageManager())) {
                notAuthorizedShown = true;
                context.getApplicationContext().startActivity(intent);
            } else {
                Log.e("IntentUtil", "gotoNotAuthorized  not exists");
            }
        }
    }

    public static void startAndFinish(Activity activity, Class<?> cls) {
        if (null != activity && null != cls) {
            IntentUtil.startIntentAndFinish(activity, new Intent(activity, cls));
        }
    }

    /**
     * Starts the intent first and then finishes the activity; a null activity or intent does
     * nothing.
     */
    public static void startIntentAndFinish(Activity activity, Intent intent) {
        if (null != activity && null != intent) {
            startIntent(activity, intent);
            activity.finish();
        }
    }

    /**
     * Null context or intent is ignored. Otherwise it changes the caller's intent in place, adding
     * flags and overwriting any package with this app's.
     */
    public static void startIntent(Context context, Intent intent) {
        if (null == context || null == intent) {
            return;
        }
        intent.addFlags(0x8000);
        intent.addFlags(0x10000000);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Checks resolution first and logs instead of throwing when no screen handles the action.
     */
    public static void gotoPhonePersonal(Context context) {
        if (isPhonePersonalAvailable(context)) {
            Intent intent = new Intent("com.gartera.action.PHONE_PERSONAL");
            intent.setPackage(context.getPackageName());
            intent.addFlags(0x10000000);
            context.getApplicationContext().startActivity(intent);
        } else {
            Log.e("IntentUtil", "goToPhonePersonal  not exists");
        }
    }

    /**
     * Logs the resolution result at error level on every call, including calls from
     * gotoPhonePersonal.
     */
    public static boolean isPhonePersonalAvailable(Context context) {
        Intent intent = new Intent("com.gartera.action.PHONE_PERSONAL");
        intent.setPackage(context.getPackageName());
        boolean available = null != intent.resolveActivity(context.getPackageManager());
        Log.e("IntentUtil", "resolve:" + available);
        return available;
    }

    /**
     * Resolves a package-bound intent to test availability, then launches a fresh intent through
     * startIntent, which binds the same package.
     */
    public static void replaceHost(Context context) {
        Intent intent = new Intent("com.gartera.action.REPLACE_HOST");
        intent.setPackage(context.getPackageName());
        boolean available = null != intent.resolveActivity(context.getPackageManager());
        Log.e("IntentUtil", "resolve:" + available);
        if (available) {
            IntentUtil.startIntent(context, new Intent("com.gartera.action.REPLACE_HOST"));
        } else {
            Log.e("IntentUtil", "replace host not exist");
        }
    }

    /**
     * The result returns to this activity's onActivityResult under requestCode; the URL travels in
     * the "webViewActivityUrl" extra.
     */
    public static void openWebForResult(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("webViewActivityUrl", url);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openWeb(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("webViewActivityUrl", url);
        context.startActivity(intent);
    }

    /**
     * A result can come back only when the context is an Activity. Otherwise the intent starts in
     * a new task with setFlags replacing all flags, and no result is delivered.
     */
    public static void gotoAgentForResult(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.gartera.action.AGENT");
        intent.putExtra("isAes", true);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
