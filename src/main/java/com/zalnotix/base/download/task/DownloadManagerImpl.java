/*
 * Implements the manager with three shared collections. tasksByUrl maps normalized urls to
 * concrete tasks so createTask can hand back an existing one; waitingTasks holds tasks in start
 * order; runningTasks holds tasks handed to the IO thread pool. init must run first, because it
 * stores the application context, builds the OkHttp client passed into new tasks and initializes
 * P2P. addTask places a task at the tail, or at the head for certain paused or canceled states,
 * and then calls scheduleTasks. scheduleTasks drops finished tasks and starts at most one waiting
 * task per call.
 */
package com.zalnotix.base.download.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.MetaDataUtils;
import com.lordara.base.utils.ProcessUtils;
import com.lordara.base.utils.ThreadPoolUtils;
import com.zalnotix.base.download.DownloadTask;
import com.zalnotix.base.download.utils.DownloadUtils;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.http.request.client.SslUtils;
import com.zalnotix.p2p.P2PManager;
import com.zalnotix.p2p.P2PParams;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadManagerImpl implements com.zalnotix.base.download.core.DownloadManager {

    private Context context;
    private OkHttpClient httpClient;

    /*
     *  是否使用P2P功能
     */
    private boolean p2pEnabled;

    private String sourceTag;

    /**
     * startNextTask starts a task only below this bound, and takeReusableTask evicts a running
     * task only at or above it.
     */
    private int maxConcurrent = 3;

    /**
     * Keyed by the url after DownloadUtils.checkHttpUrl. Entries go when a task finishes or is
     * evicted, and enqueueTask writes a reusable task back under its own url.
     */
    private final Map<String, DownloadTask> tasksByUrl = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so removeFinishedTasks and takeReusableTask can remove entries while
     * iterating this same set without a ConcurrentModificationException.
     */
    private final Set<DownloadTask> runningTasks = new CopyOnWriteArraySet<>();
    /**
     * Queue order is start order: startNextTask polls the head, addTask appends at the tail, and
     * enqueueTask rebuilds the queue to put priority work first.
     */
    private final Queue<DownloadTask> waitingTasks = new ConcurrentLinkedQueue<>();


    @Override
    public void init(@NonNull Context context) {
        // Passing an empty tag keeps whatever sourceTag already holds, which is null on the first
        // call.
        this.init(context, "");
    }

    @Override
    public void init(@NonNull Context context, @Nullable String sourceTag) {
        // Keeping the application context avoids holding an Activity for the lifetime of the
        // manager.
        this.context = context.getApplicationContext();
        this.sourceTag = TextUtils.isEmpty(sourceTag) ? this.sourceTag : sourceTag;
        // initHttpClient returns early once a client exists, so calling init again keeps the first
        // client, while initP2P runs on every call.
        initHttpClient();
        initP2P();
        // P2P is on only when the application meta-data holds a non-empty value under the key that
        // DictionaryUtils returns. A missing entry yields the empty default and leaves it off.
        p2pEnabled = !TextUtils.isEmpty(
                MetaDataUtils.getMetaDataString(
                        this.context,
                        DictionaryUtils.getDictionaryTextByType(false, "EPDttpuCW53Myk7ekCcGCw==", 48), ""
                )
        );
    }

    @Override
    public DownloadTask createTask(@NonNull String url, P2PParams p2PParams, String savePath) {
        // The normalized url is the tasksByUrl key, so two urls that normalize to the same string
        // share one task.
        url = DownloadUtils.checkHttpUrl(url);
        return getOrCreateTask(url, p2PParams, savePath);
    }

    @Override
    public void addTask(com.zalnotix.base.download.core.DownloadTask task) {
        // Status 2 drives both special cases. A canceled task not at status 2, or a paused task at
        // status 2, goes to the head of the queue; everything else goes to the tail.
        boolean shouldRequeue = task.getStatus() == 2;
        boolean hasExistingTask = task.isCanceled() && !shouldRequeue;
        boolean shouldMoveToWaiting = task.isPaused() && shouldRequeue;

        if (!shouldMoveToWaiting && !hasExistingTask) {
            // A task already waiting or running is not added again, so repeated addTask calls do
            // not duplicate it.
            if (!waitingTasks.contains(task) && !runningTasks.contains(task)) {
                // 放入等待队尾，等待执行
                waitingTasks.add(task.getDownloader());
            }
        } else if (!runningTasks.contains(task)) {
            // 放到等待队列头部，同时带上可复用的任务
            DownloadTask reusableTask = takeReusableTask();
            // Making room may cancel one running task when the running set is full. enqueueTask
            // then puts this task first and the evicted task, if returned, second.
            enqueueTask(task.getDownloader(), reusableTask);
        }
        // Scheduling runs on every call, so even a task that was not queued lets the next waiting
        // one start.
        scheduleTasks();
    }

    @Override
    public void scheduleTasks() {
        // Finished tasks are removed before starting, so the slot they held can go to the next
        // waiting task within the same call.
        removeFinishedTasks();
        // Starts at most one task per call, so filling several free slots takes several
        // scheduleTasks calls.
        startNextTask();
        Logger.debug("FileDownloader", "WaitingQueue：" + waitingTasks);
        Logger.debug("FileDownloader", "waiting size = " + waitingTasks.size() + ", running size = " + runningTasks.size() + "/" + maxConcurrent);
    }

    @Override
    public String getSourceTag() {
        return sourceTag;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isP2pEnabled() {
        return p2pEnabled;
    }

    @NonNull
    private DownloadTask getOrCreateTask(@NonNull String url, P2PParams p2PParams, String savePath) {
        // An existing task for the url is returned only if findReusableTask accepts it with the
        // new P2P parameters. Otherwise a new task replaces the map entry.
        DownloadTask task = findReusableTask(p2PParams, tasksByUrl.get(url));
        if (task == null) {
            task = new DownloadTask(context, httpClient);
            tasksByUrl.put(url, task);
        }
        // These setters also run on reused tasks, so the latest url, parameters and save path
        // overwrite earlier ones.
        task.setUrl(url)
                .setParams(p2PParams)
                .setSavePath(savePath);
        return task;
    }

    /**
     * synchronized so two head insertions cannot interleave their clear and refill of
     * waitingTasks. addTask and startNextTask still touch the queue without this lock.
     */
    private synchronized void enqueueTask(DownloadTask newTask,
                                          DownloadTask reusableTask) {
        // Rebuilds the queue as newTask, then the reusable task, then the previous waiting tasks
        // in order, and both front tasks get a max retry of 0. Example: waiting [A, B], new N and
        // reusable R give [N, R, A, B].
        Queue<DownloadTask> tempQueue = new ConcurrentLinkedQueue<>();
        // 若等待队列中有相同的新任务，作废移除掉
        if (waitingTasks.contains(newTask)) {
            waitingTasks.remove(newTask);
        }

        // 将 新任务 放入临时列表头部
        tempQueue.add(newTask.setMaxRetry(0));

        // 将 复用任务 加入临时队列的第二个位置，且写回url与任务对应map
        if (reusableTask != null && !tempQueue.contains(reusableTask)) {
            tempQueue.add(reusableTask.setMaxRetry(0));
            // takeReusableTask removed this url from the map, so it is restored here to let
            // createTask find the task again.
            tasksByUrl.put(reusableTask.getUrl(), reusableTask);
        }

        // 将队尾添加到后面
        tempQueue.addAll(waitingTasks);

        // 重新写回队列
        waitingTasks.clear();
        // Between clear and addAll the queue is briefly empty to callers that do not hold this
        // lock.
        waitingTasks.addAll(tempQueue);
        tempQueue.clear();
    }

    private void initHttpClient() {
        if (httpClient != null) {
            return;
        }
        // Built with newBuilder from the shared client so its settings carry over. It adds SSL
        // setup from SslUtils, 15 s connect and 5 s read timeouts, and retry on connection
        // failure.
        httpClient = SslUtils.applySsl(HttpClientManager.getInstance().getClient().newBuilder(), false, true)
                .retryOnConnectionFailure(true)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
    }

    /*
     * 初始化P2P
     */
    private void initP2P() {
        // Only the process whose name equals the package name is flagged to P2PManager as sharing,
        // and the flag is set before init.
        boolean isMainProcess = TextUtils.equals(context.getPackageName(), ProcessUtils.getCurrentProcessName(context));
        P2PManager.INSTANCE.isShare(isMainProcess);
        P2PManager.INSTANCE.init(context);
    }

    @Nullable
    private DownloadTask takeReusableTask() {
        // Eviction happens only when the running set is full. The loop returns on its first
        // element, so one task, the first in iteration order, is removed, unmapped and canceled.
        // It is returned only if its status is 2 after cancel.
        if (runningTasks.size() >= maxConcurrent) {
            for (DownloadTask task : runningTasks) {
                runningTasks.remove(task);
                tasksByUrl.remove(task.getUrl());
                task.cancel();

                return task.getStatus() == 2 ? task : null;
            }
        }
        return null;
    }

    private void removeFinishedTasks() {
        // Logs each running task's path and removes finished ones from both the set and the url
        // map, so a later createTask for that url builds a fresh task.
        for (DownloadTask task : runningTasks) {
            Logger.debug("FileDownloader", task.getUrl() + " is " + task.getPath());
            if (task.isFinished()) {
                runningTasks.remove(task);
                tasksByUrl.remove(task.getUrl());
                Logger.debug("FileDownloader", task.getUrl() + " removed ");
            }
        }
    }

    private void startNextTask() {
        // The running size is checked before polling, so a full pool leaves the waiting queue
        // untouched.
        if (runningTasks.size() < maxConcurrent) {
            DownloadTask task = waitingTasks.poll();
            if (task != null) {
                runningTasks.add(task);
                // The task itself is the Runnable run on the IO pool, and this method does not
                // wait for it.
                ThreadPoolUtils.ioExecutor.execute(task);
                Logger.debug("FileDownloader", task.getUrl() + " start ");
            }
        }
    }

    /**
     * Find a reusable task by its p2p parameters.
     */
    private DownloadTask findReusableTask(P2PParams p2PParams, DownloadTask task) {
        // 不存在任务
        if (task == null) {
            return null;
        }

        // 状态不为2时，仅在没有P2P参数时重用
        if (task.getStatus() != 2) {
            // A status other than 2 reuses the task only for a download without P2P parameters. At
            // status 2 the task is reused only when parameters are given and their fileId equals
            // the task's getErrorMessage() value, so null parameters at status 2 give null.
            return p2PParams != null ? null : task;
        } else {
            // 状态为2时，若P2P参数一样，则重用
            return p2PParams == null
                            || !TextUtils.equals(p2PParams.fileId, task.getErrorMessage()) ?
                    null : task;
        }
    }

}
