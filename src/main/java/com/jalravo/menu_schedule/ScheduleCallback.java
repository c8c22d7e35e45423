package com.jalravo.menu_schedule;

/**
 * ScheduleApi calls these on the main thread with the raw server response.
 */
public interface ScheduleCallback {
    void onListLoaded(final String ayt);
    void onDeleted(final String ayt);
    void onScanLoaded(final String ayt);
}
