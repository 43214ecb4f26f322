/*
 * Panel listing today's programme guide for one channel, with a header showing the channel number
 * and name and a close button that notifies a CloseListener. setChannel clears the list and calls
 * loadPrograms, which either loads the guide from EpgManager through a callback when hasVodEpg
 * reports it present, or shows a spinner and calls requestVodEpg. An EpgVodUpdateEvent carrying
 * the shown channel's id runs loadPrograms again, which repeats the hasVodEpg check. EventBus
 * delivers these events only while the view is attached.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.event.EpgVodUpdateEvent;
import com.gartera.bean.response.EpgData;
import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.data.epg.EpgManager;
import com.gartera.mould.phone.adapter.EpgProgramAdapter;
import com.gartera.sdk.phone.R;
import com.gartera.ui.view.ImageProgress;
import com.gartera.util.DateUtils;
import com.zalnotix.player.ui.TvLinearLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class EpgView extends TvLinearLayout implements View.OnClickListener {
    private ImageView closeButton;
    private TextView emptyView;
    private TextView channelNumber;
    private TextView channelName;
    private RecyclerView recyclerView;
    private ImageProgress loadingView;

    private CloseListener closeListener;

    private TvChannelBean channel;
    private EpgProgramAdapter adapter;
    /**
     * Shared with the adapter; cleared and appended to in place, never replaced.
     */
    private List<EpgPrograms> programs;

    public EpgView(Context context) {
        this(context, null);
    }

    public EpgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.epg_content, this);

        recyclerView = (RecyclerView) findViewById(R.id.epg_recycler_view);
        emptyView = (TextView) findViewById(R.id.epg_no_content);
        loadingView = (ImageProgress) findViewById(R.id.loading_view);
        channelNumber = (TextView) findViewById(R.id.channel_number);
        closeButton = (ImageView) findViewById(R.id.close_epg);
        channelName = (TextView) findViewById(R.id.channel_name);
        channelName.setSingleLine();
        closeButton.setOnClickListener(this);

        programs = new ArrayList<>();

        adapter = new EpgProgramAdapter(programs);
        channelNumber.setSelected(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // In this class only closeButton is given this listener, so every click handled here
        // reports a close.
        if (closeButton == closeButton) {
            if (null != closeListener) {
                closeListener.onClose();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard keeps a reattach from registering this subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setChannel(TvChannelBean channelItem) {
        // A null channel is ignored, leaving the previous channel and list on screen.
        if (channelItem == null) return;
        programs.clear();
        // Cleared and redrawn at once so the previous channel's programmes are not shown while the
        // new ones load.
        adapter.notifyDataSetChanged();

        this.channel = channelItem;
        channelName.setText(this.channel.getName());
        // Concatenating with an empty string yields a String whatever getNum returns, so the
        // CharSequence overload of setText is used.
        channelNumber.setText(this.channel.getNum() + "");
        loadPrograms();
    }

    //显示loading, 根据情况请求数据
    private void loadPrograms() {
        if (channel != null) {
            EpgManager epgManager = EpgManager.getInstance();
            // The channel id and today's date string together identify the guide data in
            // EpgManager.
            String today = DateUtils.getTodayDate();
            if (epgManager.hasVodEpg(channel.getId(), today)) {
                // The spinner is hidden before loadVodEpg is called and stays hidden while the
                // callback is pending.
                showLoading(false);
                epgManager.loadVodEpg(channel.getId(), today, new EpgManager.EpgCallback() {
                    @Override
                    public void onLoaded(EpgData epgData) {
                        // A null result, a null programme list and an empty list all show the
                        // empty text.
                        if (epgData == null || epgData.getPrograms() == null || epgData.getPrograms().size() <= 0) {
                            showEmpty();
                        } else {
                            // Appends rather than replaces, relying on setChannel having cleared
                            // the list.
                            programs.addAll(epgData.getPrograms());
                            showPrograms();
                        }
                    }
                });
            } else {
                // The empty text and the list keep their current visibility until a later load
                // decides.
                showLoading(true);
                EpgManager.getInstance().requestVodEpg(channel.getId(), today);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EpgVodUpdateEvent event) {
        // Events for other channels are ignored.
        if (channel != null && event.channelId == channel.getId()) {
            loadPrograms();
        }
    }

    private void showLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(VISIBLE);
            loadingView.start();
        } else {
            loadingView.stop();
            loadingView.setVisibility(GONE);
        }
    }

    private void showEmpty() {
        recyclerView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    private void showPrograms() {
        emptyView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
    }

    //关闭回调
    public interface CloseListener {
        /**
         * Called by onClick when the close button is pressed and a listener is set.
         */
        void onClose();
    }

}
