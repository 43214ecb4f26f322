/*
 * Describes one programme with a name and begin and end times stored in seconds. The millisecond
 * getters multiply by 1000, and the HH:mm text getters build their strings from those values in
 * the device's default time zone and cache them. getPlayStatus classifies the programme against
 * the current clock.
 */
package com.gartera.bean.response.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

public class EpgBean implements Serializable {
   /**
    * Play-status codes returned by getPlayStatus, for past, on air now, and not yet started.
    */
   private static final int EPG_PLAY_STATUS_HISTORY = 0;
   private static final int EPG_PLAY_STATUS_PLAYING = 1;
   private static final int EPG_PLAY_STATUS_FUTURE = 2;

   private String name;
   private long beginTime;
   private long endTime;

   private String beginDate;
   private String endDate;
   private int playStatus;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * Converts stored seconds to milliseconds, so 1600000000 becomes 1600000000000, the unit
    * Calendar and System.currentTimeMillis use.
    */
   public long getBeginTime() {
      return beginTime * 1000;
   }

   public long getBeginSecondTime() {
      return beginTime;
   }

   public void setBeginTime(long beginTime) {
      this.beginTime = beginTime;
   }

   public long getEndTime() {
      return endTime * 1000;
   }

   public long getEndSecondTime() {
      return endTime;
   }

   public void setEndTime(long endTime) {
      this.endTime = endTime;
   }

   /**
    * Computed once and cached in beginDate; the text is rebuilt only while it is empty, so a later
    * setBeginTime leaves the old text in place.
    */
   public String getBeginDate() {
      if (TextUtils.isEmpty(beginDate)) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(getBeginTime());
         int hour = calendar.get(Calendar.HOUR_OF_DAY);
         int minute = calendar.get(Calendar.MINUTE);
         // Pads single digits, so 9 hours and 5 minutes give 09:05.
         beginDate = hour < 10 ? "0" + hour : hour + "";
         beginDate += ":";
         beginDate += minute < 10 ? "0" + minute : minute + "";
      }
      return beginDate;
   }

   public String getEndDate() {
      if (TextUtils.isEmpty(endDate)) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(getEndTime());
         int hour = calendar.get(Calendar.HOUR_OF_DAY);
         int minute = calendar.get(Calendar.MINUTE);
         endDate = hour < 10 ? "0" + hour : hour + "";
         endDate += ":";
         endDate += minute < 10 ? "0" + minute : minute + "";
      }
      return endDate;
   }

   /**
    * Both bounds count as playing, so a programme that ends exactly now is still playing; the
    * status is recomputed on every call.
    */
   public int getPlayStatus() {
      long currentTime = System.currentTimeMillis();
      if (getBeginTime() <= currentTime && getEndTime() >= currentTime) {
         playStatus = EPG_PLAY_STATUS_PLAYING;
      } else if (getBeginTime() > currentTime) {
         playStatus = EPG_PLAY_STATUS_FUTURE;
      } else {
         playStatus = EPG_PLAY_STATUS_HISTORY;
      }
      return playStatus;
   }

   @Override
   public String toString() {
      return "EpgPrograms{" +
              "name='" + name + '\'' +
              ", beginTime=" + beginTime +
              ", endTime=" + endTime +
              '}';
   }
}
