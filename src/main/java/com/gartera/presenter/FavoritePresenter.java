/*
 * Adds a channel to, or removes it from, the favourites collection on the server. Once the server
 * confirms, the change is mirrored in the local collection manager, a channel data update is
 * forced and a weakly held listener is notified. The channel and request id of the latest add and
 * the latest remove sit in separate fields, so each reply is matched to the operation that caused
 * it. Only the most recent add and the most recent remove are tracked.
 */
package com.gartera.presenter;

import com.gartera.bean.IdBean;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.callback.TvChannelContract.TvChannelListener;
import com.gartera.manager.LiveTvCollectionManager;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.request.ChannelRequest;

import java.lang.ref.WeakReference;
import java.util.List;

public class FavoritePresenter extends BasePresenter {

    /**
     * Channel of the latest add, read when the reply arrives; a second add before the first reply
     * replaces it.
     */
    private TvChannelBean addingChannel;
    private String addRequestId;
    private TvChannelBean removingChannel;
    private String removeRequestId;

    private WeakReference<TvChannelListener> viewRef;

    public FavoritePresenter(TvChannelListener viewRef) {
        this.viewRef = new WeakReference<>(viewRef);
    }

    public void addFavorite(TvChannelBean channelBean) {
        addingChannel = channelBean;
        addRequestId = ChannelRequest.getInstance().addCollection(addingChannel.getId(), this);
        addTaskId(addRequestId);
    }

    public void removeFavorite(TvChannelBean channelBean){
        removingChannel = channelBean;
        removeRequestId = ChannelRequest.getInstance().deleteCollection(removingChannel.getId(), this);
        addTaskId(removeRequestId);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        LiveTvCollectionManager collectionManager = LiveTvCollectionManager.getInstance();
        TvChannelListener viewRef = this.viewRef.get();
        // The task id picks the branch; ids matching neither stored id are ignored.
        if(taskId.equals(addRequestId)){
            collectionManager.addId(addingChannel.getId());
            ChannelDataManager.getInstance().forceUpdate();
            if (viewRef != null) {
                viewRef.onChannelClick(addingChannel);
            }
        }else if(taskId.equals(removeRequestId)){
            // The entry is taken out of the list that getIdList returns, and removeId is called as
            // well only when a matching entry was found there.
            boolean ret = removeIdFromList(removingChannel.getId(), collectionManager.getIdList());
            if(ret){
                collectionManager.removeId(removingChannel.getId());
            }
            ChannelDataManager.getInstance().forceUpdate();
            if (viewRef != null) {
                viewRef.onChannelFocus(removingChannel);
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        TvChannelListener viewRef = this.viewRef.get();
        // Failures only notify the listener; local collection state is left untouched.
        if(taskId.equals(addRequestId)){
            if (viewRef != null) {
                viewRef.onChannelPlay(addingChannel);
            }
        }else if(taskId.equals(removeRequestId)){
            if (viewRef != null) {
                viewRef.onChannelFavorite(removingChannel);
            }
        }
    }

    /**
     * Removes the first entry whose id equals channelId, in place, and reports whether one was
     * found; a null or empty list gives false. Breaking at the first match also keeps the loop
     * from reading past the shortened list, since len is not updated after the removal.
     */
    private boolean removeIdFromList(int channelId, List<IdBean> list){
        boolean ret = false;
        if(list != null && list.size() > 0){
            int len = list.size();
            for(int i = 0; i < len; i++){
                IdBean bean = list.get(i);
                if(bean.getId() == channelId){
                    list.remove(i);
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

}
