package com.bralano.compassdigital.utils;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralano.compassdigital.R;
import com.bralano.compassdigital.widgets.ArcView;

import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.SunPosition;

import java.util.Locale;

/**
 * The compass screen's Compass: each reading turns the arrow, writes the heading, places the sun
 * and moon markers round the dial, updates the start heading and its arc, and moves the level
 * bubble.
 */
public class CompassMagnetic extends Compass {
    /** The sun and moon azimuths are recomputed at most once a minute. */
    private static final long ASTRO_INTERVAL = 60 * 1000;

    private View sunView, moonView, layStartAngle;
    private ImageView leveler;
    private TextView txtAzimuth, txtAzimuthType, txtStartAngle;
    private ArcView arcView;
    private int levelerBgWidth, levelerLeft, levelerTop;

    private Location location;
    private float declination;
    private double sunAzimuth, moonAzimuth;
    private long astroTime;
    /** Magnetic heading in degrees, 0 to 360. */
    private float azimuth;
    private boolean headingStarted;
    private float startAzimuth;

    public CompassMagnetic(Context context) {
        super(context);
    }

    public void setSunView(View sunView) {
        this.sunView = sunView;
    }

    public void setMoonView(View moonView) {
        this.moonView = moonView;
    }

    public void setAzimuthTextView(TextView txtAzimuth, TextView txtAzimuthType) {
        this.txtAzimuth = txtAzimuth;
        this.txtAzimuthType = txtAzimuthType;
    }

    public void setArcView(ArcView arcView) {
        this.arcView = arcView;
    }

    public void setStartAngleViews(View layStartAngle, TextView txtStartAngle) {
        this.layStartAngle = layStartAngle;
        this.txtStartAngle = txtStartAngle;
    }

    /** left and top are the bubble's place when level; it moves up to the rim of its background. */
    public void setLeveler(ImageView leveler, int bgWidth, int left, int top) {
        this.leveler = leveler;
        this.levelerBgWidth = bgWidth;
        this.levelerLeft = left;
        this.levelerTop = top;
    }

    /** Takes the declination and the sun and moon azimuths for this place and the current time. */
    public void setLocation(Location location) {
        this.location = location;
        long now = System.currentTimeMillis();
        declination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                (float) location.getAltitude(), now).getDeclination();
        sunAzimuth = SunPosition.compute().at(location.getLatitude(), location.getLongitude()).on(new java.util.Date(now)).execute().getAzimuth();
        moonAzimuth = MoonPosition.compute().at(location.getLatitude(), location.getLongitude()).on(new java.util.Date(now)).execute().getAzimuth();
        astroTime = now;
        updateViews();
    }

    /** Holds the current heading: the start views show it and the arc shows the turn since. */
    public void startHeading() {
        headingStarted = true;
        startAzimuth = azimuth;
        layStartAngle.setVisibility(View.VISIBLE);
        arcView.setVisibility(View.VISIBLE);
        updateViews();
    }

    public void stopHeading() {
        headingStarted = false;
        layStartAngle.setVisibility(View.GONE);
        arcView.setVisibility(View.GONE);
    }

    @Override
    protected void showAzimuth(float azimuth) {
        this.azimuth = azimuth;
        if (location != null && System.currentTimeMillis() - astroTime > ASTRO_INTERVAL)
            setLocation(location);
        else
            updateViews();
    }

    private void updateViews() {
        boolean trueNorth = AppManager.getInstance().isTrueNorth;
        // With true north the declination at the last location is added to the magnetic heading.
        float offset = trueNorth && location != null ? declination : 0;
        float heading = normalize(azimuth + offset);
        int degrees = Math.round(heading) % 360;

        if (arrowView != null)
            arrowView.setRotation(-heading);
        if (txtAzimuth != null) {
            txtAzimuth.setText(String.format(Locale.US, "%d° %s", degrees, UnitConverter.headingSymbol(degrees)));
            txtAzimuthType.setText(trueNorth ? R.string.compass_true_north : R.string.compass_magnetic_north);
        }

        if (location != null) {
            // The markers turn round the dial's centre; the sun and moon azimuths are from true north.
            float trueHeading = azimuth + declination;
            if (sunView != null)
                sunView.setRotation(normalize((float) sunAzimuth - trueHeading));
            if (moonView != null)
                moonView.setRotation(normalize((float) moonAzimuth - trueHeading));
        }

        if (headingStarted) {
            float start = normalize(startAzimuth + offset);
            int startDegrees = Math.round(start) % 360;
            txtStartAngle.setText(String.format(Locale.US, "%d° %s", startDegrees, UnitConverter.headingSymbol(startDegrees)));
            // The turn since the start, -180 to 180: the arc runs from the start mark to the top.
            float turn = normalize(azimuth - startAzimuth + 180) - 180;
            arcView.setArc(-turn, turn);
        }
    }

    /** Moves the bubble away from the low side: a full g along an axis puts it on the rim. */
    @Override
    protected void onGravity(float[] gravity) {
        if (leveler == null)
            return;
        float max = (levelerBgWidth - leveler.getWidth()) / 2f;
        float dx = gravity[0] / SensorManager.STANDARD_GRAVITY;
        float dy = -gravity[1] / SensorManager.STANDARD_GRAVITY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length > 1) {
            dx /= length;
            dy /= length;
        }
        leveler.setX(levelerLeft + dx * max);
        leveler.setY(levelerTop + dy * max);
    }

    private static float normalize(float degrees) {
        float d = degrees % 360;
        return d < 0 ? d + 360 : d;
    }
}
