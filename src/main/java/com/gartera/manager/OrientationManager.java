/*
 * Turns gravity-sensor readings into one of four orientation codes and tells a ProgressListener
 * whenever the code changes. The constructor looks up the sensor service and the default gravity
 * sensor, and register and unregister attach and detach this object as the listener.
 * onSensorChanged converts each event into an angle, buckets it, and calls onProgress only when
 * the bucket changes; the last code is the only state kept between events.
 */
package com.gartera.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.gartera.player.ProgressListener;

public class OrientationManager implements SensorEventListener {
    //上一次的方向
    private int lastOrientation = 0;
    private Context context;
    private SensorManager sensorManager;
    private ProgressListener listener;
    private Sensor sensor;


    public OrientationManager(Context context, ProgressListener listener) {
        this.context = context;
        sensorManager = (SensorManager) this.context.getSystemService(
                Context.SENSOR_SERVICE);
        this.listener = listener;
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }
    }
    public void register() {
            if (sensorManager != null) {
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
    }

    public void unregister() {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
            if (event.sensor == sensor) {
                if (listener != null) {
                    // The components are negated before use; a device held upright reports about
                    // (0, 9.81, 0), giving x 0 and y -9.81.
                    final float x = -event.values[0];
                    final float y = -event.values[1];
                    final float z = -event.values[2];
                    float magnitude = x * x + y * y;
                    // Don't trust the angle if the magnitude is small compared to the z
                    // value
                    if (magnitude * 4 >= z * z) {
                        float oneEightyOverPi = 57.29577957855f;
                        float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                        // For the upright example, atan2(9.81, 0) is 90 degrees, so orientation is
                        // 90 - 90 = 0; a reading of (9.81, 0, 0) gives atan2(0, -9.81) = 180 and
                        // orientation -90, which the loops below turn into 270.
                        int orientation = 90 - Math.round(angle);
                        // normalize to 0 - 359 range
                        while (orientation >= 360) {
                            orientation -= 360;
                        }
                        while (orientation < 0) {
                            orientation += 360;
                        }
                        int lastOrientation = this.lastOrientation;
                        // 45 to 135 gives 8, above 135 up to 225 gives 9, above 225 and below 315
                        // gives 0, and above 315 or below 45 gives 1; exactly 315 matches none of
                        // these, so the previous code is kept.
                        if (orientation >= 45 && orientation <= 135) {
                            lastOrientation = 8;
                        } else if (orientation > 135 && orientation <= 225) {
                            lastOrientation = 9;
                        } else if (orientation > 225 && orientation < 315) {
                            lastOrientation = 0;
                        } else if ((orientation > 315 && orientation < 360) || (orientation >= 0 && orientation < 45)) {
                            lastOrientation = 1;
                        }
                        // Repeated events in the same bucket produce only one callback.
                        if (this.lastOrientation != lastOrientation) {
                            this.lastOrientation = lastOrientation;
                            listener.onProgress(this.lastOrientation);
                            Log.e("OrientaSensorManager", "onOrientationChange:" + this.lastOrientation);
                        }
                    }
                }
            }
    }
}
