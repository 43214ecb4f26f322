/*
 * Restores cached ads and asks the server for a newer ad list. doInBackground loads the object
 * stored under "vootv_ad_data", distributes it through AdObtainManager at once, and takes its
 * version as the one already held. The version falls back to 0 when nothing usable is cached. That
 * version goes to getAdList; a successful reply with data is handed to AdCacheTask for storing and
 * splash refresh, while an error leaves the cached ads in place.
 */
package com.gartera.cache.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lordara.base.utils.FileObjectStore;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.ad.AdListResponse;
import com.gartera.ad.manager.AdObtainManager;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.init.SdkManager;

/**
 * 请求启动广告,并根据不同的结果进行处理
 */
public class AdLoadTask extends AsyncTask<Void, Integer, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        //1.读取缓存的广告列表
        Context context = SdkManager.getInstance().getAppContext();
        long oldVersion;
        if (FileObjectStore.objectExists(context, "vootv_ad_data")) {
            //存在,读取广告数据
            AdListResponse adListResponse = (AdListResponse) FileObjectStore.loadObject(context, "vootv_ad_data");
            if (null != adListResponse) {
                //分发广告数据
                AdObtainManager.getInstance().distributeAds(adListResponse);
                // Example: a cached list with version 5 makes the request carry 5, and a stored
                // object that loads as null makes it carry 0.
                oldVersion = adListResponse.getVersion();
            } else {
                oldVersion = 0L;
            }
        } else {
            //不存在
            oldVersion = 0L;
        }

        //请求
        CommonRequest.getInstance().getAdList(oldVersion, new BasePresenter() {
            @Override
            public void onTaskSuccess(String taskId, LicListenerResponse response) {
                // A reply without a data object is dropped and nothing is cached.
                AdListResponse data = response.getDataObject(AdListResponse.class);
                if (null == data)
                    return;

                //在子线程中缓存新的广告列表到sd卡
                new AdCacheTask().execute(data);
            }

            @Override
            public void onTaskError(String taskId, int rspCode, LicListenerResponse response) {
            }
        });

        return null;
    }
}
