/*
 * Maps a splash ad to its cache file under the app cache directory.
 */
package com.gartera.util2;

import com.lordara.base.utils.Md5Util;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.sdk.init.SdkManager;

import java.io.File;

public class SplashCache {

    public static File getSplashFile(AdBean adBean) {
        // A null bean gives null. The same file value always maps to the same name: its digest
        // plus ".splash".
        return adBean != null ? new File(getSplashCacheDir(), Md5Util.digestString(adBean.getFile()) + ".splash") : null;
    }

    public static File getSplashCacheDir() {
        return new File(SdkManager.getInstance().getAppContext().getCacheDir() + File.separator + "splashCache");
    }

}
