/*
 * Runs one download through P2PManager, and after a download finishes by another route, shares the
 * file through it. download() first points params.path into the save directory when there is room,
 * then runs a P2PTask whose results a P2pListener forwards to the given DownloadStateListener.
 * cancel() and share() act on that same task field.
 */
package com.zalnotix.base.download.task;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.FileUtils;
import com.zalnotix.base.download.bean.DownloadWayBean;
import com.zalnotix.base.download.utils.DownloadUtils;
import com.zalnotix.base.download.utils.FileInspector;
import com.zalnotix.p2p.IP2PListener;
import com.zalnotix.p2p.P2PManager;
import com.zalnotix.p2p.P2PParams;
import com.zalnotix.p2p.P2PTask;

import java.io.File;

public class P2pDownloadWay extends BaseDownloader {

    private P2PTask p2pTask;
    private P2PParams params;

    public P2pDownloadWay(DownloadWayBean downloadBean, P2PParams params) {
        super(downloadBean);
        this.params = params;
        this.tag += "_DownloadWayP2P";
    }

    public void download(final DownloadStateListener listener) {
        Logger.info(tag, config.url + " download with p2p...");
        prepareSavePath();
        // Params without a file id are replaced by an empty P2PParams, so the task always gets a
        // params object.
        params = (DownloadUtils.hasFileId(params) ? params : new P2PParams());
        p2pTask = new P2PTask(params);
        P2PManager.INSTANCE.executeTask(p2pTask, new P2pListener(listener));
    }

    public void cancel() {
        if (p2pTask != null) {
            P2PManager.INSTANCE.cancel(p2pTask);
        }
    }

    public void share(String path) {
        if (DownloadUtils.hasFileId(params)) {
            // An existing task is reused only when its params have a file id; its path is then
            // overwritten with the finished file.
            p2pTask = (p2pTask != null && DownloadUtils.hasFileId(p2pTask.getParams()) ? p2pTask : new P2PTask(params));
            p2pTask.getParams().path = path;
            P2PManager.INSTANCE.executeShare(p2pTask);
            Logger.info(tag, config.url + " execute p2p share file , the p2p params is " + p2pTask.getParams());
        }
    }

    public P2PParams getParams(){
        return params;
    }

    /**
     * A static nested stub that forwards each P2P callback to the listener when one was given;
     * onCancel is ignored.
     */
    private static class P2pListener extends IP2PListener.Stub {

        private DownloadStateListener listener;

        P2pListener(DownloadStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStartTask() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onSuccess(String path) {
            if (listener != null) {
                listener.onSuccess(path);
            }
        }

        @Override
        public void onFail(String msg) {
            if (listener != null) {
                listener.onFail(msg);
            }
        }

        @Override
        public void onCancel() {
        }
    }

    // Points the p2p target path into the save directory when there is enough space for the file.
    private void prepareSavePath() {
        try {
            // Nothing changes without a file id and a positive size; when space is too low,
            // params.path keeps its earlier value.
            if (!DownloadUtils.hasFileId(params) || params.size <= 0) return;
            config.savePath = DownloadUtils.resolveSaveDir(config.context, config.savePath);
            FileUtils.createDirectory(config.savePath);
            if (!FileInspector.hasEnoughSpace(config.savePath, params.size)) return;
            params.path = new File(config.savePath, config.saveName).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here drops the params entirely before download() checks them.
            params = null;
        }
    }
}
