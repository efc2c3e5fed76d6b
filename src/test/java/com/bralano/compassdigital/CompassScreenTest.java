/*
 * Robolectric tests that drive the compass screen of MainActivity with simulated accelerometer,
 * magnetometer and GPS input, then check the texts, rotations and visibilities the compass
 * fragment shows. Each test starts with a newly built activity and a reset AppManager singleton,
 * so flags such as isMetric and isTrueNorth begin at their defaults. The helpers inject a sensor
 * event or a location fix and then drain the main looper, because the fragment's view changes are
 * only visible after queued main-thread work has run. Some private fields are read or set by
 * reflection to reach states such as elapsed timers without waiting in real time.
 */
package com.bralano.compassdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralano.compassdigital.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.shredzone.commons.suncalc.MoonPosition;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CompassScreenTest {
    private SensorManager sensors;
    private Sensor acc, mag;
    private ActivityController<MainActivity> controller;
    private CompassFragment fragment;
    /**
     * Elapsed-realtime stamp of the last simulated fix. give() advances it by two seconds on each
     * call, so every fix is newer than the one before.
     */
    private long fixTime;

    @Before
    public void setUp() {
        // Clears the AppManager singleton so that settings changed by an earlier test do not carry
        // into this one.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, so they are already in place when
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers one accelerometer and one magnetometer so the fragment has sensors to listen
        // to. send() targets these same instances.
        shadowOf(sensors).addSensor(acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The compass fragment is found by the tag "compass", and every view helper below searches
        // inside its view.
        fragment = (CompassFragment) controller.get().getSupportFragmentManager().findFragmentByTag("compass");
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI updates have happened before a
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The generic return lets callers assign the result to the view type they expect without a
     * cast.
     */
    private <T extends View> T v(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    /**
     * Delivers one event to the listeners of this sensor, with the given accuracy and a fixed
     * timestamp of 1, then idles so the UI reflects it.
     */
    private void send(Sensor sensor, int accuracy, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setAccuracy(accuracy).setTimestamp(1).build(), sensor);
        idle();
    }

    /** The phone lies flat, its top pointing at this magnetic heading, in a 50 μT field. */
    private void heading(double degrees) {
        // The field has 30 μT horizontal and 40 μT downward, so its magnitude is 50 μT. At 0° the
        // horizontal part lies along +y, the phone's top, and at 90° it is (-30, 0). Gravity along
        // +z means the phone lies face up.
        double r = Math.toRadians(degrees);
        send(acc, 3, 0, 0, 9.81f);
        send(mag, 3, (float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40);
    }

    private void give(double lat, double lon, double altitude, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(altitude);
        l.setSpeed(speed);
        // Bearing and accuracy are fixed, so every fix shows a course of 45.5° and an accuracy of
        // 5 m (16.4 ft).
        l.setBearing(45.5f);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(fixTime += 2_000_000_000L);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private static float declination(double lat, double lon) {
        // Declination at sea level for the current time. The tests compare the true-north heading
        // and the moon marker against it.
        return new GeomagneticField((float) lat, (float) lon, 0, System.currentTimeMillis()).getDeclination();
    }

    /** a - b in degrees, -180 to 180. */
    private static double diff(double a, double b) {
        // Java's % keeps the sign of the dividend, so 540 is added to make the value positive
        // before the second %. For example, a = 10 and b = 350 give -340 % 360 = -340, then +540 =
        // 200, then % 360 = 200, then -180 = 20.
        return ((a - b) % 360 + 540) % 360 - 180;
    }

    /**
     * ViewPager children are not ordered by page. Each child's private LayoutParams position is
     * read by reflection and matched against the current item, and the method returns null if no
     * child holds it.
     */
    private String page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == pager.getCurrentItem())
                return ((TextView) child).getText().toString();
        }
        return null;
    }

    @Test
    public void headingTurnsTheDialAndNamesTheDirection() {
        heading(90);
        assertEquals("90° E", text(R.id.txtHeading));
        assertEquals("MAGNETIC NORTH", text(R.id.txtHeadingType));
        // The dial turns opposite to the heading, so a heading of 90° gives a rotation of -90.
        assertEquals(-90, v(R.id.imgCompass).getRotation(), 0.5);
        heading(200);
        assertEquals("200° S", text(R.id.txtHeading));
    }

    @Test
    public void trueNorthAddsTheDeclinationOfTheLastLocation() {
        AppManager.getInstance().isTrueNorth = true;
        heading(90);
        // No location has arrived yet, so no declination is added even with true north on.
        assertEquals("90° E", text(R.id.txtHeading));
        assertEquals("TRUE NORTH", text(R.id.txtHeadingType));
        give(61.2, -149.9, 0, 0);
        heading(180);
        int expected = Math.round(180 + declination(61.2, -149.9));
        // Guards the test: the declination here is over 10°, large enough that the next checks
        // would fail if it were not added.
        assertTrue(Math.abs(expected - 180) > 10);
        assertEquals(expected + "°", text(R.id.txtHeading).split(" ")[0]);
        // The tolerance of 0.6 allows for expected being rounded to whole degrees.
        assertEquals(-expected, v(R.id.imgCompass).getRotation(), 0.6);
    }

    @Test
    public void fieldStrengthAndCalibrationDialog() {
        // The vector (30, 0, -40) has a magnitude of 50 μT, and low accuracy is enough to show the
        // calibration dialog.
        send(mag, SensorManager.SENSOR_STATUS_ACCURACY_LOW, 30, 0, -40);
        assertEquals("Magnetic field: 50 μT", text(R.id.magneticTxt));
        assertEquals(View.VISIBLE, v(R.id.calibrationDialog).getVisibility());
        click(R.id.closeCalibrationDialogBtn);
        assertEquals(View.GONE, v(R.id.calibrationDialog).getVisibility());
    }

    @Test
    public void calibrationDialogStaysShutForThirtySecondsAfterClosing() {
        send(mag, SensorManager.SENSOR_STATUS_UNRELIABLE, 30, 0, -40);
        click(R.id.closeCalibrationDialogBtn);
        send(mag, SensorManager.SENSOR_STATUS_UNRELIABLE, 30, 0, -40);
        assertEquals(View.GONE, v(R.id.calibrationDialog).getVisibility());
        // Moves the recorded close time back by 31 s instead of waiting, so the 30-second hold-off
        // has expired.
        ReflectionHelpers.setField(fragment, "calibrationDialogCloseTime", System.currentTimeMillis() - 31000);
        send(mag, SensorManager.SENSOR_STATUS_ACCURACY_LOW, 30, 0, -40);
        assertEquals(View.VISIBLE, v(R.id.calibrationDialog).getVisibility());
        // Good accuracy closes it too, and starts the window again.
        fragment.onAccuracyChanged(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        send(mag, SensorManager.SENSOR_STATUS_ACCURACY_LOW, 30, 0, -40);
        assertEquals(View.GONE, v(R.id.calibrationDialog).getVisibility());
    }

    @Test
    public void coordinatesPagerWithArrows() {
        give(-33.8688, 151.2093, 0, 0);
        ViewPager pager = v(R.id.longLatViewPager);
        // The first page shows degrees, minutes and seconds, longitude first, with hemisphere
        // letters. 0.2093° is 12.558', which is 12' 33.5'' and is shown as 33''.
        assertEquals("151°12'33'' E  33°52'7'' S", page(pager));
        assertFalse(v(R.id.leftLongLatBtn).isEnabled());
        click(R.id.rightLongLatBtn);
        assertEquals("151°12.559'  -33°52.129'", page(pager));
        give(-0.1807, -0.1246, 0, 0);
        // A new fix updates the open page. Both values are negative with a zero degree part, so
        // the sign must be written as -0.
        assertEquals("-0°7.476'  -0°10.842'", page(pager));
        give(-33.8688, 151.2093, 0, 0);
        click(R.id.rightLongLatBtn);
        assertEquals("151.209300°  -33.868800°", page(pager));
        click(R.id.rightLongLatBtn);
        // The last page shows the UTM zone, easting and northing, and the right arrow is then
        // disabled.
        assertEquals("56H 334369m E 6250948m N", page(pager));
        assertFalse(v(R.id.rightLongLatBtn).isEnabled());
        click(R.id.leftLongLatBtn);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(v(R.id.rightLongLatBtn).isEnabled());
    }

    @Test
    public void courseAndAccuracyInMetresOrFeet() {
        give(48.85, 2.35, 0, 0);
        // The course text is the fix bearing, 45.5, with a leading space.
        assertEquals(" 45.5°", text(R.id.txtCourse));
        assertEquals("GPS accuracy: 5.0 M", text(R.id.accurTxt));
        AppManager.getInstance().isMetric = false;
        // Setting the flag directly updates nothing by itself, so another fix is sent. 5 m /
        // 0.3048 gives 16.4 ft.
        give(48.85, 2.35, 0, 0);
        assertEquals("GPS accuracy: 16.4 F", text(R.id.accurTxt));
    }

    @Test
    public void refreshClearsReadingsAndHoldsOffFor1300ms() {
        give(48.85, 2.35, 120, 10);
        click(R.id.btnRefresh);
        // Refresh empties the course, accuracy and altitude together.
        assertEquals("", text(R.id.txtCourse) + text(R.id.accurTxt) + text(R.id.txtAlt));
        give(48.85, 2.35, 120, 10);
        // A fix that arrives inside the hold-off is ignored.
        assertEquals("", text(R.id.txtCourse));
        // Advances the main looper clock by 1300 ms so the hold-off ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        give(48.85, 2.35, 120, 10);
        assertEquals(" 45.5°", text(R.id.txtCourse));
        assertEquals("120 M", text(R.id.txtAlt));
    }

    @Test
    public void startHeadingAndArcAcrossNorth() {
        heading(350);
        // Tapping the dial records the current heading as the start heading and marks the dial
        // selected.
        click(R.id.imgCompass);
        assertTrue(v(R.id.imgCompass).isSelected());
        assertEquals(View.VISIBLE, v(R.id.layStartHeading).getVisibility());
        assertEquals("350° N", text(R.id.txtStartHeading));
        heading(10);
        View arc = v(R.id.arcView);
        assertEquals(View.VISIBLE, arc.getVisibility());
        // From 350° to 10° the arc spans 20° across north, not 340°.
        assertEquals(20f, (float) ReflectionHelpers.getField(arc, "sweepAngle"), 0.5f);
        assertEquals(-20f, (float) ReflectionHelpers.getField(arc, "startAngle"), 0.5f);
        // A second tap clears the start heading and hides the arc.
        click(R.id.imgCompass);
        assertEquals(View.GONE, v(R.id.layStartHeading).getVisibility());
        assertEquals(View.GONE, arc.getVisibility());
    }

    @Test
    public void sunAndMoonMarkers() {
        give(50, 10, 0, 0);
        heading(90);
        click(R.id.btnSunMoon);
        assertEquals(View.VISIBLE, v(R.id.sunView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.moonView).getVisibility());
        double moon = MoonPosition.compute().at(50, 10).now().execute().getAzimuth();
        // The moon marker is turned by the moon's azimuth minus the heading of 90° minus the local
        // declination. diff compares the two modulo 360, within 1°.
        assertEquals(0, diff(v(R.id.moonView).getRotation(), moon - 90 - declination(50, 10)), 1);
        click(R.id.btnSunMoon);
        assertEquals(View.GONE, v(R.id.sunView).getVisibility());
    }

    @Test
    public void torchToggle() {
        CameraManager cameras = (CameraManager) controller.get().getSystemService(Context.CAMERA_SERVICE);
        // Adds one camera with id "0" and default characteristics, whose torch state the button
        // toggles.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        click(R.id.btnFlash);
        assertTrue(v(R.id.btnFlash).isSelected());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        click(R.id.btnFlash);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void metricAndTrueNorthToggles() {
        give(61.2, -149.9, 0, 0);
        heading(180);
        // Default state: metric selected and magnetic north.
        assertTrue(v(R.id.metricBtn).isSelected());
        assertFalse(v(R.id.magneticBtn).isSelected());
        click(R.id.metricBtn);
        assertFalse(AppManager.getInstance().isMetric);
        // The accuracy switches to feet at once, without a new fix.
        assertEquals("GPS accuracy: 16.4 F", text(R.id.accurTxt));
        click(R.id.magneticBtn);
        heading(180);
        assertTrue(AppManager.getInstance().isTrueNorth);
        assertEquals("TRUE NORTH", text(R.id.txtHeadingType));
        // After pause and resume, the buttons still reflect the changed AppManager flags.
        controller.pause().resume();
        assertFalse(v(R.id.metricBtn).isSelected());
        assertTrue(v(R.id.magneticBtn).isSelected());
    }

    @Test
    public void levelBubbleMovesToTheHighSide() {
        View bubble = v(R.id.imgLeveler);
        // max is half of the spare width of the level background around the bubble.
        float max = (v(R.id.imgLevelerBG).getWidth() - bubble.getWidth()) / 2f;
        assertTrue(max > 0);
        // An x reading of 4.905 m/s² is half of g, a 30° tilt. It moves the bubble right by half
        // of max while y stays put.
        send(acc, 3, 4.905f, 0, 8.5f);
        assertEquals(bubble.getLeft() + max / 2, bubble.getX(), 1);
        assertEquals(bubble.getTop(), bubble.getY(), 1);
        // A y reading of 20 m/s², above g, moves the bubble up by the full max.
        send(acc, 3, 0, 20, 0);
        assertEquals(bubble.getTop() - max, bubble.getY(), 1);
    }

    @Test
    public void infoTabFromLocationUpdates() {
        // Switching to the clock tab and back selects the info page, item 0.
        controller.get().findViewById(R.id.btnTabClock).performClick();
        controller.get().findViewById(R.id.btnTabInfo).performClick();
        assertEquals(0, ((ViewPager) v(R.id.tabViewPager)).getCurrentItem());
        give(48.85, 2.35, 120, 10);
        assertEquals("120 M", text(R.id.txtAlt));
        // 10 m/s is 36 km/h. After a single fix, the minimum and maximum altitude are both 120 and
        // the average speed is still 0.
        assertEquals("36.0 KM/H", text(R.id.txtSpeed));
        assertEquals("120 M\n120 M", text(R.id.txtMinMaxAlt));
        assertEquals("0.0 KM/H\n36.0 KM/H", text(R.id.txtAvgMaxSpeed));
    }

    @Test
    public void infoSkipsZeroAltitudeKeepsExtremesAndCapsTheAverage() {
        give(48.85, 2.35, 120, 10);
        // A fix with altitude 0 is left out, so the shown altitude stays 120 and the extremes are
        // unaffected.
        give(48.85, 2.35, 0, 5);
        assertEquals("120 M", text(R.id.txtAlt));
        give(48.85, 2.35, 95, 5);
        give(48.85, 2.35, 130, 5);
        assertEquals("95 M\n130 M", text(R.id.txtMinMaxAlt));
        // 500 m north over the last 100 s: 5 m/s average.
        Object info = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "tabPagerAdapter"), "infoController");
        // Backdates the info controller's start by 100 s so the average speed can be checked
        // without waiting.
        ReflectionHelpers.setField(info, "startTime", System.currentTimeMillis() - 100000);
        // 111208 m per degree of latitude turns 500 m into degrees.
        give(48.85 + 500 / 111208.0, 2.35, 130, 5);
        // The maximum speed is still the 10 m/s of the first fix.
        assertEquals("18.0 KM/H\n36.0 KM/H", text(R.id.txtAvgMaxSpeed));
        AppManager.getInstance().isMetric = false;
        // This jump would give an average far above the recorded maximum. Both values show 22.3
        // mph, so the average is held at the maximum.
        give(48.9, 2.35, 130, 5);
        assertEquals("22.3 MPH\n22.3 MPH", text(R.id.txtAvgMaxSpeed));
        // 95 m and 130 m are shown in whole feet: 311.7 as 311 and 426.5 as 426.
        assertEquals("311 FT\n426 FT", text(R.id.txtMinMaxAlt));
    }

    @Test
    public void clockTabAndClocks() {
        controller.get().findViewById(R.id.btnTabClock).performClick();
        // One second on the main looper lets the clock tick fill in its texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewPager) v(R.id.tabViewPager)).getCurrentItem());
        assertEquals(new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(new Date()).toUpperCase(), text(R.id.dateTxt));
        assertTrue(text(R.id.gmtTimeTxt).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(R.id.localTimeTxt).matches("\\d\\d:\\d\\d:\\d\\d \\S+"));
        assertTrue(text(R.id.gmtTimeTxt_test).matches("GMT \\d\\d:\\d\\d:\\d\\d"));
        // With imperial units, the clocks switch to 12-hour times with AM or PM on the next tick.
        AppManager.getInstance().isMetric = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.gmtTimeTxt).matches("\\d\\d:\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(R.id.localTimeTxt_test).matches("\\d\\d:\\d\\d:\\d\\d [AP]M \\S+"));

        TextView date = v(R.id.dateTxt), local = v(R.id.localTimeTxt_test);
        controller.pause().stop().destroy(); // the screen is closed: the clocks stop
        // Lets any tick that is already due run before the texts are blanked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        date.setText("");
        local.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Nothing rewrote the blanked texts in two seconds, so the clock updates stopped with the
        // activity.
        assertEquals("", date.getText().toString() + local.getText());
    }
}
