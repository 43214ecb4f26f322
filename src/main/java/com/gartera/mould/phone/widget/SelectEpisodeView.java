/*
 * Shows episodes in a five-column grid with its own inactivity countdown. The view is the
 * Runnable, posted 6 seconds after it is attached or after any touch it intercepts, and running it
 * calls the no-control listener. setEpisodeInfoList builds a new adapter on every call, marks the
 * selected episode and scrolls the grid so that episode is in view. The countdown is cancelled
 * when the view is detached.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gartera.bean.response.bean.EpisodeInfo;
import com.gartera.mould.phone.adapter.EpisodeAdapter;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnActionListener;
import com.gartera.ui.util.ScreenAdapter;
import com.zalnotix.tvlayout.TvFrameLayout;

import java.util.List;

public class SelectEpisodeView extends TvFrameLayout implements Runnable {

    private RecyclerView recyclerView;
    private List<EpisodeInfo> episodes;

    private OnActionListener noControlListener;
    private EpisodeAdapter episodeAdapter;

    public SelectEpisodeView(Context context) {
        this(context, null);
    }

    public SelectEpisodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.select_episode_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.episode_recycler_view);

        // Five columns, so for example position 12 falls in the third row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
    }

    public void setEpisodeInfoList(List<EpisodeInfo> list, EpisodeInfo selectedEpisode) {
        episodes = list;

        episodeAdapter = new EpisodeAdapter(episodes);
        episodeAdapter.setSelectedEpisode(selectedEpisode);
        recyclerView.setAdapter(episodeAdapter);

        // Stays 0 when no id matches, so the grid then scrolls to the first episode. The loop does
        // not stop at a match, so the last matching position wins.
        int index = 0;
        for (int i = 0, size = list.size(); i < size; i++) {
            EpisodeInfo episodeInfo = list.get(i);
            if (episodeInfo.getId() == selectedEpisode.getId()) {
                index = i;
            }
        }

        ((GridLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(index, ScreenAdapter.getInstance().scaleHeight(100));
    }

    public void setNoControlListener(OnActionListener listener) {
        noControlListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        resetTimer();

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending countdown so the listener cannot run after the view has left the
        // window.
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (noControlListener != null) {
            noControlListener.onAction();
        }
    }

    private void resetTimer() {
        removeCallbacks(this);
        // Removing first keeps at most one countdown pending; 6000 ms is six seconds.
        postDelayed(this, 6000L);
    }

}
