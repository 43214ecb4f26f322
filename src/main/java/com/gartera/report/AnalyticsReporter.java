/*
 * Sends live-TV report events and app lifecycle calls to the Umeng analytics SDK. onResume and
 * onPause pass straight to MobclickAgent. reportAction turns a BaseUdpReport into an event name
 * plus a property map, chosen by its actionId, and sends both through UMADplus.track. Action ids
 * 1, 2, 3 and 4 stand for starting live TV, playing a channel, the favorites menu and exiting live
 * TV. Each id casts the report to its own subtype.
 */
package com.gartera.report;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.gartera.bean.report.BaseUdpReport;
import com.gartera.bean.report.UdpTvChannel;
import com.gartera.bean.report.UdpTvClose;
import com.gartera.bean.report.UdpTvCollection;
import com.gartera.bean.report.UdpTvOpen;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.DictUtil;
import com.gartera.util2.GarteraLogger;

import java.util.HashMap;

public class AnalyticsReporter {

    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }


    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public void reportAction(BaseUdpReport reportData) {

        // The id picks both the cast and the event name. A report whose id does not match its
        // subtype throws ClassCastException.
        int actionId = reportData.actionId();
        HashMap<String, Object> map = new HashMap<>();
        // Stays empty for ids outside 1 to 4, so an unknown action is still tracked with an empty
        // name and empty map.
        String propertyName = "";
        switch (actionId) {
            case 1:
                UdpTvOpen udpTvOpen = (UdpTvOpen) reportData;
                propertyName = "启动直播";
                // Here every value is converted to a string. The other cases put some values in
                // raw, such as the booleans for play error and favorites.
                map.put("User ID", String.valueOf(udpTvOpen.getUserId()));
                map.put("versions", String.valueOf(udpTvOpen.getApkVersion()));
                map.put("Eth MAC", udpTvOpen.getEthMac());
                map.put("Wifi MAC", udpTvOpen.getWifiMac());
                map.put("model", String.valueOf(udpTvOpen.getModel()));
                map.put("system version", udpTvOpen.getModelVersion());
                break;
            case 4:
                UdpTvClose udpTvClose = (UdpTvClose) reportData;
                propertyName = "退出直播";
                map.put("User ID", udpTvClose.getUserId());
                map.put("Channel name", udpTvClose.getChannelName());
                map.put("Channel number", udpTvClose.getChannelNumber());
                break;
            case 2:
                UdpTvChannel udpTvChannel = (UdpTvChannel) reportData;
                GarteraLogger.debug("UDPPlus", "UDPPlus----" + DictUtil.getDictName("dictUdpLivePlaySrc", "1"));
                propertyName = "播放频道";
                map.put("Channel name", udpTvChannel.getChannelName());
                map.put("Channel number", String.valueOf(udpTvChannel.getChannelNumber()));
                map.put("Sort", udpTvChannel.getSort());
                // The source number is passed through DictUtil under the dictUdpLivePlaySrc key
                // instead of being sent as a raw number.
                map.put("Source", DictUtil.getDictName("dictUdpLivePlaySrc", udpTvChannel.getSource() + ""));
                map.put("Last channel name", udpTvChannel.getLastChannelName());
                map.put("Last channel number", udpTvChannel.getLastChannelNumber());
                map.put("Category of last channel", udpTvChannel.getLastChannelSort());
                map.put("Played time of last channel", udpTvChannel.getLastChannelDuration());
                map.put("Play error", udpTvChannel.isPlayError());
                break;
            case 3:
                UdpTvCollection udpTvCollection = (UdpTvCollection) reportData;
                propertyName = "呼出菜单-收藏";
                map.put("favorites", udpTvCollection.isFavorites());
                map.put("Channel name", udpTvCollection.getChannelName());
                map.put("Channel number", udpTvCollection.getChannelNumber());
                break;
        }
        UMADplus.track(SdkManager.getInstance().getAppContext(), propertyName, map);
        // %2x writes the id in hex padded to width 2, so 3 logs as " 3".
        GarteraLogger.debug("UDPPlus", "" + String.format("actionId = Ox%2x", actionId) + ", propertyName = " + propertyName + ", property = " + map.toString());
    }

}
