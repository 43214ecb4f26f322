package com.lordara.base.debug.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lordara.base.R;
import com.lordara.base.app.BaseApplication;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.host.TestEnvSecRequest;
import com.lordara.base.host.VerifyTestHostParam;
import com.lordara.base.utils.DictionaryUtils;
import com.zalnotix.base.generalness.keysequence.KeySequence;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;

import java.lang.ref.WeakReference;

/**
 * @note App运行环境（“正式”、“开发”与“测试”）切换
 */
public class HostStatusItem extends KeySequence {
    public HostStatusItem() {
        super(DictionaryUtils.getDictionaryLabel(false, BaseApplicationLike.getContext().getString(R.string.kp_host_status), 32));
    }

    @Override
    public void onSequenceMatched(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            int oldHostStatus = HttpManager.getInstance().getRetryCount();
            String status = getStatusName(oldHostStatus);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("App运行环境选择")
                    .setMessage("当前App运行环境 ：" + status)
                    .setPositiveButton("正式", new HostChangeListener(0))
                    .setNegativeButton("开发", new HostChangeListener(1))
                    .setNeutralButton("测试", new HostChangeListener(2, activity))
                    .setCancelable(false).show();
        } else {
            Logger.warn("HostStatusKeyPattern", "It can't show the dialog of change host state," +
                    " beacuse of activity is null or finishing!");
        }
    }

    @NonNull
    static String getStatusName(int hostStatus) {
        String status;
        switch (hostStatus) {
            case 1:
                status = "开发";
                break;
            case 2:
                status = "测试";
                break;
            default:
                status = "正式";
        }
        return status;
    }

    private static class HostChangeListener implements DialogInterface.OnClickListener {
        int hostStatus;
        WeakReference<Activity> activityRef;

        HostChangeListener(int hostStatus) {
            this.hostStatus = hostStatus;
        }

        HostChangeListener(int hostStatus, Activity activity) {
            this.hostStatus = hostStatus;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int i) {
            int oldHostStatus = HttpManager.getInstance().getRetryCount();
            if (oldHostStatus == hostStatus) {
                Toast.makeText(BaseApplication.getAppContext(), "当前App运行环境已经是<< " + getStatusName(hostStatus) + " >> , 无需切换！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }

            switch (hostStatus) {
                case 2: // 测试域名需要输入密码
                    Activity activity = activityRef.get();
                    promptPasswordAndChange(activity);
                    break;
                default:
                    dialog.dismiss();
                    changeHost(hostStatus);
                    break;
            }

        }

        /**
         * 改变域名状态，具体参见{@link BaseApplicationLike#changeHostStatus(int)}
         */
        void changeHost(int hostStatus) {
            BaseApplicationLike.changeHostStatus(hostStatus);
        }

        void promptPasswordAndChange(@Nullable final Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final EditText et_password = new EditText(activity);
            et_password.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), android.R.color.black));
            et_password.setHint("请输入密码");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("切换测试环境").setView(et_password);
            builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String password = et_password.getText().toString().trim();
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(activity.getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 弹出“进度对话框”
                    final ProgressDialog progressDialog = createProgressDialog();
                    progressDialog.show();

                    // 验证测试域名权限的请求通过子线程执行
                    BaseApplicationLike.runOnCacheThread(new Runnable() {
                        @Override
                        public void run() {
                            // 验证测试域名的密码请求
                            TestEnvSecRequest httpRequest = new TestEnvSecRequest();
                            final SimpleHttpResponse response = httpRequest
                                    .setParamObject(new VerifyTestHostParam(password))
                                    .executeSyn(String.class);

                            SystemClock.sleep(1000); // 延迟加载框的消失时间

                            BaseApplicationLike.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss(); // 隐藏loading对话框

                                    if (response.getStatusCode() == 200) {
                                        Toast.makeText(activity.getApplicationContext(), "App切换测试环境成功！", Toast.LENGTH_SHORT).show();
                                        changeHost(hostStatus);
                                    } else {
                                        Toast.makeText(activity.getApplicationContext(), "密码错误！", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    });
                }

                @NonNull
                private ProgressDialog createProgressDialog() {
                    ProgressDialog progressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
                    progressDialog.setMessage("验证密码中，请您稍等...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setOnCancelListener(null);
                    return progressDialog;
                }
            }).show();
        }
    }
}
