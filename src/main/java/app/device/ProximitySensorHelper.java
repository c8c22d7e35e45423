/*
 * Watches the ambient light sensor and tells a ScreenController to switch its light on in the dark
 * and off in bright light. register attaches this listener only when the settings enable auto
 * light and the device has a light sensor, and unregister detaches it. Readings arrive in
 * onSensorChanged and are posted to the creating thread's Handler before setLight is called.
 */
package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import z9.ProximitySettings;
import z9.ScreenController;

public final class ProximitySensorHelper implements SensorEventListener {
    private Context context;
    /**
     * Non-null only while registered, which lets unregister tell whether there is anything to
     * detach.
     */
    private Sensor sensor;
    private ScreenController screenController;
    private ProximitySettings sensorSettings;

    // Handler to post results back to the thread that created this helper
    private Handler handler;

    public ProximitySensorHelper(Context context, ScreenController screenController, ProximitySettings sensorSettings) {
        this.context = context;
        this.screenController = screenController;
        this.sensorSettings = sensorSettings;

        handler = new Handler();
    }

    public void register() {
        if (sensorSettings.isAutoLightEnabled()) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void unregister() {
        if (sensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Removes this listener from every sensor it is registered for.
            sensorManager.unregisterListener(this);
            sensor = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float ambientLightSensorValue = event.values[0]; // in Lux units
        if (screenController != null) {
            // Readings between the two thresholds change nothing, so a value drifting around one
            // threshold does not toggle the light; for example 100 lux keeps the last state, 30
            // lux sends true and 500 lux sends false.
            if (ambientLightSensorValue <= 45.0f) { // dark
                postScreenState(true);
            } else if (ambientLightSensorValue >= 450.0f) {
                postScreenState(false);
            }
        }
    }

    private void postScreenState(final boolean screenOn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyScreenState(screenOn);
            }
        });
    }

    private void applyScreenState(boolean screenOn) {
        screenController.setLight(screenOn);
    }
}
