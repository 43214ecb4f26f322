/*
 * Builds an EpgDate for a day relative to today. It holds a millisecond range starting at that
 * day's local midnight, a month-day label and a weekday label from string resources. Offsets 0 and
 * -1 get the today and yesterday labels; all other offsets get a weekday name.
 */
package com.gartera.util;

import android.content.Context;

import com.gartera.bean.EpgDate;
import com.gartera.sdk.R;

import java.util.Calendar;
import java.util.Date;

public final class EpgDateFactory {
    public static EpgDate createEpgDate(int dayOffset, Context context) {
        Calendar calendar = Calendar.getInstance();
        // The offset product is int arithmetic at 86,400,000 per day, so offsets beyond plus or
        // minus 24 wrap around before they are added.
        Date date = new Date(System.currentTimeMillis() + dayOffset * 24 * 3600 * 1000);
        calendar.setTime(date);

        EpgDate epgDate = new EpgDate();
        // Subtracts hours, minutes and seconds but not milliseconds. Example: 14:05:30.250 becomes
        // 00:00:00.250.
        epgDate.setBeginTime(calendar.getTimeInMillis() - (3600 * 1000L * calendar.get(Calendar.HOUR_OF_DAY) + 60 * 1000L * calendar.get(Calendar.MINUTE) + 1000L * calendar.get(Calendar.SECOND)));
        // The end is exactly 24 hours after the begin time.
        epgDate.setEndTime(epgDate.getBeginTime() + 24 * 3600 * 1000L);
        // Calendar months are 0-based, hence the +1. There is no zero padding, so March 5 gives
        // "3-5".
        epgDate.setDateNumber(calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        if (dayOffset == 0) {
            epgDate.setWeek(context.getString(R.string.global_week_today));
        } else if (dayOffset == -1) {
            epgDate.setWeek(context.getString(R.string.global_week_yesterday));
        } else {
            // global_week_1 to global_week_7 map Monday through Sunday. The default branch leaves
            // the week unset.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    epgDate.setWeek(context.getString(R.string.global_week_1));
                    break;
                case Calendar.TUESDAY:
                    epgDate.setWeek(context.getString(R.string.global_week_2));
                    break;
                case Calendar.WEDNESDAY:
                    epgDate.setWeek(context.getString(R.string.global_week_3));
                    break;
                case Calendar.THURSDAY:
                    epgDate.setWeek(context.getString(R.string.global_week_4));
                    break;
                case Calendar.FRIDAY:
                    epgDate.setWeek(context.getString(R.string.global_week_5));
                    break;
                case Calendar.SATURDAY:
                    epgDate.setWeek(context.getString(R.string.global_week_6));
                    break;
                case Calendar.SUNDAY:
                    epgDate.setWeek(context.getString(R.string.global_week_7));
                    break;
                default:
                    break;
            }
        }
        return epgDate;
    }
}
