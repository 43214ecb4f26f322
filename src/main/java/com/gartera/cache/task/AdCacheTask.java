/*
 * Runs off the main thread to store a freshly fetched ad list and bring the local splash image
 * cache in line with it. doInBackground writes the whole response to the object store under
 * "vootv_ad_data" and passes it to AdObtainManager unless that manager already reports loaded. It
 * then keeps only the type 1 ads in adList and lets cleanOldSplashFiles download any missing image
 * for them and delete every ".splash" file that no current ad claims. filterImageAds must run
 * before cleanOldSplashFiles, because the cleanup reads the adList it builds.
 */
package com.gartera.cache.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lordara.base.utils.FileObjectStore;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.ad.AdListResponse;
import com.gartera.ad.manager.AdObtainManager;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.FileUtil;
import com.gartera.util2.ImageUtil;
import com.gartera.util2.SplashCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdCacheTask extends AsyncTask<AdListResponse, Integer, Void> {

    /**
     * Type 1 ads from the last filterImageAds call. It stays null when the response was null,
     * which makes the cleanup do nothing. When the response has no list it is an empty list, which
     * makes the cleanup delete every ".splash" file.
     */
    private List<AdBean> adList;

    @Override
    protected Void doInBackground(AdListResponse... params) {
        // With no argument, nothing is saved, distributed or cleaned.
        if (params != null && params.length > 0) {
            AdListResponse newAdList = params[0];

            //1.缓存新的广告列表到sd卡
            FileObjectStore.saveObject(SdkManager.getInstance().getAppContext(), "vootv_ad_data", newAdList);

            //2.分发广告数据
            if (!AdObtainManager.getInstance().isLoaded())
                AdObtainManager.getInstance().distributeAds(newAdList);

            //3.过滤列表
            filterImageAds(newAdList);

            //4.清楚无用广告文件
            cleanOldSplashFiles();
        }

        return null;
    }

    /**
     * 从全部广告中筛选出启动广告
     */
    private void filterImageAds(AdListResponse newAdList) {
        if (newAdList == null)
            return;

        //新的启动广告集合
        adList = new ArrayList<>();

        //广告列表
        List<AdBean> adBeans = newAdList.getList();
        if (adBeans == null)
            return;

        int size = adBeans.size();
        for (int i = 0; i < size; i++) {
            AdBean adBean = adBeans.get(i);
            if (adBean.getType() == 1) {
                adList.add(adBean);
            }
        }
    }

    private void cleanOldSplashFiles() {
        if (adList == null)
            return;

        //1.打开启动广告缓存目录
        File splashCacheDir = SplashCache.getSplashCacheDir();

        //判断文件夹是否存在,如果不存在就创建文件夹
        if (!splashCacheDir.exists()) {
            splashCacheDir.mkdirs();
        }

        //清楚数据无效的缓存文件
        File[] files = splashCacheDir.listFiles();

        //保存有效的缓存文件列表.
        List<String> currSplashFiles = new ArrayList<>();

        //3.缓存新的启动图片列表到sd卡
        int size = adList.size();
        for (int i = 0; i < size; i++) {
            AdBean adBean = adList.get(i);
            // Ads without an image address are skipped, so no file is kept for them.
            if (TextUtils.isEmpty(adBean.getFile())) {
                continue;
            }

            //1.得到启动广告文件名字
            File cacheSplashFile = SplashCache.getSplashFile(adBean);
            if (cacheSplashFile == null)
                continue;

            //2.如果文件不存在,下载图片缓存到本地
            if (cacheSplashFile.exists() && cacheSplashFile.isFile()) {
                currSplashFiles.add(cacheSplashFile.getAbsolutePath());
                Log.e("AdObtainManager", "-------cacheImageFile  has exist");
            } else {
                // If the download returns null or the copy throws, the path is not recorded and
                // the loop moves on to the next ad.
                File imageFile = ImageUtil.downloadImageFile(adBean.getFile());
                if (imageFile == null)
                    continue;

                Log.i("AdObtainManager", imageFile.getAbsolutePath());
                //复制文件
                try {
                    FileUtil.copyFile(imageFile, cacheSplashFile);
                    Log.e("AdObtainManager", "-------copyFile ok:");
                    currSplashFiles.add(cacheSplashFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("AdObtainManager", "-------IOException:" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AdObtainManager", "-------Exception:" + e.getMessage());
                }
            }

        }

        //删除无效的缓存文件
        if (files != null) {
            int len = files.length;
            for (int i = 0; i < len; i++) {
                File oldSplashFile = files[i];

                //删除些许不存在列表的缓存文件
                if (!currSplashFiles.contains(oldSplashFile.getAbsolutePath()) && oldSplashFile.getAbsolutePath().endsWith(".splash")) {
                    oldSplashFile.delete();
                    Log.e("AdObtainManager", "-------delete:" + oldSplashFile.getAbsolutePath());
                }
            }
        }

    }
}
