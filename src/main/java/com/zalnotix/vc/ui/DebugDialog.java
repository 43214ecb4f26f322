/*
 * A full-screen debug dialog for video playback that shows timing, buffering and position figures,
 * each listed segment with its CDN and UDP sources, and a grid of received packets for the current
 * page. Player code pushes values in through the public setters and the download event methods,
 * which only store data; nothing is drawn until a refresh. After onCreateView builds the views, a
 * HandlerTimer task posts MSG_UPDATE_GLOBAL to DialogHandler, which redraws the global lines and
 * rebuilds the segment list while the dialog is visible. packetInfoUpdate keeps the grid arrays
 * and pushes copies of them to the SurfaceCheckBox at once. getGlobalMsg and getMomentItemList
 * turn the same state into text for reporting.
 */
package com.zalnotix.vc.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotix.loader.bean.Authority;
import com.zalnotix.loader.bean.PageBitmap;
import com.zalnotix.vc.R;
import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.bean.TsItem;
import com.zalnotix.vc.bean.report.MomentItem;
import com.zalnotix.vc.bean.ui.UIIpInfo;
import com.zalnotix.vc.bean.ui.UITsInfo;
import com.zalnotix.vc.util.HandlerTimer;
import com.zalnotix.vc.util.UdpReporter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DebugDialog extends DialogFragment {
    /**
     * Source colours for the packet grid, picked by index modulo 4; index 5 picks BLUE.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.BLACK};
    private static final int MSG_UPDATE_GLOBAL = 0x2000;
    private static final int MSG_UPDATE_TS = 0x2001;
    private static final int MSG_UPDATE_BOX = 0x2002;

    private static final long UPDATE_TS_INFO_INTERVAL = 250;
    private DialogHandler mHandler;
    private View mParentView;
    private TextView mErrorView;
    private TextView mConfigView;
    private LinearLayout mContainer;
    private TextView mBeginPlayView;
    private TextView mStageMsgView;
    private TextView mPlayMsgView;
    private TextView mPlayMsg2View;
    private TextView mBufferMsgView;
    private TextView mBufferedMsgView;
    private TextView mPositionMsgView;
    private SurfaceCheckBox mCheckbox;

    private String mErrorMsg;
    private String mConfigMsg;
    private long mBeginPlayDuration = 0;
    private String mStageMsg;
    private long mPlayDuration;
    private long mRunPlayDuration;
    private long mBufferDuration;
    private int mBufferCount;
    private long mCurrentPosition;
    private long mBufferedDuration;

    private HandlerTimer mTimer;

    private List<UITsInfo> mTsList = new ArrayList<>();

    private String mBoxTsName;
    private int mBoxStart;
    /**
     * Grid state for the page shown: per-cell colours, whether each cell has been received since
     * the last reset, and the cell count.
     */
    private int[] mColors;
    private boolean[] mBits;
    private int mCheckoutBoxSize;

    /**
     * Clears playback statistics, segments and grid data; the error and config messages and the
     * current grid segment name and page start are kept.
     */
    public void stop() {
        mTsList.clear();
        mBeginPlayDuration = 0;
        mStageMsg = null;
        mPlayDuration = 0;
        mRunPlayDuration = 0;
        mBufferDuration = 0;
        mBufferCount = 0;
        mCurrentPosition = 0;
        mBufferedDuration = 0;
        mCheckoutBoxSize = 0;
        mColors = null;
        mBits = null;
    }

    public void release() {
        stop();
        mConfigMsg = null;
    }

    private void closeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mContainer.removeAllViews();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        setErrorMsg("");
        closeTimer();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before loadData, which starts the timer whose task posts to this handler.
        mHandler = new DialogHandler(this);

        mParentView = inflater.inflate(R.layout.dialog_play, container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Fetched again on each view creation, replacing any value set through setConfigMsg
        // before.
        mConfigMsg = VcContext.INSTANCE.getConfigStr();

        initView();
        loadData();
        return mParentView;
    }

    private void initView() {
        mErrorView = (TextView) mParentView.findViewById(R.id.tv_error);
        mConfigView = (TextView) mParentView.findViewById(R.id.config_msg);
        mContainer = (LinearLayout) mParentView.findViewById(R.id.container);
        mBeginPlayView = (TextView) mParentView.findViewById(R.id.begin_play);
        mStageMsgView = (TextView) mParentView.findViewById(R.id.stage_msg);
        mPlayMsgView = (TextView) mParentView.findViewById(R.id.play_msg);
        mPlayMsg2View = (TextView) mParentView.findViewById(R.id.play_msg2);
        mBufferMsgView = (TextView) mParentView.findViewById(R.id.buffer_msg);
        mBufferedMsgView = (TextView) mParentView.findViewById(R.id.buffered_msg);
        mPositionMsgView = (TextView) mParentView.findViewById(R.id.position_msg);
        mCheckbox = (SurfaceCheckBox) mParentView.findViewById(R.id.check_box);
    }

    /**
     * Draws the current state once at once, then replaces any older timer so only one task posts
     * refreshes.
     */
    private void loadData() {
        updateGlobalView();
        updateIpInfo();
        checkBox();

        closeTimer();
        mTimer = new HandlerTimer();
        mTimer.schedule(new Runnable() {
            @Override
            public void run() {
                // Skips the post while hidden; handleMessage checks visibility again when the
                // message is handled.
                if (!isVisible()) {
                    return;
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_GLOBAL);
                }
            }
        }, UPDATE_TS_INFO_INTERVAL, 0, -1);
    }

    private void updateGlobalView() {
        mErrorView.setText(mErrorMsg);
        mConfigView.setText(mConfigMsg);
        mBeginPlayView.setText("起播耗时: " + mBeginPlayDuration + "ms");
        // The stage line is hidden entirely until setStageMsg has produced text.
        if (TextUtils.isEmpty(mStageMsg)) {
            mStageMsgView.setVisibility(View.GONE);
        } else {
            mStageMsgView.setVisibility(View.VISIBLE);
            mStageMsgView.setText(mStageMsg);
        }
        mPlayMsgView.setText("播放时长：" + mPlayDuration + "ms");
        mPlayMsg2View.setText("持续播放时长: " + mRunPlayDuration + "ms");
        mBufferMsgView.setText("缓冲次数: " + mBufferCount + "次, 缓冲时长: " + mBufferDuration + "ms");
        mBufferedMsgView.setText("提前下载: " + mBufferedDuration + "ms");
        mPositionMsgView.setText("当前播放进度: " + mCurrentPosition + "ms");
    }

    /**
     * Rebuilds every segment and source view from scratch on each refresh; with no segments or
     * while hidden it returns early and leaves the views already shown.
     */
    private void updateIpInfo() {
        final List<UITsInfo> tsList = mTsList;
        if (tsList.isEmpty()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        mContainer.removeAllViews();
        for (int i = 0; i < tsList.size(); i++) {
            UITsInfo tsInfo = tsList.get(i);
            if (tsInfo != null) {
                addTsItem(tsInfo);
            }
        }
    }

    /**
     * Inflates a segment block, fills its text, then adds one host row per non-null source into
     * the block's own inner container before attaching it to the outer list.
     */
    private void addTsItem(UITsInfo uiTsInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_ts, mContainer, false);
        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.container);
        updateTsItem(itemView, uiTsInfo);

        final List<UIIpInfo> list = uiTsInfo.hostList;
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                UIIpInfo ipInfo = list.get(i);
                if (ipInfo != null) {
                    createIpItem(container, ipInfo);
                }
            }
        }
        // Tags the view with the segment id, linking it to its UITsInfo entry.
        itemView.setTag(uiTsInfo.fileId);

        mContainer.addView(itemView);
    }

    private void createIpItem(LinearLayout container, UIIpInfo ipInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_host, container, false);
        updateHostItem(itemView, ipInfo);
        container.addView(itemView);
    }

    private void updateHostItem(View itemView, UIIpInfo ipInfo) {
        TextView hostNameView = (TextView) itemView.findViewById(R.id.host_name);
        TextView hostRateView = (TextView) itemView.findViewById(R.id.host_rate);
        TextView hostDownloadedView = (TextView) itemView.findViewById(R.id.host_downloaded);
        TextView hostStateView = (TextView) itemView.findViewById(R.id.host_state);

        // A CDN source shows only its URL line; a UDP source shows host, rate, downloaded amount
        // and state.
        if (TextUtils.isEmpty(ipInfo.url)) {
            hostRateView.setVisibility(View.VISIBLE);
            hostDownloadedView.setVisibility(View.VISIBLE);
            hostStateView.setVisibility(View.VISIBLE);

            hostNameView.setText(ipInfo.getHost());
            hostRateView.setText(ipInfo.getRate());
            hostDownloadedView.setText(ipInfo.getFlow());
            hostStateView.setText(ipInfo.getState());
        } else {
            hostNameView.setText(ipInfo.getUrl());
            hostRateView.setVisibility(View.GONE);
            hostDownloadedView.setVisibility(View.GONE);
            hostStateView.setVisibility(View.GONE);
        }
    }

    private void updateTsItem(View tsItemView, UITsInfo uiTsInfo) {
        TextView tsNameView = (TextView) tsItemView.findViewById(R.id.ts_name);
        TextView tsSizeView = (TextView) tsItemView.findViewById(R.id.ts_size);
        TextView tsDownloadedView = (TextView) tsItemView.findViewById(R.id.ts_downloaded);
        TextView tsDurationView = (TextView) tsItemView.findViewById(R.id.ts_download_duration);

        tsNameView.setText(uiTsInfo.getTsName());
        tsSizeView.setText(uiTsInfo.getTsSize());
        tsDownloadedView.setText(uiTsInfo.getDegree());
        // getConsumingTime may set the segment's start tick if it was still zero, so drawing
        // starts its clock.
        tsDurationView.setText(uiTsInfo.getConsumingTime());
    }

    /**
     * Pushes the grid to the view only when a size, both arrays and the view exist; the arrays are
     * cloned so later in-place edits in packetInfoUpdate reach the view only through another call
     * here.
     */
    private void checkBox() {
        final int cellCount = mCheckoutBoxSize;
        final boolean[] bits = mBits;
        final int[] colors = mColors;
        if (cellCount <= 0
                || bits == null
                || colors == null
                || mCheckbox == null) {
            return;
        }

        mCheckbox.setCells(cellCount, bits.clone(), colors.clone());
    }

    public void setErrorMsg(String msg) {
        mErrorMsg = msg;
    }

    public void setConfigMsg(String msg) {
        mConfigMsg = msg;
    }

    /**
     * Stores the startup time for display and also reports it at once through UdpReporter.
     */
    public void beginPlaySuccess(long duration) {
        mBeginPlayDuration = duration;

        UdpReporter.reportStartDuration(duration);
    }

    /**
     * Builds the stage line; a zero stage1 reads as not started, a zero stage2 shows stageMsg
     * alone. Example: stage1 0, stage2 120, stageMsg "ok" gives "阶段一: 未开始,  阶段二: 耗时 120ms, ok".
     */
    public void setStageMsg(long stage1, long stage2, String stageMsg) {
        StringBuilder builder = new StringBuilder();
        builder.append("阶段一: ");
        if (stage1 == 0) {
            builder.append("未开始");
        } else {
            builder.append("耗时 ").append(stage1).append("ms, ");
        }
        builder.append(",  阶段二: ");
        if (stage2 == 0) {
            builder.append(stageMsg);
        } else {
            builder.append("耗时 ").append(stage2).append("ms, ").append(stageMsg);
        }
        mStageMsg = builder.toString();
    }

    public void setTotalPlayDuration(long duration) {
        mPlayDuration = duration;
    }

    public void setRunPlayDuration(long runPlayDuration) {
        mRunPlayDuration = runPlayDuration;
    }

    public void setBufferCount(int count) {
        mBufferCount = count;
    }

    public void setBufferDuration(long duration) {
        mBufferDuration = duration;
    }

    public void setBufferedDuration(long bufferedDuration) {
        mBufferedDuration = bufferedDuration;
    }

    public void setCurrentPosition(long position) {
        mCurrentPosition = position;
    }

    /**
     * Searches a copy of the segment list and returns the first entry with a matching fileId, or
     * null.
     */
    private UITsInfo findTs(String fileId) {
        final List<UITsInfo> list = new ArrayList<>(mTsList);
        for (int i = 0; i < list.size(); i++) {
            UITsInfo item = list.get(i);
            if (item == null) {
                continue;
            }
            if (item.fileId.equals(fileId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the segment list with the given order, reusing any existing entry with the same
     * fileId so its progress and sources carry over; entries not named in the new list are
     * dropped. A null or empty list leaves the old list in place.
     */
    public void startDownload(List<TsItem> tsList) {
        if (tsList == null || tsList.isEmpty()) {
            return;
        }
        final List<UITsInfo> list = new ArrayList<>();
        for (int i = 0; i < tsList.size(); i++) {
            TsItem tsItem = tsList.get(i);
            if (tsItem == null) {
                continue;
            }
            UITsInfo tsInfo = findTs(tsItem.fileId);
            if (tsInfo == null) {
                tsInfo = new UITsInfo();
                tsInfo.fileId = tsItem.fileId;
                tsInfo.fileLength = tsItem.fileSize;
                tsInfo.tsDuration = tsItem.duration;
            }
            list.add(tsInfo);
        }
        // The list is swapped as a whole rather than edited, so findTs and the refresh loop hold
        // either the old or the new list.
        mTsList = list;
    }

            /*-------------------CDN 部分-----------------*/

    public void cdnStart(String fileId, String uri) {
        // Events for segments not in the list are ignored; each start restarts the segment's
        // clock, and the trimmed URI is the key, so repeated starts on one URL add one source.
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        tsInfo.startDownloadTick = SystemClock.elapsedRealtime();
        UIIpInfo ipInfo = tsInfo.getIpInfoByUrl(uri.trim());
        if (ipInfo == null) {
            ipInfo = new UIIpInfo();
            ipInfo.url = uri.trim();
            tsInfo.addHost(ipInfo);
        }
    }

    public void cdnUpdate(String fileId, long length) {
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        // Sets the total bytes received so far, not an increment.
        tsInfo.downloadSize = length;
    }

        /*-------------------UDP部分-----------------*/

    public void udpStart(String fileId, Authority auth, String stateStr) {
        // Finds or creates the UDP source by IP only; the port is recorded only when the source is
        // first created.
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        tsInfo.startDownloadTick = SystemClock.elapsedRealtime();
        UIIpInfo ipInfo = tsInfo.getIpInfoByIp(auth.mIp);
        if (ipInfo == null) {
            ipInfo = new UIIpInfo();
            ipInfo.ip = auth.mIp;
            ipInfo.port = auth.mPort;
            tsInfo.addHost(ipInfo);
        }
        ipInfo.state = stateStr;
    }

    /**
     * Like udpStart but also stores the range; a range end above zero makes the state line show
     * it.
     */
    public void udpData(String fileId, Authority auth, String stateStr, int start, int end) {
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        UIIpInfo ipInfo = tsInfo.getIpInfoByIp(auth.mIp);
        if (ipInfo == null) {
            ipInfo = new UIIpInfo();
            ipInfo.ip = auth.mIp;
            ipInfo.port = auth.mPort;
            tsInfo.addHost(ipInfo);
        }
        ipInfo.state = stateStr;
        ipInfo.start = start;
        ipInfo.end = end;
    }

    public void udpUpdate(String fileId, Authority auth, int downloadLength, long rate, long validRate) {
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        // The segment's downloaded size follows the latest UDP update, whichever source sent it.
        tsInfo.downloadSize = downloadLength;
        UIIpInfo ipInfo = tsInfo.getIpInfoByIp(auth.mIp);
        if (ipInfo == null) {
            ipInfo = new UIIpInfo();
            ipInfo.ip = auth.mIp;
            ipInfo.port = auth.mPort;
            tsInfo.addHost(ipInfo);
        }
        // Flow comes from the Authority's own byte total, while both rates are passed in by the
        // caller.
        ipInfo.totalFlow = auth.getTotalByteSize();
        ipInfo.realRate = rate;
        ipInfo.validRate = validRate;
    }

    public void packetInfoUpdate(int index, String fileId, int start, PageBitmap page) {
        // Offset of the packet within the page; start 130 with page start 128 gives cell 2, and a
        // packet before the page start is ignored.
        int i = start - page.mStart;
        if (i < 0) {
            return;
        }
        int color = COLORS[index % COLORS.length];

        // For the same segment, a page with a higher start resets the grid, the same page marks
        // one cell, and an older page is ignored; a different segment switches the grid to it.
        if (fileId.equals(mBoxTsName)) {
            if (page.mStart > mBoxStart) {
                mBoxStart = page.mStart;
                resetCheckboxSize(page, color);
            } else if (page.mStart == mBoxStart) {
                final boolean[] bits = mBits;
                final int[] colors = mColors;
                if (bits != null && colors != null && i < bits.length && i < colors.length) {
                    // A cell already marked turns yellow to flag a repeat delivery; otherwise it
                    // takes the source's colour.
                    colors[i] = bits[i] ? Color.YELLOW : color;
                    bits[i] = true;
                }

                mBits = bits;
                mColors = colors;
            }
        } else {
            mBoxTsName = fileId;
            mBoxStart = page.mStart;
            resetCheckboxSize(page, color);
        }
        checkBox();
    }

    /**
     * Sizes the grid from the page and colours cells already set in the page with the source
     * colour, others gray; the bits array starts all false, so only cells marked later through
     * packetInfoUpdate count as received for the repeat check.
     */
    private void resetCheckboxSize(PageBitmap page, int color) {
        int cellCount = page.getLength();
        boolean[] bits = new boolean[cellCount];
        int[] colors = new int[cellCount];
        for (int index = 0; index < cellCount; index++) {
            if (page.isSet(page.mStart + index)) {
                colors[index] = color;
            } else {
                colors[index] = Color.GRAY;
            }
        }
        mCheckoutBoxSize = cellCount;
        mBits = bits;
        mColors = colors;
    }

    /**
     * Joins the global figures into one multi-line string; a null stage or config message appears
     * as the text null through string concatenation.
     */
    public String getGlobalMsg() {
        String msg1 = "起播耗时: " + mBeginPlayDuration + "ms";
        String msg2 = "播放时长：" + mPlayDuration + "ms, 持续播放时长: " + mRunPlayDuration + "ms";
        String msg3 = "缓冲次数: " + mBufferCount + "次, 缓冲时长: " + mBufferDuration + "ms";
        String msg4 = "提前下载: " + mBufferedDuration + "ms";
        String msg5 = "当前播放进度: " + mCurrentPosition + "ms";
        return msg1
                + "\n" + mStageMsg
                + "\n" + msg2
                + "\n" + msg3
                + "\n" + msg4
                + "\n" + msg5
                + "\n" + mConfigMsg;
    }

    /**
     * Builds one report item per non-null segment, holding its id, its segment text and one text
     * block per source.
     */
    public List<MomentItem> getMomentItemList() {
        final List<MomentItem> list = new ArrayList<>();
        for (int i = 0; i < mTsList.size(); i++) {
            UITsInfo tsInfo = mTsList.get(i);
            if (tsInfo == null) {
                continue;
            }
            MomentItem item = new MomentItem();
            item.ts = tsInfo.fileId;
            item.tsMsg = tsInfo.getReport();
            item.hostMsgList = tsInfo.getHostReport();
            list.add(item);
        }
        return list;
    }

    private static class DialogHandler extends Handler {
        /**
         * A soft reference lets the dialog be reclaimed while messages are still queued;
         * handleMessage then drops them.
         */
        private SoftReference<DebugDialog> dialogRef;

        DialogHandler(DebugDialog dialog) {
            dialogRef = new SoftReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugDialog dialog = dialogRef.get();
            if (dialog == null || !dialog.isVisible()) {
                return;
            }
            dialog.handMessage(msg);
        }
    }

    /**
     * Only MSG_UPDATE_GLOBAL does anything; it redraws the global lines and rebuilds the segment
     * list together.
     */
    private void handMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_GLOBAL:
                updateGlobalView();
                updateIpInfo();
                break;

            default:
                break;
        }
    }

}
