/*
 * Decides whether a cooldown has passed since a cached file was stamped, using the date and clock
 * time CacheFiles reports for that file and the current values from DateUtils. The answer defaults
 * to true. It is false only when the stored date equals today's compact date and the stored HH:mm
 * lies fewer than cooldownMinutes from the current HH:mm.
 */
package com.jalravo.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class CooldownChecker {

    public static boolean isCooldownElapsed(Context c, String fileName, int cooldownMinutes){

        // A zero cooldown never blocks, and no file lookup is made.
        if (cooldownMinutes == 0) return true;

        try{
            String hariCachePayment = CacheFiles.fileDate(c, fileName);
            // The stored date must equal DateUtils.formatCompactDate (yyyyMMdd) to count as today.
            // A missing or different date ends the cooldown, and an exception here is swallowed so
            // the time check still runs.
            if (hariCachePayment!=null && !hariCachePayment.equalsIgnoreCase(DateUtils.formatCompactDate())){
                return true;
            }else if (hariCachePayment==null){
                return true;
            }
        }catch (Exception ignored){

        }
        try{
            String jamCachePayment = CacheFiles.fileTime(c, fileName);
            String jamSekarang = ""+ DateUtils.formatClockTime()+"*";
            jamSekarang +=jamCachePayment+"*";
            if (jamCachePayment==null) return true;
            Date date1 = null;
            Date date2 = null;
            long difference = 0;
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            try {
                date1 = dateFormat.parse(jamCachePayment);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                date2 = dateFormat.parse(DateUtils.formatClockTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only hours and minutes are compared, and Math.abs ignores which is later. For
            // example, stored 10:00 and now 10:07 give 420000 ms, which is 420 s or 7 minutes, so
            // a 10-minute cooldown returns false. If either parse failed, difference stays 0 and
            // any positive cooldown returns false.
            if (date2!=null && date1!=null && (date2.getTime()!=0 || date1.getTime()!=0)) {
                long diff = Math.abs(date2.getTime() - date1.getTime());
                long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                difference = (seconds / 60);
            }
            if (difference < cooldownMinutes){
                return false;
            }
        }catch (Exception ignored){

        }
        return true;
    }

}
