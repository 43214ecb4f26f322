/*
 * Overlay laid over live playback that shows loading progress, the programme guide view, a
 * time-shift label, channel errors and a stop icon in response to player events handled on the
 * main thread. Start and buffer events choose between the guide and the time-shift label by the
 * event's timeShift value; error, select and replay events hide the loading state. smallMode, set
 * through setSmall, is read by setImageProgress, setEpgVisibility and the error display, so in
 * small mode the guide is shown or hidden only in setSmall. A select event arms a 4-second hide
 * message on hideHandler, and a following start event cancels it.
 */
package com.gartera.ui.widget.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviria.ppcore.Timer;
import com.gartera.bean.event.ControlLiveLoadAdEvent;
import com.gartera.bean.event.EpgVodUpdateEvent;
import com.gartera.bean.event.PlayErrorEvent;
import com.gartera.bean.event.PlayOnBufferEvent;
import com.gartera.bean.event.PlayOnReplayEvent;
import com.gartera.bean.event.PlaySelectEvent;
import com.gartera.bean.event.PlayStartEvent;
import com.gartera.bean.event.tv.BufferingUpdateEvent;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.config.PlayConfig;
import com.gartera.manager.PlayTimeChecker;
import com.gartera.sdk.R;
import com.gartera.ui.view.ImageProgress;
import com.gartera.util2.GarteraLogger;
import com.zalnotix.tvlayout.TvFrameLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class PlayLayout extends TvFrameLayout {

	private ImageProgress loadingProgress;
	private EpgView epgView;
	private TextView timeShiftStatus;
	private ChannelErrorLayout channelErrorLayout;
	private ImageView playStopView;

	/**
	 * Reset on each start event.
	 */
	private Timer timer = new Timer();
	/**
	 * Channel of the last start event; guide updates and replay events for other channels are
	 * ignored.
	 */
	private TvChannelBean currentChannel;

	/**
	 * True while the layout is shown small; setEpgVisibility then leaves the guide's visibility
	 * unchanged.
	 */
	private boolean smallMode = false;

	public PlayLayout(Context context) {
		this(context, null);
	}

	public PlayLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public void setSmall(boolean isSmall) {
		smallMode = isSmall;
		ViewGroup.LayoutParams params = loadingProgress.getLayoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams param = ((FrameLayout.LayoutParams)params);
			if (isSmall) {
				// Small mode drops the bottom margin of the loading indicator; full size takes the
				// margin from the dimension resource.
				param.bottomMargin = 0;
			} else {
				param.bottomMargin = (int) getContext().getResources().getDimension(R.dimen.tv_view_play_progress_margin_bottom);
			}
			loadingProgress.setLayoutParams(param);
		}
		// The error icon is only adjusted when an error is showing.
		if (channelErrorLayout.getVisibility() == VISIBLE) {
			channelErrorLayout.setIconVisibility(isSmall ? GONE : VISIBLE);
		}

		if (isSmall){
			epgView.setVisibility(GONE);
		}

		// On returning to full size while loading, the guide is shown again and setImageProgress
		// chooses the indicator again, since that choice depends on smallMode.
		if (!isSmall && loadingProgress.getVisibility() == VISIBLE){
			epgView.setVisibility(VISIBLE);
			setImageProgress(VISIBLE);
		} else if (epgView.isAnimating()){
			setImageProgress(VISIBLE);
		}
	}

	public void hidePlayStop() {
		playStopView.setVisibility(GONE);
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_play, this);
		channelErrorLayout = (ChannelErrorLayout) findViewById(R.id.channel_error_layout);
		epgView = (EpgView) findViewById(R.id.epg_view);
		loadingProgress = (ImageProgress) findViewById(R.id.live_tv_loading_progress);
		timeShiftStatus = (TextView) findViewById(R.id.time_shift_status);
		playStopView = (ImageView) findViewById(R.id.play_stop);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(PlayErrorEvent event){
		if (event.channel != null){
			// A visible time-shift label is what marks the error as happening during time shift.
			boolean isLocalTimeShift = timeShiftStatus.getVisibility() == VISIBLE;
			channelErrorLayout.showError(event.channel, isLocalTimeShift, smallMode);
			// Sent only when an error for a channel is shown.
			EventBus.getDefault().post(new ControlLiveLoadAdEvent(false));
		}
		setImageProgress(GONE);
		setEpgVisibility(GONE,null,"PlayErrorEvent");
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(PlayStartEvent event){
		// Cancels a hide that an earlier select event scheduled, so the new playback's loading
		// indicator stays.
		if (hideHandler.hasMessages(1)){
			hideHandler.removeMessages(1);
		}
		currentChannel = event.channel;
		channelErrorLayout.clear();
		setImageProgress(VISIBLE);
		hidePlayStop();
		// A positive timeShift shows the time-shift label instead of the guide; zero or negative
		// shows the guide for the channel.
		if (event.timeShift > 0){
			timeShiftStatus.setVisibility(VISIBLE);
			setEpgVisibility(GONE, event.channel,"PlayStartEvent 1");
		} else {
			timeShiftStatus.setVisibility(GONE);
			setEpgVisibility(VISIBLE, event.channel,"PlayStartEvent 2");
		}
		currentChannel = event.channel;
		timer.reset();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(EpgVodUpdateEvent event){
		if (currentChannel == null || event.channelId != currentChannel.getId()) return;
		epgView.onEvent(event);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(PlaySelectEvent event){
		setImageProgress(GONE);
		channelErrorLayout.clear();
		// After 4000 ms the handler hides loading, guide and error unless a start event removes
		// the message first.
		hideHandler.sendEmptyMessageDelayed(1, 4000);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(PlayOnBufferEvent event){
		// An empty string clears the download progress last set from a BufferingUpdateEvent.
		epgView.setDownloadProgress("");

		hidePlayStop();
		if (event.timeShift > 0) {
			setEpgVisibility(GONE, event.channel,"PlayOnBufferEvent 1");
			timeShiftStatus.setVisibility(VISIBLE);
		} else {
			setEpgVisibility(VISIBLE, event.channel,"PlayOnBufferEvent 2");
			timeShiftStatus.setVisibility(GONE);
		}
		setImageProgress(VISIBLE);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(PlayOnReplayEvent event){
		// Ignored unless it names the channel already playing, compared by id.
		if (currentChannel == null || event.channel == null || event.channel.getId() != currentChannel.getId()){
			return;
		}
		Log.e("PlayLayout", "PlayOnReplayEvent");
		PlayTimeChecker.getInstance().restart();
		channelErrorLayout.clear();
		setEpgVisibility(GONE,null,"PlayOnReplayEvent ");
		setImageProgress(GONE);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(BufferingUpdateEvent event) {
		epgView.setDownloadProgress(event.getProgress());
	}

	private void setImageProgress(int status){
		loadingProgress.setVisibility(status);
		switch (status) {
			case VISIBLE:
				// In full size with guide progress enabled, the spinner is hidden again and only
				// the guide's progress runs; in small mode, or with that setting off, the guide's
				// progress is stopped and the spinner runs.
				epgView.startProgress();
				if (smallMode || !PlayConfig.getInstance().isUserEpgProgress()){
					epgView.stopProgress();
					loadingProgress.startLoading();
				} else {
					loadingProgress.setVisibility(GONE);
					epgView.startProgress();
				}
				break;
			case INVISIBLE:
			case GONE:
				// Both indicators are stopped, whichever one the VISIBLE case chose.
				epgView.stopProgress();
				loadingProgress.stopLoading();
				break;
		}
	}

	private void setEpgVisibility(int visibility, TvChannelBean channelBean, String where){
		// The guide's channel is updated even in small mode; only its visibility is skipped there.
		if (channelBean != null){
			epgView.setChannel(channelBean);
		}
		if (!smallMode) {
			GarteraLogger.debug("PlayLayout","where:" + where + "\t" + (visibility == VISIBLE));
			epgView.setVisibility(visibility);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler hideHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				loadingProgress.setVisibility(GONE);
				loadingProgress.stopLoading();
				setEpgVisibility(GONE,null,"handler");
				channelErrorLayout.clear();
			}
		}
	};
}
