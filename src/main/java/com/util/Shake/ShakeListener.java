/*
 * Listens to the accelerometer between start and stop, and calls the registered callback whenever
 * two accepted readings differ fast enough to reach the threshold.
 */
package com.util.Shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells when the phone is shaken: a change of acceleration past the threshold between two readings
 * at least 70 ms apart.
 */
public class ShakeListener implements SensorEventListener {
    private static final float SPEED_THRESHOLD = 3000;
    private static final long UPDATE_INTERVAL = 70;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private long lastUpdate;
    private float lastX, lastY, lastZ;

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    /**
     * Does nothing when the device has no accelerometer, so no shake is ever reported.
     */
    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - lastUpdate;
        // Readings closer than 70 ms to the last accepted one are dropped without updating the
        // stored values, so the change is measured against that accepted reading.
        if (interval < UPDATE_INTERVAL) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        boolean first = lastUpdate == 0;
        float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
        lastUpdate = now;
        lastX = x;
        lastY = y;
        lastZ = z;
        // The length of the change is scaled by the time between readings: a change of 30 m/s²
        // over 100 ms gives 30 / 100 * 10000 = 3000, just enough. The first reading is never
        // reported, since it is compared against zeros.
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
        if (!first && speed >= SPEED_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
