/*
 * Holds the ads from a server response, split by type into full-screen, banner, channel-insert,
 * float and page lists, and hands them out on request. distributeAds fills the lists and marks the
 * manager loaded. Banner, float and page ads are then served round-robin from a random start.
 * Full-screen ads are picked at random among those whose splash file exists, and channel-insert
 * ads are found by channel id. requestAds only starts the loading task.
 */
package com.gartera.ad.manager;

import android.util.Log;

import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.ad.AdListResponse;
import com.gartera.config.SystemConfig;
import com.gartera.cache.task.AdLoadTask;
import com.gartera.util2.SplashCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * ad 数据分发
 */
public class AdObtainManager {

    private static AdObtainManager instance;
    private boolean loaded = false;
    private List<AdBean> fullScreenAds, channelInsertAds, bannerAds;
    private List<AdBean> floatAds;
    private List<AdBean> pageAds;
    /**
     * Rotation positions for the three round-robin lists; each is an index inside its list, or 0
     * for an empty list.
     */
    private int bannerIndex, floatIndex, pageIndex;

    AdObtainManager() {
        fullScreenAds = new ArrayList<>();
        channelInsertAds = new ArrayList<>();
        bannerAds = new ArrayList<>();
        floatAds = new ArrayList<>();
        pageAds = new ArrayList<>();
    }

    public static AdObtainManager getInstance() {
        if (instance == null) {
            instance = new AdObtainManager();
        }
        return instance;
    }

    /**
     * @return true: 广告已经初始化成功
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 请求广告
     */
    public void requestAds() {
        new AdLoadTask().execute();
    }

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    /**
     * 广告分发
     */
    public void distributeAds(AdListResponse adListResponse) {
        // A null response or a null list leaves the lists and the loaded flag untouched.
        if (adListResponse == null) {
            return;
        }

        List<AdBean> adBeanList = adListResponse.getList();
        if (adBeanList == null) {
            return;
        }

        int size = adBeanList.size();
        for (int i = 0; i < size; i++) {
            AdBean bean = adBeanList.get(i);
            // Device 0 matches every device; any other value must equal this device's configured
            // ad type. Types outside 1 to 5 are dropped.
            if (bean.getDevice() == 0 || bean.getDevice() == SystemConfig.getInstance().getTypeDevicesAd()) {
                // 按广告类型分组
                switch (bean.getType()) {
                    case 1:
                        fullScreenAds.add(bean);
                        break;
                    case 2:
                        bannerAds.add(bean);
                        break;
                    case 3:
                        channelInsertAds.add(bean);
                        break;
                    case 4:
                        floatAds.add(bean);
                        break;
                    case 5:
                        pageAds.add(bean);
                        break;
                }
            }
        }


        // Random starts spread the displays: with three banners, the first one served may be index
        // 2, followed by 0, 1 and 2.
        bannerIndex = randomIndex(bannerAds);
        floatIndex = randomIndex(floatAds);
        pageIndex = randomIndex(pageAds);

        setLoaded(true);
    }

    /**
     * Returns 0 for a null or empty list, so the getters then return null.
     */
    private int randomIndex(List<AdBean> adList) {
        if (adList != null && adList.size() > 0) {
            Random random = new Random();
            return random.nextInt(adList.size());
        } else return 0;
    }

    /**
     * Wraps to 0 past the end: i = 2 with size 3 gives 3, which resets to 0. An empty list always
     * yields 0.
     */
    private int nextIndex(int i, List adBeanList) {
        int nextI = i + 1;
        if (nextI >= adBeanList.size()) {
            nextI = 0;
        }

        return nextI;
    }

    /**
     * @return 获取开机启动广告
     */
    public AdBean randomFullScreenAd() {
        synchronized (fullScreenAds) {

            // Walking backwards keeps the indexes valid while entries are removed.
            for (int i = fullScreenAds.size() - 1; i >= 0; i--) {
                File file = SplashCache.getSplashFile(fullScreenAds.get(i));
                // An ad is dropped only when its splash file is known but is not a regular file; a
                // null file keeps the ad.
                if (file != null && !file.isFile()) {
                    fullScreenAds.remove(i);
                }
            }

            if (fullScreenAds.size() > 0) {
                Random random = new Random();
                return fullScreenAds.get(random.nextInt(fullScreenAds.size()));
            }
        }

        return null;
    }

    /**
     * channel.id == ad.channel 获取插播广告
     */
    public AdBean getChannelInsertAd(int channel) {
        synchronized (channelInsertAds) {

            int size = channelInsertAds.size();
            for (int i = 0; i < size; i++) {
                AdBean adBean = channelInsertAds.get(i);
                // Returns the first ad whose channel matches, or null when none does.
                if (channel == adBean.getChannel()) {
                    Log.i("AdObtainManager", "----------getChannelListInsertAd:" + adBean);
                    return adBean;
                }
            }
        }

        return null;
    }

    /**
     * 获取 banner广告
     */
    public AdBean nextBannerAd() {
        synchronized (bannerAds) {
            AdBean adBean = null;
            // The size check guards against an empty list and gives null in that case; the index
            // still advances and wraps.
            if (bannerAds.size() > bannerIndex) {
                adBean = bannerAds.get(bannerIndex);
            }
            // For example, with two banners and index 1, the second banner is returned and the
            // index becomes 0.
            bannerIndex = nextIndex(bannerIndex, bannerAds);

            return adBean;
        }
    }

    /**
     * 获取页内广告
     */
    public AdBean nextPageAd() {
        synchronized (pageAds) {
            AdBean adBean = null;
            if (pageAds.size() > pageIndex) {
                adBean = pageAds.get(pageIndex);
            }
            pageIndex = nextIndex(pageIndex, pageAds);

            return adBean;
        }
    }

    /**
     * 获取浮动广告
     */
    public AdBean nextFloatAd() {

        synchronized (floatAds) {
            AdBean adBean = null;
            if (floatAds.size() > floatIndex) {
                adBean = floatAds.get(floatIndex);
            }
            floatIndex = nextIndex(floatIndex, floatAds);

            return adBean;
        }

    }

}
