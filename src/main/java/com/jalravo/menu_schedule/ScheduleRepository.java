/*
 * Forwards schedule requests to a single ScheduleApi and converts HTML text to Spanned.
 */
package com.jalravo.menu_schedule;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class ScheduleRepository {
    ScheduleApi api = new ScheduleApi();

    /**
     * Uses the legacy HTML mode on Android N and later, and the one-argument form on earlier
     * versions.
     */
    public static Spanned toSpanned(String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(string);
        }
    }

    public void fetchSchedules(ScheduleCallback cb) {
        api.fetchSchedules(cb);
    }
    /**
     * Swaps the arguments because ScheduleApi takes category before selection.
     */
    public void deleteSchedule(ScheduleCallback cb, String sel, String category) {
        api.deleteSchedule(cb, category, sel);
    }
    public void scanLoginSchedule(ScheduleCallback cb, String sessionId) {
        api.scanLoginSchedule(cb, sessionId);
    }
}
