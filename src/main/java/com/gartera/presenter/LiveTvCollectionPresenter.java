/*
 * Loads the user's live-TV collection and pushes it into the LiveTvCollectionManager singleton,
 * turning the view's loading flag on and off around the request. The view is held weakly and
 * fetched again on each use, so callbacks are skipped once it has been collected.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.LiveTvCollectionResponse;
import com.gartera.callback.TvChannelContract.TvChannelCallback;
import com.gartera.manager.LiveTvCollectionManager;
import com.gartera.request.ChannelRequest;

import java.lang.ref.WeakReference;

public class LiveTvCollectionPresenter extends BasePresenter {

    private WeakReference<TvChannelCallback> view;

    public LiveTvCollectionPresenter(TvChannelCallback view) {
        this.view = new WeakReference<>(view);
    }

    public void loadCollection() {
        // The flag is raised after the request is queued, and both handlers clear it again.
        addTaskId(ChannelRequest.getInstance().getCollectionList(this));
        if (null != view.get())
            view.get().onFlagChanged(true);
    }

    @Override
    public void onTaskSuccess(String task, LicListenerResponse response) {
        // The loaded state is cleared first on success and on error alike, before the manager is
        // updated from the parsed response.
        LiveTvCollectionManager.getInstance().setLoaded(false);
        LiveTvCollectionResponse data = response.getDataObject(LiveTvCollectionResponse.class);
        LiveTvCollectionManager.getInstance().updateFromResponse(data);
        if (null != view.get()) {
            view.get().onFlagChanged(false);
            view.get().onRefreshChannels();
        }
    }

    @Override
    public void onTaskError(String task, int code, LicListenerResponse response) {
        LiveTvCollectionManager.getInstance().setLoaded(false);
        if (null != view.get()) {
            view.get().onFlagChanged(false);
            view.get().onChannelSelected(code);
        }
    }
}
