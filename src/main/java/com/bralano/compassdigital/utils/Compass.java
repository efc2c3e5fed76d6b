package com.bralano.compassdigital.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.redinput.compassview.CompassView;

import java.util.Locale;

/**
 * Reads the accelerometer and the magnetic field sensor while started and shows the azimuth
 * (degrees from magnetic north, 0-359): the arrow image turns so it points north, the text view
 * reads for example "123°" (or "123° SE" with the direction) and the horizontal strip is moved to
 * the azimuth.
 */
public class Compass implements SensorEventListener {
    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    protected ImageView arrowView;
    private TextView azimuthTextView;
    private boolean showDirection;
    private CompassView horizontalCompass;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setArrowImageView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

    public void setAzimuthTextView(TextView azimuthTextView) {
        setAzimuthTextView(azimuthTextView, false);
    }

    /**
     * @param showDirection also write the direction letters, for example "123° SE"
     */
    public void setAzimuthTextView(TextView azimuthTextView, boolean showDirection) {
        this.azimuthTextView = azimuthTextView;
        this.showDirection = showDirection;
    }

    public void setHorizontalCompass(CompassView horizontalCompass) {
        this.horizontalCompass = horizontalCompass;
    }

    public void start() {
        register(Sensor.TYPE_ACCELEROMETER);
        register(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    private void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
            onGravity(gravity);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        float[] rotation = new float[9];
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        showAzimuth(((float) Math.toDegrees(orientation[0]) + 360) % 360);
    }

    /** Each accelerometer reading, in m/s² along the device's axes. */
    protected void onGravity(float[] gravity) {
    }

    /** Each new azimuth, 0 to 360 degrees from magnetic north. */
    protected void showAzimuth(float azimuth) {
        int degrees = Math.round(azimuth) % 360;
        if (arrowView != null) {
            arrowView.setRotation(-azimuth);
        }
        if (azimuthTextView != null) {
            azimuthTextView.setText(showDirection
                    ? String.format(Locale.US, "%d° %s", degrees, UnitConverter.headingSymbol(degrees))
                    : String.format(Locale.US, "%d°", degrees));
        }
        if (horizontalCompass != null) {
            horizontalCompass.setDegrees(azimuth);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
