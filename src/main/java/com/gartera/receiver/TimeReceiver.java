/*
 * Broadcast receiver that, on each broadcast, reports a day change once per new day-of-year and
 * schedules a tick task on the main thread. The task fires onTick and, at minute 0 or 30, the hour
 * or half-hour callback. Each path runs only if its listener or task field is set.
 */
package com.gartera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.Session;
import com.gartera.util2.GarteraLogger;

import java.util.Calendar;

public class TimeReceiver extends BroadcastReceiver {

    /**
     * Starts at 0, which no DAY_OF_YEAR value equals, so the first qualifying broadcast always
     * reports a change.
     */
    private int lastDay;
    private DayChangeListener dayChangeListener;
    private TimeTickTask tickTask;
    private TimeTickListener tickListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        int currDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // lastDay is updated only when the listener fires, so a day change seen while the session
        // is not ready is reported on a later broadcast.
        if (dayChangeListener != null && lastDay != currDay && Session.getInstance().isReady()) {
            lastDay = currDay;
            dayChangeListener.onDayChanged();
        }

        if (tickTask != null) {
            // A delay of 0 queues the task on the main thread instead of running the listener on
            // the receiver's call.
            MainThreadScheduler.getInstance().postTask(tickTask, 0);
        }

    }

    public interface DayChangeListener {
        void onDayChanged();
    }

    public interface TimeTickListener {
        void onTick();

        /**
         * 分钟为0时响应，子类在此回调中实现每小时响应
         */
        void onHour();

        void onHalfHour();
    }

    private class TimeTickTask extends MainThreadScheduler.ActiveRunnable {

        @Override
        protected void onActive() {
            if (tickListener != null) {
                tickListener.onTick();
                // The minute is read when the task runs on the main thread, not when the broadcast
                // arrived.
                int min = Calendar.getInstance().get(Calendar.MINUTE);
                log("min:" + min);
                if (min == 0) {
                    //整点
                    tickListener.onHour();
                } else if (min == 30) {
                    tickListener.onHalfHour();
                }
            }
        }
    }

    private void log(String str) {
        GarteraLogger.error("TimeReceiver", "" + str);
    }

}
