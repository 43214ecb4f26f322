package com.lordara.base.version.listener2;

import com.lordara.base.version.bean.AppVInfo;

/**
 * 检测更新结果回调
 */

public interface CheckCallback {

    /**
     * 无新版本
     */
    void onNoUpdate();

    /**
     * 存在新版本
     * @param info 目标版本信息
     */
    void onUpdateFound(AppVInfo info);

    /**
     * 更新完成
     * @param info 目标版本信息
     */
    void onUpdateFinished(AppVInfo info);

    /**
     * 检测更新失败
     * @param errorCode 错误码
     */
    void onError(int errorCode);

}
