/*
 * Keeps the PPCore login alive by comparing expiry times with the clock and logging in again when
 * they run short. setTimes stores the account and PPCore expiry times and starts CheckTask, whose
 * runs either reschedule themselves or call requestLogin. onResponse logs out of PpCoreManager,
 * logs back in with the returned token and restarts the checks. Failures end in onCheckFailed,
 * which calls IntentUtil.gotoLoginAndClear.
 */
package com.gartera.manager;

import android.content.Context;
import android.util.Log;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.bean.data.RomLoginParam;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.TokenResponse;
import com.gartera.bean.sdk.AccountBean;
import com.gartera.config.AppConfig;
import com.gartera.request.CommonRequest;
import com.gartera.request.ResponseCallback;
import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;
import com.gartera.ui.dialog.InfoDialog;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.AccountUtil;
import com.gartera.util2.ErrorMessages;
import com.gartera.util2.PpCoreManager;

//PPCore校验
public class PpCoreCheckManager implements ResponseCallback {

    private static PpCoreCheckManager instance;
    /**
     * Both times are compared with System.currentTimeMillis() / 1000, so they are expected in
     * seconds since the epoch.
     */
    private long accountTime;   //账号过期时间
    private long ppCoreTime;    //PPCore过期时间
    private Context context;
    public int stateCode = 0;
    /**
     * Set before a login request is sent and checked to stop a second one from starting.
     */
    private boolean requesting = false; //正在请求中
    private CheckTask checkTask;

    private PpCoreCheckManager() {
        checkTask = new CheckTask();
        context = SdkManager.getInstance().getAppContext();
    }

    public static PpCoreCheckManager getInstance() {
        if (null == instance) {
            instance = new PpCoreCheckManager();
        }
        return instance;
    }

    public void setTimes(long accountTime, long ppCoreTime) {
        this.accountTime = accountTime;
        this.ppCoreTime = ppCoreTime;

        log("timeAccount:" + accountTime);
        log("timePPCore:" + ppCoreTime);

        checkTask.scheduleCheck();
    }

    public void reset() {
        accountTime = 0;
        ppCoreTime = 0;
        // Zeroes both times and stops the cycle; setTimes must be called to start it again.
        checkTask.cancel();
    }

    private void requestLogin() {
        if (requesting) {
            return;
        }
        requesting = true;
        // ROM logins send a new RomLoginParam to one of two endpoints chosen by isNewRom;
        // otherwise the saved account is used, and without a saved account no request is sent.
        if (AppConfig.getInstance().isRomLogin()) {
            RomLoginParam param = new RomLoginParam();
            if (AppConfig.getInstance().isNewRom()) {
                CommonRequest.getInstance().newRomLogin(param, this);
            } else {
                CommonRequest.getInstance().romLogin(param, this);
            }
        } else {
            AccountBean bean = AccountUtil.readAccount();
            if (bean != null) {
                CommonRequest.getInstance().login(bean.getAreaCode(), bean.getAccount(), bean.getPassword(), bean.getType(), this);
            }
        }
    }

    @Override
    public void onResponse(LicListenerResponse response) {
        if (response.isSuccess()) {
            TokenResponse res = response.getDataObject(TokenResponse.class);
            //登出
            PpCoreManager.logout();
            //登入
            int ret = PpCoreManager.login(res.getToken(), res.getUserKey(), res.getExpire(), "ppcoreCheckManager");
            // A non-zero return from PpCoreManager.login counts as failure; the check cycle is
            // rescheduled either way.
            if (ret != 0) {
                onCheckFailed();
            }
            checkTask.scheduleCheck();
        } else {
            showError(response.getCode());
        }
    }

    /**
     * Builds an info dialog with the message ErrorMessages gives for the code; its OK button
     * dismisses it and then runs onCheckFailed.
     */
    private void showError(int code) {
        InfoDialog dialog = new InfoDialog(context);
        dialog.handleKeyCode(R.drawable.dialog_big_info);
        dialog.setMessage(ErrorMessages.getMessage(context, code));
        dialog.setTopButton(R.string.global_ok);
        dialog.setListener(new InfoDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int id, InfoDialog dialog) {
                dialog.dismiss();
                onCheckFailed();
            }
        });
    }

    private class CheckTask extends MainThreadScheduler.ActiveRunnable {

        @Override
        protected void onActive() {
            long timeNow = System.currentTimeMillis() / 1000;
            long days = 60L * 60 * 24;
            long dayThree = days * 3;
            long timeDiffApp = accountTime - timeNow;
            long timeDiffPP = ppCoreTime - timeNow;

            log("start ******\t \n" + timeNow + "\t" + timeDiffApp + "\t" + timeDiffPP);

            // 判断有效期,timeAccount:APP有效期，timePPCore:PP有效期
            log("1");
            // When the account outlives PPCore, a new login is requested once PPCore has three
            // days or less left; otherwise the next check is in 60 seconds.
            if (accountTime > ppCoreTime) {
                // timeAccount  > timePPCore
                if (timeDiffPP > dayThree) {
                    log("2");
                    scheduleCheck();
                } else {
                    //此处应该重新登录
                    log("3");
                    requestLogin();
                }
            } else {
                // Otherwise checks run every 60 seconds until the last minute, then wait exactly
                // the remaining seconds; for example, timeDiffPP 45 schedules a run in 45 seconds,
                // which then sees 0 or less and logs in.
                if (timeDiffPP > 60L) {
                    log("4");
                    //时间差中 ，1分钟后检查
                    scheduleCheck();
                } else if (timeDiffPP > 0) {
                    log("5" + ":" + timeDiffPP);
                    //时间差中，在PP有效期内
                    schedule(timeDiffPP);
                } else {
                    log("6");
                    //到期
                    requestLogin();
                }
            }

            log("end ******");
        }

        private void scheduleCheck() {
            schedule(60);
        }

        //delay的时间单位为 秒
        private void schedule(long delay) {
            // Callers pass 60 or a remaining time between 1 and 60 seconds, so the int millisecond
            // value stays small; the pending run is removed first so only one is queued.
            cancel();
            MainThreadScheduler.getInstance().postTask(this, (int) (delay * 1000));
        }

        private void cancel() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }

    private void log(String log) {
        Log.i("PPCoreCheckManager", "" + log);
    }

    private void onCheckFailed() {
        IntentUtil.gotoLoginAndClear(SdkManager.getInstance().getAppContext(), false, true);
    }

}
