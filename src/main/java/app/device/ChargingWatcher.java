/*
 * Runs a callback once the device has stayed unplugged for five minutes, restarting that wait on
 * every battery broadcast. start registers a receiver for ACTION_BATTERY_CHANGED and schedules,
 * and stop cancels and unregisters. The receiver reads the plug state and posts it to a Handler,
 * which stores it and reschedules. All state changes run on the Handler's thread, the thread that
 * built the watcher, which therefore needs a Looper.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

public final class ChargingWatcher {

    private final Context context;

    private final BroadcastReceiver receiver;
    private boolean registered = false;
    private Handler handler;

    private boolean onBattery;

    private Runnable callback;

    public ChargingWatcher(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
        this.receiver = new ChargingReceiver();
        this.handler = new Handler();
    }

    private void cancelPending() {
        // A null token removes every pending post on this handler, including plug-state updates
        // queued by the receiver, not only the callback.
        handler.removeCallbacksAndMessages(null);
    }

    private void setOnBattery(boolean onBattery) {
        this.onBattery = onBattery;
        // After stop, a late update only stores the flag and schedules nothing.
        if (registered) {
            scheduleCallback();
        }
    }

    private void registerReceiver() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    private void unregisterReceiver() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void scheduleCallback() {
        cancelPending();
        if (onBattery) {
            // 5 * 60 * 1000 = 300000 ms, so the callback runs five minutes after the last
            // reschedule if no newer broadcast arrives.
            handler.postDelayed(callback, 5 * 60 * 1000L);
        }
    }

    public void stop() {
        cancelPending();
        unregisterReceiver();
    }

    public void start() {
        registerReceiver();

        scheduleCallback();
    }

    private final class ChargingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing extra defaults to -1, and 0 means no power source, so both count as
                // unplugged.
                boolean unplugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                handler.post(() -> setOnBattery(unplugged));
            }
        }
    }

}
