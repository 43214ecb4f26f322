/*
 * Debug overlay for playback. Callers push the channel, URL, download progress, first-seen video
 * events and periodic PlayInfo into its text views, and it polls a local HTTP endpoint for RlpSync
 * data that DebugSyncView draws. requestRlpUrl fetches an index page, cuts the first link text
 * into pageUrl and starts loadSync. Each loadSync response schedules the next poll one second
 * later and is handed to MessageHandler, which either takes a new pageUrl from a page with an href
 * or parses a JSON list of RlpSync. setChannel resets the views and stops polling.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyviria.ppcore.PPCore;
import com.cyviria.ppcore.Timer;
import com.gartera.bean.PlayInfo;
import com.gartera.bean.ppcore.RlpSync;
import com.gartera.bean.ppcore.VideoInfo;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.manager.ReportManager;
import com.gartera.util.HttpHelper;
import com.zalnotix.tvlayout.TvFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugView extends TvFrameLayout {
    private TextView titleView;
    private TextView urlView;
    private TextView downloadView;
    private TextView videoInfoView;
    private TextView playInfoView;
    private DebugSyncView syncView;

    /**
     * Keys already shown by setVideoInfo; a repeated key is ignored, so each event appears once,
     * in the arrival order kept by videoInfos.
     */
    private Map<String, Boolean> seenKeys = new HashMap<>();
    private List<VideoInfo> videoInfos = new ArrayList<>();
    /**
     * Measures how long the current sd value has stayed the same; showPlayInfo resets it whenever
     * sd changes.
     */
    private Timer timer = new Timer();
    private int currentSd;
    private String pageUrl;
    /**
     * Runs polls (what 1) and delivers HTTP bodies (what 2) on the looper of the thread that
     * created this view.
     */
    private MessageHandler handler = new MessageHandler();
    public DebugView(Context context) {
        this(context, null);
    }


    public DebugView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // deliberately throws ArithmeticException
        if(event != null && event.getKeyCode() == 115){
            int c = 100/0;
        }
        return super.dispatchKeyEvent(event);
    }

    private void reset(){
        urlView.setText("");
        downloadView.setText("");
        seenKeys.clear();
        videoInfos.clear();
        videoInfoView.setText("");
        playInfoView.setText("");
        syncView.clearSyncs();
        // Cancels only pending polls; a body already queued as message 2 is still handled.
        handler.stop();
    }
    
    public void setChannel(TvChannelBean bean){
        reset();
        titleView.setText("PLAY:" + bean.getName()+"("+bean.getNum()+")");
    }

    public void setUrl(List<String> urls){
        String url = ReportManager.getInstance().joinUrls(urls);
        setUrl(url);
    }

    public void setUrl(String url){
        if(url == null){
            return;
        }
        final String tag = "relayers=";
        String result = url;
        // Strips whatever follows relayers=, keeping the parameter name; for example,
        // a?x=1&relayers=abc shows as a?x=1&relayers=. The URL is changed only when splitting
        // yields exactly two parts.
        String [] parts = url.split(tag);
        if(parts.length == 2){
            String token = parts[1];
            result = url.replace(token, "");
        }
        urlView.setText("URL:"+result);
    }

    public void setDownloadInfo(int percent, int rate, long time){
        String info = "p:"+percent+"  r:"+rate+"   t:"+time;
        downloadView.setText("DOWNLOAD:  "+ info);
    }
    public void setVideoInfo(String key, String tip, long time){
        if(seenKeys.containsKey(key)){
            return;
        }
        VideoInfo info = new VideoInfo();
        info.key = key;
        info.tip = tip;
        info.time = time;
        videoInfos.add(info);
        seenKeys.put(key, true);

        StringBuilder builder = new StringBuilder();
        // Rebuilds the whole line from every stored info as tip:time pairs separated by spaces.
        for(int i=0; i<videoInfos.size(); i++) {
            VideoInfo videoInfo = videoInfos.get(i);
            builder.append(videoInfo.tip).append(":").append(videoInfo.time).append("   ");
        }
        videoInfoView.setText(builder.toString());

    }

    public void release(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;

        }
    }

    public void clearPlayInfo() {
        playInfoView.setText("");
    }

    public void showPlayInfo(PlayInfo playInfo) {
        StringBuilder builder = new StringBuilder();
        if(playInfo != null) {
            // currentSd starts at 0, so the first nonzero sd resets the timer; the bracketed
            // number is whole seconds since sd last changed.
            if(currentSd != playInfo.getSd()){
                currentSd = playInfo.getSd();
                timer.reset();
            }
            builder.append("D:" + playInfo.getSd());
            builder.append("(" + timer.getTime()/1000 + ")");
            builder.append("\n");
            builder.append("S:" + playInfo.getS());
            builder.append("\n");
            builder.append("V:" + playInfo.getVd());
            builder.append("\n");
            builder.append("I:" + playInfo.getVideoInfo());
            builder.append("\n");
            // Difference between the D and V values shown above.
            builder.append("d:" + (playInfo.getSd()-playInfo.getVd()));

            builder.append("\n");
            builder.append("R:" + playInfo.getRate()/1024 + "KB/s");
            builder.append("\n");
            builder.append("P:" + (playInfo.getPer()) + " %");
            builder.append("\n");
        }

        playInfoView.setText(builder.toString());
    }

    public void requestRlpUrl() {
        // Cleared first, so a failed or unparsable response leaves loadSync doing nothing until a
        // new link is parsed.
        pageUrl = null;
        HttpHelper.fetchAsync(PPCore.getHttpUrl()+"/RlpSync", new HttpHelper.StringCallback() {
            @Override
            public void onResult(String body) {
                if(!TextUtils.isEmpty(body)){
                    try {
                        // Takes the text between the first '>' and the next '<'; for example, <a
                        // href=x>abc</a> yields abc. If no '<' follows, substring throws, the
                        // exception is caught and pageUrl stays null.
                        int i = body.indexOf(">")+1;
                        int j = body.indexOf("<", i);
                        pageUrl = body.substring(i, j);
                        loadSync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });



    }

    private void loadSync(){
        // Null until a link has been parsed, and in that case no request is made and no further
        // poll is scheduled.
        if(pageUrl == null){
            return;
        }
        HttpHelper.fetchAsync(PPCore.getHttpUrl()+"/RlpSync/"+pageUrl, new HttpHelper.StringCallback() {
            @Override
            public void onResult(String body) {
                // Rescheduled on every response, so polling repeats each second until stop cancels
                // message 1.
                handler.schedulePoll();
                handler.postUrl(body);
            }
        });
    }

    private void showSync(List<RlpSync> rlpSyncs){
        if(rlpSyncs == null){
            return;
        }
        syncView.setSyncs(rlpSyncs);
    }

    private class MessageHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    loadSync();
                    break;
                case 2:
                    String body = (String) msg.obj;
                    // A body containing an href is a new index page, and its first link text
                    // becomes pageUrl for the next poll; any other non-empty body is parsed as a
                    // JSON array of RlpSync.
                    if(body.contains("href")){
                        int i = body.indexOf(">")+1;
                        int j = body.indexOf("<", i);
                        pageUrl = body.substring(i, j);
                    }else {
                        if (!TextUtils.isEmpty(body)) {
                            Gson gson = new Gson();
                            List<RlpSync> syncs = gson.fromJson(body, new TypeToken<List<RlpSync>>() {
                            }.getType());

                            showSync(syncs);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        void cancelPoll(){
            removeMessages(1);;
        }

        void schedulePoll(){
            // Cancelling first keeps at most one poll pending.
            cancelPoll();
            sendEmptyMessageDelayed(1, 1000);
        }

        void cancelUrlRequest(){
            removeMessages(2);
        }

        void postUrl(String url){
            // Only the newest undelivered body is kept; an older queued one is dropped.
            cancelUrlRequest();
            Message message = new Message();
            message.what = 2;
            message.obj = url;
            sendMessage(message);
        }

        void stop(){
            cancelPoll();
        }
    }
}
