/*
 * Checks for a newer build of this app, then downloads and installs it, reporting each stage to a
 * ScreenCallback. requestUpdateInfo starts an UpdateRequest whose result arrives in onHttpSuccess
 * or onHttpError. A usable result is kept in updateInfo and shown as a message, and startUpdate
 * then downloads that APK. The download callbacks forward start, progress, failure and completion
 * to the screen, and the file is installed on completion.
 */
package com.gartera.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.StringUtils;
import com.gartera.bean.SpecialUpdateBean;
import com.gartera.callback.ScreenContract.ScreenCallback;
import com.gartera.request.UpdateRequest;
import com.gartera.util2.CbcCipherUtil;
import com.zalnotix.base.download.DownloadListener;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.download.DownloadTask;
import com.zalnotix.base.download.error.DownloadError;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.error.HttpError;

import java.io.File;

public class UpdateDownloader implements DownloadListener, HttpObserver {

    private ScreenCallback callback;
    private Context context;
    /**
     * Set only when the server offers this package at a higher version code; startUpdate relies on
     * it.
     */
    private SpecialUpdateBean updateInfo;

    public UpdateDownloader(@NonNull ScreenCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void requestUpdateInfo() {
        callback.setLoading(true);
        new UpdateRequest().execute(this, String.class);
    }

    public void downloadApk(String path, String md5) {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = "http://" + path;
        }
        DownloadManager.createTask(path, md5).setDownloadListener(this);
    }

    public void startUpdate() {
        if (updateInfo != null) {
            downloadApk(updateInfo.getPath(), updateInfo.getMd5());
        } else {
            callback.onToggle(false);
        }
    }

    /*-------------------Http callback----------------------*/
    @Override
    public void onHttpSuccess(String tag, Object o) {
        try {
            String originData = (String) o;
            //解密
            String decryptStr = CbcCipherUtil.encryptSimple(originData);
            SpecialUpdateBean info = new Gson().fromJson(decryptStr, SpecialUpdateBean.class);
            // A matching package without a higher version falls through to the cancel path below,
            // as does any exception, such as a non-String response, bad JSON or a null result.
            if (context.getPackageName().equals(info.getPackageName()) &&
                    (PackageUtils.getCurrentVersionCode(context) < info.getVersion())) {  //有新版本
                updateInfo = info;
                callback.setLoading(false);
                // The message is V plus the version name, with the tip on a second line when it is
                // not blank.
                String message = "V" + updateInfo.getVersionName();
                if (!StringUtils.isBlank(updateInfo.getTip())) {
                    message += "\n" + updateInfo.getTip();
                }
                callback.onMessage(message);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.setLoading(false);
        callback.onCancel();
    }

    @Override
    public void onHttpError(String s, int i, HttpError httpError) {
        callback.setLoading(false);
        callback.onCancel();
    }

    /*---------------Download callback---------------------*/

    @Override
    public void onProgress(DownloadTask downloadTask, int i) {
        //Download progress
        callback.onError(i);
    }

    @Override
    public void onError(DownloadTask downloadTask, String s, DownloadError downloadError, boolean b) {
        callback.onToggle(false);
    }

    @Override
    public void onComplete(DownloadTask downloadTask, File file, boolean b, int i) {
        // The file is installed through PackageUtils before the screen is told the update
        // succeeded.
        PackageUtils.installApk(context, file.getAbsolutePath());
        callback.onToggle(true);
    }

    /**
     * Sends -1 through the same onError method that onProgress uses for download progress values.
     */
    @Override
    public void onStart(DownloadTask downloadTask, String s) {
        callback.onError(-1);
    }
}
