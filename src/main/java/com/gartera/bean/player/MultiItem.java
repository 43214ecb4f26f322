/*
 * Serializable record for one media item: a number, a URL, an HD flag, an execution time and a
 * DownloadWrapper that the item owns. Observed progress values are appended to a list that the
 * constructor seeds with 0. updateCheckProgress copies the newest value into checkProgres, and
 * both getCheckPregress and getCurProgress return that value. Both progress methods do nothing
 * once release has cleared the downloader. getTime reads a Timer created with each item.
 */
package com.gartera.bean.player;

import com.cyviria.ppcore.Timer;
import com.gartera.download.DownloadWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiItem implements Serializable {

    String url;// 媒体文件地址
    int start;// 编号
    private DownloadWrapper downloader;
    List<Integer> progress; // 观测的播放进度
    /**
     * Stays 0 until updateCheckProgress runs while a downloader is present.
     */
    int checkProgres; // 当前最新的进度
    long executeTime; // 当前任务的执行时间
    boolean hd;

    Timer timer = new Timer();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public List<Integer> getProgress() {
        return progress;
    }

    public void setProgress(List<Integer> progress) {
        this.progress = progress;
    }

    public boolean isHd() {
        return hd;
    }

    public void setHd(boolean hd) {
        this.hd = hd;
    }

    public MultiItem(int start, String url
            , DownloadWrapper downloader, boolean hd, long executeTime) {
        this.start = start;
        this.url = url;
        this.downloader = downloader;
        this.hd = hd;
        this.executeTime = executeTime;
        // Seeding the list with 0 means an updateCheckProgress call made before any updateProgress
        // call gives 0 and never reads an empty list.
        progress = new ArrayList<>();
        progress.add(0);
    }

    public long getTime() {
        return timer.getTime();
    }

    public DownloadWrapper getDownloader() {
        return downloader;
    }

    public void setDownloader(DownloadWrapper downloader) {
        this.downloader = downloader;
    }

    public int getCheckPregress() {
        return checkProgres;
    }

    /**
     * The value is dropped when the downloader is null, as it is after release, or when
     * setProgress has put null in place of the list.
     */
    public void updateProgress(int value) {
        if (downloader != null && progress != null) {
            progress.add(value);
        }
    }

    /**
     * Releases the owned downloader only once, because clearing it turns repeat calls into no-ops.
     * After release, updateProgress and updateCheckProgress stop changing anything.
     */
    public void release() {
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
    }

    public int getCurProgress() {
        return checkProgres;
    }

    /**
     * Example: after updateProgress(30) and updateProgress(55), the list is [0, 30, 55] and
     * checkProgres becomes 55; earlier values stay in the list.
     */
    public void updateCheckProgress() {
        if (downloader != null && progress.size() > 0) {
            checkProgres = progress.get(progress.size() - 1);
        }
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }
}
