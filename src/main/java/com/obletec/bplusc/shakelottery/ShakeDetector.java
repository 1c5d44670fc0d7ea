/*
 * Turns accelerometer readings into shake callbacks. start registers this object with the default
 * accelerometer at game rate, each reading is checked in onSensorChanged, and stop unregisters it.
 * A null listener only suppresses the callback; lastShake still advances.
 */
package com.obletec.bplusc.shakelottery;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 用加速度传感器检测摇一摇：加速度超过重力的 2.5 倍算一次摇动，两次回调至少相隔 1 秒。
 * start 开始监听，stop 停止。
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_G = 2.5f;

    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;

    private OnShakeListener listener;

    /**
     * Uptime in milliseconds of the last accepted shake; 0 means there has been none yet.
     */
    private long lastShake;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without a sensor service or an accelerometer, start does nothing and no callbacks
        // arrive.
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
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Gives the magnitude of the acceleration vector in multiples of g, about 1.0 at rest. For
        // example, a reading of (20, 15, 10) gives sqrt(725) ≈ 26.9, and 26.9 / 9.81 ≈ 2.74, which
        // is above 2.5 and counts as a shake.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        // Uptime is used instead of wall time, so changing the clock cannot shorten or lengthen
        // the 1-second gap.
        long now = SystemClock.uptimeMillis();
        // The lastShake == 0 test lets the first shake through whatever the uptime is.
        if (g > SHAKE_G && (lastShake == 0 || now - lastShake >= SHAKE_INTERVAL)) {
            lastShake = now;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
