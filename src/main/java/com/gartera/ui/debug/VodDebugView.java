/*
 * A debug overlay for video playback that fills five text views with plain-text snapshots: device
 * and session details, the stream URL with its host masked, player timing, and downloader timing
 * and state. Device details are read once when the view is built. The other panels change only
 * when a caller passes in a URL, a VideoView or a VodDownloader, so the caller must keep calling
 * the setters to refresh them. Timing values appear twice, as raw milliseconds and as HH:mm:ss
 * from formatTime.
 */
package com.gartera.ui.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyviria.ppcore.PPCore;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.StringUtils;
import com.gartera.Session;
import com.gartera.download.VodDownloader;
import com.gartera.sdk.R;
import com.gartera.util2.DeviceInfo;
import com.zalnotix.tvlayout.TvFrameLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VodDebugView extends TvFrameLayout {
    private TextView deviceInfoView;
    private TextView urlView;
    private TextView videoInfoView;
    private TextView downloadInfoView;
    private TextView progressView;

    public VodDebugView(Context context) {
        super(context);
        init(context);
    }

    public VodDebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VodDebugView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the debug layout straight into this view, so the text views exist before bindViews
     * looks them up and before updateDeviceInfo writes to them.
     */
    public void init(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_debug, this);
        bindViews(layout);
        updateDeviceInfo();
    }

    private void bindViews(View layout) {
        deviceInfoView = (TextView) layout.findViewById(R.id.layout_debug_device_info);
        urlView = (TextView) layout.findViewById(R.id.layout_debug_url);
        videoInfoView = (TextView) layout.findViewById(R.id.layout_debug_video_info);
        downloadInfoView = (TextView) layout.findViewById(R.id.layout_debug_download_info);
        progressView = (TextView) layout.findViewById(R.id.layout_debug_progress);
    }

    /**
     * Gathers account, serial, version code, HTTP endpoint and IP into one multi-line string. It
     * runs only from init, so later changes to these values are not shown.
     */
    private void updateDeviceInfo() {
        StringBuffer sb_info = new StringBuffer();
        String account = Session.getInstance().getAccount();
        long sn = PPCore.getSN();
        int versionCode = DeviceInfo.getInstance().getVersionCode();
        String httpUrl = PPCore.getHttpUrl();
        String ip = NetInfoUtils.getIpAddress();
        sb_info.append("Account：")
                .append(account)
                .append("\n")
                .append("SN：")
                .append(sn)
                .append("\n")
                .append("Version：")
                .append(versionCode)
                .append("\n")
                .append("Port：")
                .append(httpUrl)
                .append("\n")
                .append("IP：")
                .append(ip)
                .append("\n");
        deviceInfoView.setText(sb_info.toString());
    }

    public void setUrl(String url, int model) {
        String replaceUrl = url;
        if (!StringUtils.isEmpty(url)) {
            Pattern compile = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
            Matcher matcher = compile.matcher(url);
            if (matcher.find()) {
                String ip = matcher.group();
                replaceUrl = url.replace(ip, "HOST");
            }
        }
        StringBuffer sb_url = new StringBuffer();
        sb_url.append("URL:")
                .append(replaceUrl)
                .append("\n")
                .append("Model:")
                .append(model);
        urlView.setText(sb_url.toString());
    }

    /**
     * Takes one snapshot of the player: VD is the duration, VC the current position and VF their
     * difference, the time left. For a 60000 ms clip at 15000 ms, VF shows 45000.
     */
    public void setPlayer(VideoView video) {
        int vd = video.getDuration();
        int vc = video.getCurrentPosition();
        int vf = vd - vc;
        String vdString = formatTime(vd);
        String vcString = formatTime(vc);
        StringBuffer sb_videoInfo = new StringBuffer();
        sb_videoInfo.append("VD：")
                .append(vd)
                .append("\t")
                .append(vdString)
                .append("\n")
                .append("VC：")
                .append(vc)
                .append("\t")
                .append(vcString)
                .append("\n")
                .append("VF：")
                .append(vf)
                .append("\n");
        videoInfoView.setText(sb_videoInfo.toString());
    }

    /**
     * Fills two panels from one downloader. The first mirrors setPlayer with duration, progress
     * and their difference. The second shows status, rate, seek position and time, with seek and
     * time also formatted.
     */
    public void setDownload(VodDownloader downloader) {
        int dd = downloader.getDuration();
        int dc = downloader.getProgress();
        int df = dd - dc;
        String ddString = formatTime(dd);
        String dcString = formatTime(dc);
        StringBuffer sb_downloadInfo = new StringBuffer();
        sb_downloadInfo.append("DD：")
                .append(dd)
                .append("\t")
                .append(ddString)
                .append("\n")
                .append("DC：")
                .append(dc)
                .append("\t")
                .append(dcString)
                .append("\n")
                .append("DF：")
                .append(df)
                .append("\n");
        downloadInfoView.setText(sb_downloadInfo.toString());

        int seek = downloader.getSeek();
        long time = downloader.getTime();
        String status = String.valueOf(downloader.getStatus());
        int rate = downloader.getRate();
        String seekString = formatTime(seek);
        String timeString = formatTime(time);

        StringBuffer sb_progress = new StringBuffer();
        sb_progress.append("Status：")
                .append(status)
                .append("\n")
                .append("Rate：")
                .append(rate)
                .append("\n")
                .append("Seek：")
                .append(seek)
                .append("\t")
                .append(seekString)
                .append("\n")
                .append("Time：")
                .append(time)
                .append("\t")
                .append(timeString)
                .append("\n");
        progressView.setText(sb_progress.toString());
    }

    /**
     * Turns milliseconds into zero-padded HH:mm:ss. For 3725000 ms, hours are 3725000 / 3600000 =
     * 1, minutes are (3725000 % 3600000) / 60000 = 2 and seconds are (125000 % 60000) / 1000 = 5,
     * giving 01:02:05. The hours field is taken modulo one day, so 25 hours shows as 01. Padding
     * only adds a zero to fields of one character.
     */
    private String formatTime(long time) {
        String hours = String.valueOf(time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
        hours = hours.length() == 1 ? "0" + hours : hours;
        String minute = String.valueOf(time % (1000 * 60 * 60) / (1000 * 60));
        minute = minute.length() == 1 ? "0" + minute : minute;
        String seconds = String.valueOf(time % (1000 * 60) / 1000);
        seconds = seconds.length() == 1 ? "0" + seconds : seconds;
        return hours + ":" + minute + ":" + seconds;
    }
}
