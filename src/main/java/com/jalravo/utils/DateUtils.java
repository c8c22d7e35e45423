/*
 * Turns the current moment, optionally shifted by hours, minutes or a year, into strings in many
 * fixed patterns, and reformats date or time strings supplied by callers. Each call builds its own
 * Calendar and SimpleDateFormat, so no formatter state is shared between calls. The parsing
 * methods never throw. On failure they return either the input unchanged or a dash.
 */
package com.jalravo.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Abstract with only static members, so it is used without creating an instance.
 */
public abstract class DateUtils {

    public static String formatDateSpaced(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd MM yyyy");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }

    public static String formatDateSlashed(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }

    /**
     * Moves the date back one calendar year before formatting. On a leap day, Calendar.add clamps
     * to the 28th of February because the previous year has no 29th.
     */
    public static String getLastYearDate(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        c.add(Calendar.YEAR, -1);
        return df.format(c.getTime());
    }

    public static String formatDateDashed(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }

    public static String formatDateTime(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }

    /**
     * hoursToAdd may be negative to move backwards. Calendar rolls the day, month and year as
     * needed, so adding 3 at 22:30 yields 01:30 on the next day.
     */
    public static String formatDateTimePlusHours(int hoursToAdd){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        c.add(Calendar.HOUR, hoursToAdd);
        return df.format(c.getTime());
    }
    public static String formatIsoDateTimePlusHours(int hoursToAdd){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        c.add(Calendar.HOUR, hoursToAdd);
        return df.format(c.getTime());
    }

    /**
     * Same yyyyMMddHHmm shape as formatCompactDateTime, offset by minutesToAdd. Adding 90 minutes
     * at 23:00 gives a value ending in 0030 with the date advanced one day.
     */
    public static String formatCompactDateTimePlusMinutes(int minutesToAdd){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta");
        c.setTimeZone(tz);
        c.add(Calendar.MINUTE, minutesToAdd);
        return df.format(c.getTime());
    }

    public static String formatDateTimeShort(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }

    public static String formatCompactDateTime(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta");
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }
    public static String formatIsoDateTime(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }

    /**
     * Produces exactly the same output as formatIsoDateTime: the current instant as yyyy-MM-dd
     * HH:mm:ss.
     */
    public static String formatIsoDateTimeNow(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta"); // or PST, MID, etc ...
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }

    /**
     * Yields the yyyyMMdd value that CooldownChecker compares against cached file dates.
     */
    public static String formatCompactDate(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(c.getTime());
    }

    public static String formatClockTime(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta");
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }

    /**
     * Normalises an HH:mm string by parsing and re-formatting it. For example, 9:5 becomes 09:05,
     * and trailing text is dropped, so 10:30:45 becomes 10:30. Lenient parsing rolls 25:00 over to
     * 01:00. Null or unparsable input gives a dash.
     */
    public static String formatClock(String myDate){
        String newDate = "-";
        try {
            Date date;
            if (myDate!=null) {
                date = new SimpleDateFormat("HH:mm").parse(myDate);
                newDate = (new SimpleDateFormat("HH:mm").format(date));
            }
        } catch (Exception e) {
            newDate = "-";
        }
        return newDate;
    }

    /**
     * Chooses the field order from the text before the first dash. A four-character first part
     * means year-first (yyyy-MM-dd), and anything else means day-first (dd-MM-yyyy). Each branch
     * tries the full datetime pattern, then the date-only one. The output uses Indonesian month
     * abbreviations, as dd MMM yyyy HH:mm or dd MMM yyyy.
     */
    public static String formatDisplayDate(String inputDateStr) {
        try {
            String[] split = inputDateStr.split("-");
            if (split[0].length() == 4) {
                try {
                    // Try full datetime format first
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(inputDateStr);
                    return new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("id", "ID")).format(date);
                } catch (Exception e) {
                    try {
                        // Fallback to date-only format
                        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(inputDateStr);
                        return new SimpleDateFormat("dd MMM yyyy", new Locale("id", "ID")).format(date);
                    } catch (Exception e2) {
                        e2.getMessage();
                        return inputDateStr;
                    }
                }
            } else {
                try {
                    // Try full datetime format first
                    Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).parse(inputDateStr);
                    return new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("id", "ID")).format(date);
                } catch (Exception e) {
                    try {
                        // Fallback to date-only format
                        Date date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(inputDateStr);
                        return new SimpleDateFormat("dd MMM yyyy", new Locale("id", "ID")).format(date);
                    } catch (Exception e2) {
                        e2.getMessage();
                        return inputDateStr;
                    }
                }
            }

        } catch (Exception e) {
            e.getMessage();
            // Reached for null input, where split throws, so null is returned.
            return inputDateStr;
        }

    }

    /**
     * Reorders a day-first dd-MM-yyyy HH:mm:ss string into yyyy-MM-dd HH:mm:ss. Anything else,
     * including null, is returned as given.
     */
    public static String convertToIsoDateTime(String dateStr) {
        try {
            Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(dateStr);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (Exception e) {
            return dateStr;
        }
    }

    public static String formatCompactDateTimeSeconds(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Jakarta");
        c.setTimeZone(tz);
        return df.format(c.getTime());
    }
    public static String formatYearMonth(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
        return df.format(c.getTime());
    }

}
