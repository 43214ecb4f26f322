/*
 * Collects playback timings and per-segment download progress from callers and shows them in a
 * full-screen debug dialog. The setter and event methods (startDownload, cdnStart, udpStart,
 * udpUpdate and the others) mostly just write fields and the entries of mTsList. The views are
 * filled from that state once when onCreateView runs loadData, and again on each tick of a
 * HandlerTimer, which posts MSG_UPDATE_GLOBAL to DialogHandler. The packet grid is the exception:
 * packetInfoUpdate pushes it straight to mCheckbox. getGlobalMsg and getMomentItemList expose the
 * same state as text and report items, and stop and release reset it between sessions.
 */
package com.zalnotix.vd.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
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
import com.zalnotix.vd.R;
import com.zalnotix.vd.VcContext;
import com.zalnotix.vd.bean.TsItem;
import com.zalnotix.vd.bean.report.MomentItem;
import com.zalnotix.vd.bean.ui.UIIpInfo;
import com.zalnotix.vd.bean.ui.UITsInfo;
import com.zalnotix.vd.util.UdpReporter;
import com.zalnotix.vd.util.HandlerTimer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 调试状态UI
 */

public class DebugDialog extends DialogFragment {
    /**
     * Delay passed to the HandlerTimer that drives the periodic refresh in loadData.
     */
    private static final long UPDATE_TS_INFO_INTERVAL = 250;
    private static final int MSG_UPDATE_GLOBAL = 0x2000;
    /**
     * Only MSG_UPDATE_GLOBAL is acted on in handMessage; this code never sends the other two
     * message codes.
     */
    private static final int MSG_UPDATE_TS = MSG_UPDATE_GLOBAL + 1;
    private static final int MSG_UPDATE_BOX = MSG_UPDATE_TS + 1;
    /**
     * Four colors to match packetId % 4 in packetInfoUpdate, so that packet ids 0 to 3 each get
     * their own color and the pattern repeats after that; for example, packetId 6 gives index 2,
     * which is green.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.BLACK};
    /**
     * Per-segment display state, kept in the order of the last startDownload call and looked up by
     * fileId through findTs.
     */
    private List<UITsInfo> mTsList = new ArrayList<>();
    private TextView mErrorView;
    private TextView mConfigView;
    private LinearLayout mContainer;
    private View mParentView;
    private String mErrorMsg, mConfigMsg;
    private TextView mBeginPlayView, mStageMsgView, mPlayMsgView, mPlayMsg2View, mBufferMsgView, mBufferedMsgView, mPositionMsgView;
    private long mBeginPlayDuration = 0;
    private long mPlayDuration, mRunPlayDuration, mBufferDuration, mCurrentPosition, mBufferedDuration;
    private int mBufferCount;
    private String mStageMsg;
    private CheckBox mCheckbox;
    /**
     * Packet grid state for the segment named by mBoxTsName: one flag per slot, set when a packet
     * for that slot arrives in the current window starting at mBoxStart. mColors holds one color
     * per slot, and mCheckoutBoxSize is the slot count.
     */
    private boolean[] mBits;
    private int mBoxStart;
    private int mCheckoutBoxSize;
    private int[] mColors;
    private String mBoxTsName;
    private HandlerTimer mTimer;
    /**
     * Set to null in onDismiss; the timer callback checks for null so that no message is posted
     * after dismissal.
     */
    private DialogHandler mHandler;

    /**
     * Clears the per-session counters, segment list and packet grid so that the next playback
     * starts from zero. The error and config messages are kept, and so are mBoxTsName and
     * mBoxStart, so a later packet for the same segment name is compared against the old window
     * start.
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

    /**
     * Like stop, but also drops the config text; that text is reloaded from VcContext the next
     * time the view is created.
     */
    public void release() {
        stop();
        mConfigMsg = null;
    }

    /**
     * Stops any running timer and forgets it, so that a later loadData never leaves two timers
     * posting refreshes.
     */
    private void closeTimer() {
        if (mTimer != null) {
            mTimer.stop();
        }
        mTimer = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removes the segment rows; updateIpInfo rebuilds them from mTsList when the dialog is
        // shown again.
        mContainer.removeAllViews();
        // Clears pending refresh messages before the handler is dropped, so that none of them runs
        // against the dismissed views.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        closeTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new handler is created for each view; onDismiss nulls it, and the timer's null check
        // depends on this assignment happening before loadData starts the timer.
        mHandler = new DialogHandler(this);
        mParentView = inflater.inflate(R.layout.debug_dialog_play, container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Overwrites any value given earlier through setConfigMsg with the current config string.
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
        mCheckbox = (CheckBox) mParentView.findViewById(R.id.check_box);
    }

    /**
     * Fills every view once from the current state, then starts the periodic refresh. The timer
     * callback only posts while the fragment is visible and the handler exists, and the handler
     * checks visibility again before it updates anything.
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
                if (isVisible() && mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_GLOBAL);
                }
            }
        }, UPDATE_TS_INFO_INTERVAL, 0, -1);
    }

    /**
     * Writes every stored metric into its labelled view. Values that were never set show as zero.
     */
    private void updateGlobalView() {
        mErrorView.setText(mErrorMsg);
        mConfigView.setText(mConfigMsg);
        mBeginPlayView.setText("起播耗时: " + mBeginPlayDuration + "ms");
        // The stage line is hidden until setStageMsg has produced text, and hidden again after
        // stop clears it.
        if (TextUtils.isEmpty(mStageMsg)) {
            mStageMsgView.setVisibility(View.GONE);
        } else {
            mStageMsgView.setVisibility(View.VISIBLE);
            mStageMsgView.setText(mStageMsg);
        }
        mPlayMsgView.setText("播放时长：" + mPlayDuration + "ms");
        mPlayMsg2View.setText("持续播放时长: " + mRunPlayDuration + "ms");
        String bufferMsg = "缓冲次数: " + mBufferCount + "次, 缓冲时长: " + mBufferDuration + "ms";
        mBufferMsgView.setText(bufferMsg);
        mBufferedMsgView.setText("提前下载: " + mBufferedDuration + "ms");
        mPositionMsgView.setText("当前播放进度: " + mCurrentPosition +"ms");
    }

    /**
     * Rebuilds every segment row from scratch on each refresh tick instead of updating rows in
     * place. The early return means an empty list leaves the container as it is.
     */
    private void updateIpInfo() {
        if (mTsList.isEmpty() || !isVisible()) {
            return;
        }
        mContainer.removeAllViews();
        for (int i = 0; i < mTsList.size(); i++) {
            UITsInfo tsInfo = mTsList.get(i);
            if (tsInfo == null) {
                continue;
            }
            addTsItem(tsInfo);
        }

    }

    /**
     * Inflates one segment row, fills in its summary, and adds one child row for each non-null
     * host. The row is tagged with the segment's fileId.
     */
    private void addTsItem(UITsInfo tsInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View tsView = inflater.inflate(R.layout.item_ts, mContainer, false);
        LinearLayout container = (LinearLayout) tsView.findViewById(R.id.container);
        updateTsItem(tsView, tsInfo);
        List<UIIpInfo> ipInfoList = tsInfo.hostList;
        if (!ipInfoList.isEmpty()) {
            for (int i = 0; i < ipInfoList.size(); i++) {
                UIIpInfo ipInfo = ipInfoList.get(i);
                if (ipInfo == null) {
                    continue;
                }
                createIpItem(container, ipInfo);
            }
        }
        tsView.setTag(tsInfo.fileId);
        mContainer.addView(tsView);
    }

    /**
     * Does nothing once the fragment is detached from its activity, which can happen between a
     * refresh being posted and being handled.
     */
    private void createIpItem(LinearLayout container, UIIpInfo ipInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View ipView = inflater.inflate(R.layout.item_host, container, false);
        updateHostItem(ipView, ipInfo);
        container.addView(ipView);
    }

    /**
     * A host with no url is treated as a UDP peer, added by the udp methods, and shows host, rate,
     * flow and state. A host with a url comes from cdnStart and shows only that url, with the
     * other fields hidden.
     */
    private void updateHostItem(View root, UIIpInfo uiIpInfo) {
        TextView nameView = (TextView) root.findViewById(R.id.host_name),
                mRateView = (TextView) root.findViewById(R.id.host_rate),
                mDownloadedView = (TextView) root.findViewById(R.id.host_downloaded),
                mHostStateView = (TextView) root.findViewById(R.id.host_state);

        if (TextUtils.isEmpty(uiIpInfo.url)) {
            mRateView.setVisibility(View.VISIBLE);
            mDownloadedView.setVisibility(View.VISIBLE);
            mHostStateView.setVisibility(View.VISIBLE);
            nameView.setText(uiIpInfo.getHost());
            mRateView.setText(uiIpInfo.getRate());
            mDownloadedView.setText(uiIpInfo.getFlow());
            mHostStateView.setText(uiIpInfo.getState());
        } else {
            nameView.setText(uiIpInfo.getUrl());
            mRateView.setVisibility(View.GONE);
            mDownloadedView.setVisibility(View.GONE);
            mHostStateView.setVisibility(View.GONE);
        }
    }

    private void updateTsItem(View rootView, UITsInfo uiTsInfo) {
        TextView mNameView = (TextView) rootView.findViewById(R.id.ts_name),
                mSIZEView = (TextView) rootView.findViewById(R.id.ts_size),
                mDegreeView = (TextView) rootView.findViewById(R.id.ts_downloaded),
                mTimeView = (TextView) rootView.findViewById(R.id.ts_download_duration);
        mNameView.setText(uiTsInfo.getTsName());
        mSIZEView.setText(uiTsInfo.getTsSize());
        mDegreeView.setText(uiTsInfo.getDegree());
        mTimeView.setText(uiTsInfo.getConsumingTime());
    }

    /**
     * Reads each field once into a local before the checks. It hands copies of the arrays to the
     * widget, so later marking in packetInfoUpdate cannot change data the widget already holds.
     * Nothing is pushed until a grid has been sized by resetCheckboxSize.
     */
    private void checkBox() {
        int boxSize = mCheckoutBoxSize;
        boolean[] bitField = mBits;
        int[] colors = mColors;
        if (boxSize > 0 && bitField != null && colors != null) {
            if (mCheckbox != null) {
                mCheckbox.setData(boxSize, bitField.clone(), colors.clone());
            }

        }
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public void setConfigMsg(String configMsg) {
        mConfigMsg = configMsg;
    }

    /**
     * Stores the startup time for display and also reports it through UdpReporter right away.
     */
    public void beginPlaySuccess(long consumingTime) {
        mBeginPlayDuration = consumingTime;
        UdpReporter.reportStartDuration(consumingTime);
    }

    /**
     * Builds the stage line. A stage-one duration of zero shows the not-started text. A stage-two
     * duration of zero shows only the from label; otherwise the duration comes first and the from
     * label follows it.
     */
    public void setStageMsg(long stage1Duration, long stage2Duration, String from) {
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("阶段一: ");
        if (stage1Duration == 0) {
            msgBuilder.append("未开始");
        } else {
            msgBuilder.append("耗时 ").append(stage1Duration).append("ms, ");
        }
        msgBuilder.append(",  阶段二: ");
        if (stage2Duration == 0) {
            msgBuilder.append(from);
        } else {
            msgBuilder.append("耗时 ").append(stage2Duration).append("ms, ")
                    .append(from);
        }
        mStageMsg = msgBuilder.toString();
    }

    public void setTotalPlayDuration(long duration) {
        mPlayDuration = duration;
    }

    public void setRunPlayDuration(long duration) {
        mRunPlayDuration = duration;
    }

    public void setBufferCount(int bufferCount) {
        mBufferCount = bufferCount;
    }

    public void setBufferDuration(long bufferDuration) {
        mBufferDuration = bufferDuration;
    }

    public void setBufferedDuration(long bufferedDuration) {
        mBufferedDuration = bufferedDuration;
    }

    public void setCurrentPosition(long currentPosition) {
        mCurrentPosition = currentPosition;
    }

    /**
     * Returns the first entry whose fileId matches, or null. It iterates over a copy, so
     * startDownload replacing mTsList during the scan does not affect the loop.
     */
    private UITsInfo findTs(@NonNull String fileId) {
        List<UITsInfo> tsInfoList = new ArrayList<>(mTsList);
        UITsInfo repeatTs = null;
        for (int i = 0; i < tsInfoList.size(); i++) {
            UITsInfo tsInfo = tsInfoList.get(i);
            if (tsInfo == null) {
                continue;
            }
            if (tsInfo.fileId.equals(fileId)) {
                repeatTs = tsInfo;
                break;
            }
        }
        return repeatTs;

    }

    /**
     * Replaces the segment list with the given items, in their order. Existing entries with the
     * same fileId are reused so that their hosts and progress survive, and entries missing from
     * the new list are dropped. Null or empty input leaves the list untouched.
     */
    public void startDownload(List<TsItem> tsList) {
        if (tsList == null || tsList.isEmpty()) {
            return;
        }
        List<UITsInfo> newTsList = new ArrayList<>();
        for (int i = 0; i < tsList.size(); ++i) {
            TsItem tsItem = tsList.get(i);
            if (tsItem == null) {
                continue;
            }
            // The lookup searches the old list, not newTsList. For example, if the same new fileId
            // appears twice in one call, two separate entries are created for it.
            UITsInfo tsInfo = findTs(tsItem.fileId);
            if (tsInfo == null) {
                tsInfo = new UITsInfo();
                tsInfo.fileId = tsItem.fileId;
                tsInfo.fileLength = tsItem.fileSize;
                tsInfo.tsDuration = tsItem.duration;
            }
            newTsList.add(tsInfo);
        }
        // The list is swapped in one assignment after it is fully built, so findTs and the refresh
        // never see a half-built list.
        mTsList = newTsList;
    }

    /**
     * Unknown fileIds are ignored. Each call restarts the segment's download clock. The url is
     * trimmed both for the lookup and for storage, so urls that differ only in surrounding
     * whitespace share one host row.
     */
    public void cdnStart(@NonNull String fileId, @NonNull String url) {
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        tsInfo.startDownloadTick = SystemClock.elapsedRealtime();
        UIIpInfo ipInfo = tsInfo.getIpInfoByUrl(url.trim());
        if (ipInfo == null) {
            ipInfo = new UIIpInfo();
            ipInfo.url = url.trim();
            tsInfo.addHost(ipInfo);
        }
    }

    /**
     * Records bytes downloaded so far for a CDN transfer; the host entries are left unchanged.
     */
    public void cdnUpdate(@NonNull String fileId, long downloadSize) {
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo != null) {
            tsInfo.downloadSize = downloadSize;
        }
    }

    /**
     * Hosts are matched by IP only, and the port is stored only when the entry is first created,
     * so a second port on the same IP updates the first entry. Like cdnStart, this restarts the
     * segment's download clock.
     */
    public void udpStart(String fileId, Authority authority, String state) {
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        tsInfo.startDownloadTick = SystemClock.elapsedRealtime();
        UIIpInfo ipInfo = tsInfo.getIpInfoByIp(authority.mIp);
        if (ipInfo == null) {
            ipInfo = new UIIpInfo();
            ipInfo.ip = authority.mIp;
            ipInfo.port = authority.mPort;
            tsInfo.addHost(ipInfo);
        }
        ipInfo.state = state;
    }

    /**
     * Same host lookup as udpStart, but without restarting the download clock. It also records the
     * range of data assigned to this peer.
     */
    public void udpData(String fileId, Authority authority, String state, int start, int end) {
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        UIIpInfo ipInfo = tsInfo.getIpInfoByIp(authority.mIp);
        if (ipInfo == null) {
            ipInfo = new UIIpInfo();
            ipInfo.ip = authority.mIp;
            ipInfo.port = authority.mPort;
            tsInfo.addHost(ipInfo);
        }
        ipInfo.state = state;
        ipInfo.start = start;
        ipInfo.end = end;
    }

    /**
     * Updates both the segment's byte count and this peer's rates. The peer's total flow is read
     * from the Authority object, not from downloadSize.
     */
    public void udpUpdate(String fileId, Authority authority, int downloadSize, long realRate, long validRate) {
        UITsInfo tsInfo = findTs(fileId);
        if (tsInfo == null) {
            return;
        }
        tsInfo.downloadSize = downloadSize;
        UIIpInfo ipInfo = tsInfo.getIpInfoByIp(authority.mIp);
        if (ipInfo == null) {
            ipInfo = new UIIpInfo();
            ipInfo.ip = authority.mIp;
            ipInfo.port = authority.mPort;
            tsInfo.addHost(ipInfo);
        }
        ipInfo.totalFlow = authority.getTotalByteSize();
        ipInfo.realRate = realRate;
        ipInfo.validRate = validRate;
    }

    /**
     * Colors the grid slot for one received packet. The slot index is segId minus the bitmap
     * window start; for example, with mStart 100 and segId 103 the slot is 3. Packets before the
     * window are ignored. A new segment name, or a window that has moved forward, rebuilds the
     * grid. The same window marks one slot. An older window changes nothing, though the grid is
     * still pushed again.
     */
    public void packetInfoUpdate(int packetId, @NonNull String id, int segId, @NonNull PageBitmap segBitmap) {
        int iconColor = packetId % 4;
        int box = segId - segBitmap.mStart;
        if (box < 0) {
            return;
        }
        int color = COLORS[iconColor];
        if (id.equals(mBoxTsName)) {
            if (segBitmap.mStart > mBoxStart) {
                mBoxStart = segBitmap.mStart;
                resetCheckboxSize(segBitmap, color);
            } else if (segBitmap.mStart == mBoxStart) {
                boolean[] bitField = mBits;
                int[] colors = mColors;
                if (bitField != null && colors != null) {
                    // Slots outside the current grid are skipped silently.
                    if (box < bitField.length && box < colors.length) {
                        // a packet received twice is marked yellow
                        if (bitField[box]) {
                            colors[box] = Color.YELLOW;
                        } else {
                            colors[box] = color;
                        }
                        bitField[box] = true;
                    }
                }
                mBits = bitField;
                mColors = colors;
            }
        } else {
            //new tsblock
            mBoxTsName = id;
            mBoxStart = segBitmap.mStart;
            resetCheckboxSize(segBitmap, color);
        }
        checkBox();
    }

    /**
     * Sizes the grid to the bitmap length and colors each slot from the bitmap: slots already set
     * get the triggering packet's color, and unset slots are gray. isSet is given the absolute
     * index mStart + index. Every flag in the new bitField starts false, so the triggering packet
     * itself is not recorded as received.
     */
    private void resetCheckboxSize(@NonNull PageBitmap segBitmap, int color) {
        int segSize = segBitmap.getLength();
        boolean[] bitField = new boolean[segSize];
        int[] colors = new int[segSize];
        for (int index = 0; index < segSize; index++) {
            int segIndex = segBitmap.mStart + index;
            if (segBitmap.isSet(segIndex)) {
                colors[index] = color;
            } else {
                colors[index] = Color.GRAY;
            }
        }
        mCheckoutBoxSize = segSize;
        mBits = bitField;
        mColors = colors;
    }

    /**
     * Plain-text form of the same metrics shown in the views, one per line, followed by the stage
     * and config text. If either of those is null, string concatenation inserts the literal text
     * "null".
     */
    public String getGlobalMsg() {
        String global = "起播耗时: " + mBeginPlayDuration + "ms",
                play = "播放时长：" + mPlayDuration + "ms, 持续播放时长: " + mRunPlayDuration + "ms",
                buffer = "缓冲次数: " + mBufferCount + "次, 缓冲时长: " + mBufferDuration + "ms",
                buffered = "提前下载: " + mBufferedDuration + "ms",
                position = "当前播放进度: " + mCurrentPosition + "ms";
        return global + "\n" + mStageMsg + "\n" + play + "\n" + buffer + "\n" + buffered + "\n" + position + "\n" + mConfigMsg;
    }

    /**
     * Produces one report item per non-null segment entry, in list order, using the segment's own
     * report strings.
     */
    public List<MomentItem> getMomentItemList() {
        List<MomentItem> momentItemList = new ArrayList<>();
        for (int i = 0; i < mTsList.size(); i++) {
            UITsInfo tsInfo = mTsList.get(i);
            if (tsInfo == null) {
                continue;
            }
            MomentItem item = new MomentItem();
            item.ts = tsInfo.fileId;
            item.tsMsg = tsInfo.getReport();
            item.hostMsgList = tsInfo.getHostReport();
            momentItemList.add(item);

        }
        return momentItemList;
    }

    private void handMessage(Message message) {
        switch (message.what) {
            case MSG_UPDATE_GLOBAL:
                updateGlobalView();
                updateIpInfo();
                break;

        }
    }

    /**
     * Holds the dialog only through a SoftReference, so pending messages do not keep the fragment
     * strongly reachable. Messages are dropped if the dialog has been collected or is not visible.
     */
    private static class DialogHandler extends Handler {
        private SoftReference<DebugDialog> dialogRef;

        DialogHandler(DebugDialog dialog) {
            this.dialogRef = new SoftReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugDialog dialog = dialogRef.get();
            if (dialog != null && dialog.isVisible()) {
                dialog.handMessage(msg);
            }
        }
    }
}
