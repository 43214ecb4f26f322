/*
 * Same programme model as EpgBean: times are stored in seconds, with milliseconds and cached HH:mm
 * text derived from them, and a play status of 0 past, 1 playing or 2 future worked out from the
 * current clock. It adds getCenterTime for the programme's midpoint.
 */
package com.gartera.bean.response.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

public class EpgPrograms implements Serializable {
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
    * Multiplies the stored seconds by 1000 to give milliseconds.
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
    * Built once in the device's default time zone and cached; it is rebuilt only while beginDate
    * is empty, so a later setBeginTime leaves the old text.
    */
   public String getBeginDate() {
      if (TextUtils.isEmpty(beginDate)) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(getBeginTime());
         int hour = calendar.get(Calendar.HOUR_OF_DAY);
         int minute = calendar.get(Calendar.MINUTE);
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
    * Midpoint in milliseconds: with begin 1000 and end 4600 seconds, half the span is 1800, giving
    * (4600 - 1800) * 1000 = 2800000. Integer division rounds an odd span down, so the result can
    * sit half a second past the true midpoint.
    */
   public long getCenterTime(){
      long centenTime=(endTime-beginTime)/2;
      return (endTime-centenTime)*1000;
   }


   public int getPlayStatus() {
      long currentTime = System.currentTimeMillis();
      if (getBeginTime() <= currentTime && getEndTime() >= currentTime) {
         playStatus = 1;
      } else if (getBeginTime() > currentTime) {
         playStatus = 2;
      } else {
         playStatus = 0;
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
