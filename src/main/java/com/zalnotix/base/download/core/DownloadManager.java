/*
 * Declares what the download manager offers: it creates tasks for http/https urls and queues them
 * for execution on worker threads. It can also re-run scheduling and exposes the context, source
 * tag and P2P switch that init sets up.
 */
package com.zalnotix.base.download.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalnotix.p2p.P2PParams;

/**
 * Description : { 下载管理类 }
 */
public interface DownloadManager {

    /*
     *   创建任务
     * @param url 下载的路径，http/https
     */
    com.zalnotix.base.download.DownloadTask createTask(@NonNull String url, P2PParams p2PParams, String savePath);

    /*
     * 将任务加入线程队列中执行
     *
     * @param task 任务
     */
    void addTask(com.zalnotix.base.download.core.DownloadTask task);

    /*
     * 重新调度任务
     */
    void scheduleTasks();

    void init(@NonNull Context context);

    /**
     * sourceTag may be null or empty.
     */
    void init(@NonNull Context context, @Nullable String sourceTag);

    String getSourceTag();

    Context getContext();

    boolean isP2pEnabled();
}
