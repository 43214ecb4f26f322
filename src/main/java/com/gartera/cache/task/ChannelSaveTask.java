/*
 * Writes the channel list given as the first argument under "tv_channel_data" and then applies it
 * through ChannelDataManager; if either step throws, the stored object is deleted so no cache is
 * left under that key.
 */
package com.gartera.cache.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lordara.base.utils.FileObjectStore;
import com.gartera.bean.response.ChannelListResponse;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.sdk.init.SdkManager;

/**
 * 缓存频道列表
 */
public class ChannelSaveTask extends AsyncTask<ChannelListResponse, Integer, Boolean> {
    @Override
    protected Boolean doInBackground(ChannelListResponse... params) {
        // Callers must pass at least one list, and the task always reports null rather than a
        // Boolean outcome.
        ChannelListResponse channelListResponse = params[0];
        Context context = SdkManager.getInstance().getAppContext();
        //保存
        try {
            FileObjectStore.saveObject(context, "tv_channel_data", channelListResponse);
            ChannelDataManager.getInstance().loadFromLocal(channelListResponse);
        } catch (Exception e) {
            e.printStackTrace();
            FileObjectStore.deleteObject(context, "tv_channel_data");
        }
        return null;
    }
}
