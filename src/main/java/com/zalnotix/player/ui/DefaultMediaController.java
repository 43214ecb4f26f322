/*
 * A TV player overlay that inflates a layout of title bar, bottom control bar, loading panel,
 * play-state icon and an IndicatorSeekBar, and keeps them in step with calls from the player. The
 * caller is expected to set the total length with setProgressMax, then push positions with
 * updateProgress; until then the end time reads 00:00:00 and the separator stays hidden. seek
 * shows a floating time label on the bar, and hideLoading hides it again. hide(long) posts one
 * reusable Runnable on this view, and show cancels it. All times are rendered as HH:MM:SS through
 * one shared StringBuilder and Formatter pair.
 */
package com.zalnotix.player.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotix.player.R;

import java.util.Formatter;
import java.util.Locale;

public class DefaultMediaController extends TvFrameLayout {

    private ViewGroup mTitleLayout;// 显示或隐藏标题内容
    private ViewGroup mControlLayout;// 显示或隐藏底部控制内容
    private ViewGroup mLoadingLayout;// 显示或隐藏loading内容
    private IndicatorSeekBar mProgress;// 进度条
    private TextView mCurrentTime, mEndTime;// 当前播放时间，视频的总时长
    private ImageView mImgPlayStatus;// 播放状态
    private StringBuilder mFormatBuilder;
    private java.util.Formatter mFormatter;
    private View mSplitView;// 分割线
    /**
     * Total length in the same unit as positions, stored by setProgressMax; while it is 0 the end
     * time shows zero and the separator is never shown.
     */
    private int mDuration;// 总时长
    /**
     * Created on the first hide(long) call and then reused, so removeCallbacks can always find and
     * cancel the pending instance.
     */
    private Runnable mHideRunnable;// 隐藏任务

    public DefaultMediaController(Context context) {
        this(context, null);
    }

    public DefaultMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A null or empty argument leaves that text view's current text as it is rather than clearing
     * it.
     */
    public void setTitle(String title, String desc) {
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = mTitleLayout.findViewById(R.id.tv_video_title);
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(desc)) {
            TextView tvDate = mTitleLayout.findViewById(R.id.tv_video_date);
            tvDate.setText(desc);
        }
    }

    private void init(Context context) {
        // Passing this as the parent attaches the layout here, so it goes through
        // TvFrameLayout.addView and gets scaled; inflate then returns this same view as root.
        View root = LayoutInflater.from(context).inflate(R.layout.default_media_controller, this);
        initControllerView(root);
    }

    private void initControllerView(View root) {
        mTitleLayout = root.findViewById(R.id.title_part);
        mControlLayout = root.findViewById(R.id.control_layout);
        mLoadingLayout = root.findViewById(R.id.loading_layout);
        mImgPlayStatus = root.findViewById(R.id.imgv_play_status);
        mEndTime = root.findViewById(R.id.tv_duration);
        mSplitView = root.findViewById(R.id.tv_slash);
        mCurrentTime = root.findViewById(R.id.tv_current);
        mProgress = (IndicatorSeekBar) findViewById(R.id.seekbar);
        mFormatBuilder = new StringBuilder();
        // The formatter appends into mFormatBuilder, which stringForTime must empty before each
        // use.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mSplitView.setVisibility(View.GONE);
    }

    /**
     * Example: 3725000 ms gives 3725 s, seconds 5, minutes 62 % 60 = 2, hours 1, so "01:02:05";
     * hours do not wrap, so 100 hours or more print three digits.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Without clearing, each result would carry every earlier formatted time in front of it.
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    ///////////////显示标题，控制条，隐藏标题，控制条//////////////////

    public void show() {
        //移除隐藏倒计时
        removeCallbacks(mHideRunnable);
        // Cancelling the pending hide first keeps the bars up until the next hide call.
        mTitleLayout.setVisibility(VISIBLE);
        mControlLayout.setVisibility(VISIBLE);
    }

    /**
     * Each call restarts the countdown, so repeated calls keep pushing the hide back by
     * mediaTimeout.
     */
    public void showAndHideDelay(long mediaTimeout) {
        show();
        hide(mediaTimeout);
    }

    public void hide() {
        mTitleLayout.setVisibility(GONE);
        mControlLayout.setVisibility(GONE);
    }

    ///////////////显示进度//////////////////

    public void updateProgress(int currentPosition) {
        // Negative positions are ignored and leave every view unchanged.
        if (currentPosition >= 0) {
            mProgress.setProgress(currentPosition);
            // Setting secondary progress equal to the position wipes any forward-seek preview
            // drawn by seek.
            mProgress.setSecondaryProgress(currentPosition);
            mEndTime.setText(stringForTime(mDuration));
            mCurrentTime.setText(stringForTime(currentPosition));
            // The separator is only ever turned on here; nothing in this class hides it again.
            if (mDuration > 0) {
                mSplitView.setVisibility(View.VISIBLE);
            }
        }
    }

    ///////////////显示或隐藏加载中图标//////////////////

    public void showLoading() {
        mLoadingLayout.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        mLoadingLayout.setVisibility(GONE);
        // Also hides the seek label, so a finished seek that ends in loading clears it.
        mProgress.setIndicatorVisibility(View.GONE);
    }

    ///////////////显示seek的进度//////////////////

    public void seek(int currentPosition, int seekPosition) {
        mProgress.setIndicatorVisibility(View.VISIBLE);
        mProgress.updateIndicator(stringForTime(seekPosition), seekPosition);
        // Seeking forward, e.g. from 30000 to 45000, stretches secondary progress to 45000 and
        // leaves the played part alone; seeking back pulls primary progress down to the target.
        if (currentPosition < seekPosition) {
            mProgress.setSecondaryProgress(seekPosition);
        } else {
            mProgress.setProgress(seekPosition);
        }
    }

    ///////////////开始播放或暂停//////////////////

    public void onStart() {
        setPlayIcon(true);
    }

    public void onPause() {
        setPlayIcon(false);
    }

    ///////////////设置视频总时长//////////////////

    public void setProgressMax(int max) {
        // Both the stored duration and the bar's max change together, so positions and max share
        // one unit and replace the bar's default max of 1000.
        this.mDuration = max;
        mProgress.setMax(max);
    }

    public int getProgressMax() {
        return mProgress.getMax();
    }

    ///////////////设置中间播放状态按钮图标//////////////////

    public void setPlayIcon(boolean isPlay) {
        // While playing, the icon shows pause; otherwise it shows replay.
        if (isPlay) {
            mImgPlayStatus.setImageResource(R.drawable.icon_pause);
        } else {
            mImgPlayStatus.setImageResource(R.drawable.icon_replay);
        }
    }

    ///////////////定时隐藏//////////////////

    public void hide(long delayMillis) {
        if (mHideRunnable == null) {
            mHideRunnable = new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            };
        }
        // 先移除之前尚未执行的隐藏任务
        removeCallbacks(mHideRunnable);
        // Only one hide is pending at a time; a new delay replaces the old one.
        postDelayed(mHideRunnable, delayMillis);
    }
}
