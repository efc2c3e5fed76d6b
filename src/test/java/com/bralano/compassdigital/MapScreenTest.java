/*
 * Exercises the map fragment inside MainActivity: camera placement and tracking from simulated
 * fixes, the coordinate, UTM, scale and address readouts shown when the camera settles, the
 * sliding address panel, the SMS and share intents, the grid and map-type toggles, place search,
 * and the compass and clocks fed by sensor events. setUp clears AppManager, makes AsyncTask work
 * run inline, grants all permissions, registers an accelerometer and a magnetic sensor, starts the
 * activity and switches it to the map. Helpers reach the fragment's private mMap and geocoder
 * fields through reflection, and every action is followed by idle so delayed work has run before
 * any assertion.
 */
package com.bralano.compassdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralano.compassdigital.utils.AppManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Kept so a test can pause, stop, destroy or resume the very activity it checks.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapFragment map;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        // Every AsyncTask then runs synchronously on the thread that executes it, so its result is
        // in place when the triggering click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered so getDefaultSensor returns these sensors, which the compass test looks up
        // and sends events to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The map is shown in setUp so every test starts on the map screen; idle lets the fragment
        // finish its setup before it is looked up by tag.
        activity.findViewById(R.id.btnShowMap).performClick();
        idle();
        map = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
    }

    private static void idle() {
        // idleFor moves the fake clock forward by 2 s and runs everything due by then, not only
        // what is queued now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Both wall-clock time and elapsed-realtime nanos are set, so the fix has a current
        // timestamp in either clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private void click(int id) {
        map.requireView().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) map.requireView().findViewById(id)).getText().toString();
    }

    private CameraPosition camera() {
        return ((GoogleMap) ReflectionHelpers.getField(map, "mMap")).getCameraPosition();
    }

    /**
     * The target must match to 1e-9 degrees and the zoom exactly, with no tolerance.
     */
    private void assertCamera(double lat, double lon, float zoom) {
        assertEquals(lat, camera().target.latitude, 1e-9);
        assertEquals(lon, camera().target.longitude, 1e-9);
        assertEquals(zoom, camera().zoom, 0);
    }

    private static Address address(String line, String state, String city, String country, String postalCode) {
        // Parts given as null stay null, and a null line leaves the address with no lines at all.
        Address address = new Address(Locale.US);
        if (line != null)
            address.setAddressLine(0, line);
        address.setAdminArea(state);
        address.setLocality(city);
        address.setCountryName(country);
        address.setPostalCode(postalCode);
        return address;
    }

    private void answer(Object geocoderOwner, Address... addresses) {
        // Sets what the shadow Geocoder held in the owner's private geocoder field returns for
        // reverse lookups; with no addresses it returns an empty list.
        shadowOf((Geocoder) ReflectionHelpers.getField(geocoderOwner, "geocoder")).setFromLocation(Arrays.asList(addresses));
    }

    @Test
    public void firstFixCentresTrackingFollowsMyLocationReturns() {
        // The activity made again (rotation, or a new start in the same process): the old map no longer follows.
        GoogleMap old = ReflectionHelpers.getField(map, "mMap");
        CameraPosition before = old.getCameraPosition();
        // The first activity is destroyed and setUp builds a second one; the old map's camera
        // position must stay the very same object, so the new fix never moved it.
        controller.pause().stop().destroy();
        setUp();
        assertNull(shadowOf(activity).getLastRequestedPermission()); // granted: the map asks for nothing
        // The first fix centres the camera on itself at zoom 16.
        fix(48.8584, 2.2945);
        assertCamera(48.8584, 2.2945, 16);
        assertSame(before, old.getCameraPosition());

        // A later fix leaves the camera where it was while tracking is off.
        fix(48.86, 2.35);
        assertCamera(48.8584, 2.2945, 16);

        // With tracking on, every fix recentres the camera and the zoom stays 16.
        click(R.id.trackingBtn);
        fix(48.87, 2.36);
        assertCamera(48.87, 2.36, 16);

        // Zooming out to 15 and switching tracking off freezes the camera, while myLocationButton
        // then jumps to the latest fix and resets the zoom to 16.
        click(R.id.btnZoomOut);
        click(R.id.trackingBtn);
        fix(48.88, 2.37);
        assertCamera(48.87, 2.36, 15);
        click(R.id.myLocationButton);
        assertCamera(48.88, 2.37, 16);

        // With location denied, a pause and resume makes the screen ask for fine and then coarse
        // location, in that order.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void cameraIdleShowsCoordinatesScaleAndAddressOrOffline() {
        // The geocoder answer is set before the fix, so the first settled camera already shows
        // this address.
        answer(map, address("Champ de Mars", "Ile-de-France", "Paris", "France", "75007"));
        fix(48.875, 2.3125);
        // 48.875° is 48° plus 0.875 × 60 = 52.5', that is 52' plus 0.5 × 60 = 30''; likewise
        // 2.3125° is 2° 18.75', or 2° 18' 45''. Decimal degrees keep six places, while
        // degree-minutes drop trailing zeros.
        assertEquals("48°52'30'' N", text(R.id.latDmsTextView));
        assertEquals("2°18'45'' E", text(R.id.lonDmsTextView));
        assertEquals("48.875000°", text(R.id.latDTextView));
        assertEquals("2.312500°", text(R.id.lonDTextView));
        assertEquals("48°52.5'", text(R.id.latDmTextView));
        assertEquals("2°18.75'", text(R.id.lonDmTextView));
        assertEquals("31U 449589m E 5413788m N", text(R.id.utmLocTextView));
        // The same zoom-16 bar reads 152 m at latitude 0 in the next test; a Mercator map's ground
        // scale shrinks with cos latitude, and 152 × cos 48.875° is about 100.
        assertEquals("100 m", text(R.id.txtDistance));
        assertEquals("Champ de Mars, Ile-de-France, Paris, France, 75007", text(R.id.lblAddress));

        // With no active network, the next settled camera shows the offline text where the address
        // was.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.btnZoomIn);
        assertEquals("No Internet Connection", text(R.id.lblAddress));
    }

    @Test
    public void scaleShowsMetresUpTo1000ThenKmAndFeetUntilAWholeMile() {
        fix(0, 0);
        // At latitude 0 and zoom 16 the bar reads 152 m; two zoom-out steps give 611 m, about four
        // times as much, and a third gives 1.23 km.
        assertEquals("152 m", text(R.id.txtDistance));
        click(R.id.btnZoomOut);
        click(R.id.btnZoomOut);
        assertEquals("611 m", text(R.id.txtDistance));
        click(R.id.btnZoomOut);
        assertEquals("1.23 km", text(R.id.txtDistance));

        // In imperial units the 611 m bar shows as 2006 feet, which is about 611 m; two zoom-outs
        // later it reads 1.52 miles, about 2446 m.
        AppManager.getInstance().isMetric = false;
        click(R.id.btnZoomIn);
        assertEquals("2006 feet", text(R.id.txtDistance));
        click(R.id.btnZoomOut);
        click(R.id.btnZoomOut);
        assertEquals("1.52 miles", text(R.id.txtDistance));
    }

    @Test
    public void addressLeavesOutEmptyPartsAndUnnamedRoad() {
        fix(48.8584, 2.2945);
        // "Unnamed Road", an empty state and a null country are all left out, so only the city and
        // the postal code remain, joined by ", ".
        answer(map, address("Unnamed Road", "", "Paris", null, "75007"));
        click(R.id.btnZoomIn);
        assertEquals("Paris, 75007", text(R.id.lblAddress));

        // An address whose parts are all null gives the same no-results text as the empty answer
        // at the end.
        answer(map, address(null, null, null, null, null));
        click(R.id.btnZoomIn);
        assertEquals("Sorry no results found", text(R.id.lblAddress));

        // Any other address line is kept and placed first.
        answer(map, address("Main St", null, "Berlin", null, null));
        click(R.id.btnZoomIn);
        assertEquals("Main St, Berlin", text(R.id.lblAddress));

        answer(map);
        click(R.id.btnZoomIn);
        assertEquals("Sorry no results found", text(R.id.lblAddress));
    }

    @Test
    public void addressPanelSlidesOpenAndShut() {
        View panel = map.requireView().findViewById(R.id.layAddress);
        View arrow = map.requireView().findViewById(R.id.btnArrow);
        float closed = panel.getX();
        // Closed, the panel is shifted left until only the arrow's width plus 10 px of it stays
        // inside its parent: x = 10 + arrow width − panel width.
        assertEquals(10 + arrow.getWidth() - panel.getWidth(), closed, 0.5);

        click(R.id.btnArrow);
        assertTrue(arrow.isSelected());
        // Opening selects the arrow and moves the panel right by its own width minus the arrow's
        // width minus 72 dp; the second click restores the closed x.
        assertEquals(closed + panel.getWidth() - arrow.getWidth() - AppManager.getInstance().pxFromDp(72), panel.getX(), 0.5);

        click(R.id.btnArrow);
        assertFalse(arrow.isSelected());
        assertEquals(closed, panel.getX(), 0.5);
    }

    @Test
    public void smsSendsTheMapPosition() {
        // A negative longitude keeps its sign in the link and is printed with six decimals, so
        // -2.2945 becomes "-2.294500".
        fix(48.8584, -2.2945);
        // Earlier recorded intents are cleared, so getNextStartedActivity returns the one started
        // by this click.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.smsButton);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("http://www.google.com/maps/place/48.858400,-2.294500", sms.getStringExtra("sms_body"));
    }

    @Test
    public void shareSendsTheMapPositionAsText() {
        fix(48.8584, 2.2945);
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent arrives wrapped in a chooser, under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("http://www.google.com/maps/place/48.858400,2.294500", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gridButtonTogglesGridAndTargetOnly() {
        View grid = map.requireView().findViewById(R.id.gridView);
        // The grid view's private showOnlyTarget flag starts false and each click flips it.
        assertEquals(false, ReflectionHelpers.getField(grid, "showOnlyTarget"));
        click(R.id.gridButton);
        assertEquals(true, ReflectionHelpers.getField(grid, "showOnlyTarget"));
        click(R.id.gridButton);
        assertEquals(false, ReflectionHelpers.getField(grid, "showOnlyTarget"));
    }

    @Test
    public void zoomButtonsZoomInAndOut() {
        fix(48.8584, 2.2945);
        // Each zoom button changes the zoom by one level and keeps the target; at zoom 17 the bar
        // reads 50 m, half of the zoom-16 reading near this latitude.
        click(R.id.btnZoomIn);
        assertCamera(48.8584, 2.2945, 17);
        assertEquals("50 m", text(R.id.txtDistance));
        click(R.id.btnZoomOut);
        click(R.id.btnZoomOut);
        assertCamera(48.8584, 2.2945, 15);
    }

    @Test
    public void mapTypeCyclesNormalHybridSatelliteTerrain() {
        GoogleMap googleMap = ReflectionHelpers.getField(map, "mMap");
        // The map starts in normal mode; each click moves on to hybrid, satellite and terrain,
        // then back to normal.
        int[] cycle = {GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL};
        for (int type : cycle) {
            click(R.id.mapModeButton);
            assertEquals(type, googleMap.getMapType());
        }
    }

    @Test
    public void searchedPlaceMovesTheMapAndShowsItsAddress() {
        fix(48.8584, 2.2945);
        click(R.id.btnSearch);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // The places screen is built from the intent the search button recorded and is driven by
        // child position: the first child is the query field, the second the button that submits
        // it.
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        Address found = address("Pariser Platz 1", null, "Berlin", null, null);
        found.setLatitude(52.5163);
        found.setLongitude(13.3777);
        // The answer is set on the places activity's own geocoder, so submitting finds this
        // address together with its coordinates.
        answer(places, found);
        ViewGroup screen = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText("Brandenburger Tor");
        screen.getChildAt(1).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());

        // The result is handed back to the main activity; the map must then centre on the found
        // point at zoom 16 and show only the address line, because all other parts are null.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        idle();
        assertCamera(52.5163, 13.3777, 16);
        assertEquals("52.516300°", text(R.id.latDTextView));
        assertEquals("Pariser Platz 1", text(R.id.lblAddress));
    }

    @Test
    public void compassTurnsTheArrowAndClocksTick() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The device lies flat, with gravity only along z.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build(), accelerometer);
        // North lies to the device's left: it faces east.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetic, new float[]{-20, 0, -40}).build(), magnetic);
        idle();
        // Facing east, the azimuth reads 90°, and the compass image is rotated by minus the
        // azimuth, so -90°.
        assertEquals("90°", text(R.id.azimuthTextView));
        assertEquals(-90, map.requireView().findViewById(R.id.compassImageView).getRotation(), 0.5);

        DateTime now = new DateTime();
        // Local time must be HH:mm:ss; only the first five characters of the GMT text are
        // compared, against the current time in UTC, and the weekday is the upper-cased short
        // name.
        assertTrue(text(R.id.localTimeTextView).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(now.withZone(DateTimeZone.UTC).toString("HH:mm"), text(R.id.gmtTimeTextView).substring(0, 5));
        assertEquals(now.toString("dd.MM.yyyy"), text(R.id.dateTextView));
        assertEquals(now.toString("EEE").toUpperCase(), text(R.id.txtDayOfWeek));
    }
}
