/*
 * Receives the raw response of each schedule request; ScheduleApi calls it on the main thread.
 */
package com.jalravo.menu_schedule;

public interface ScheduleCallback {
    void onListLoaded(final String response);
    void onDeleted(final String response);
    void onScanLoaded(final String response);
}
