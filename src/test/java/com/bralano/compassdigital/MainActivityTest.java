/*
 * Drives MainActivity under Robolectric and checks what a user sees: which of the compass and map
 * fragments is shown, which page the tab pager holds, how a simulated GPS fix reaches AppManager
 * and the course text, how settings and the theme carry over a restart, and the explanation dialog
 * shown when no permission is granted. Every test first clears the AppManager singleton, then
 * builds the activity through start. give pushes a fix through the shadow LocationManager and
 * drains the main looper, so the UI is updated before the assertions run.
 */
package com.bralano.compassdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralano.compassdigital.danyl.ActivityUtils;
import com.bralano.compassdigital.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The four permissions that start(true) grants, and that the last test grants after the
     * dialog's button is pressed.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // Nulling the static field means the next getInstance call cannot return an object a
        // previous test changed.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
    }

    private MainActivity start(boolean granted) {
        // Grants must be in place before the activity is built, because setup runs onCreate
        // through onResume in one go and any permission check there sees only what is granted by
        // then.
        if (granted)
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // This comment is not needed; start returns the activity already resumed and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Location location(double lat, double lon, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setBearing(bearing);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * simulateLocation hands the fix to registered listeners, and idling the main looper runs
     * whatever they posted, so the screen shows the fix when give returns.
     */
    private static void give(Location location) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsCompassSwitchesToMapAndOpensCamera() {
        MainActivity activity = start(true);
        // Both fragments are found by tag from the start, so the buttons only change which one is
        // shown.
        CompassFragment compass = (CompassFragment) activity.getSupportFragmentManager().findFragmentByTag("compass");
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
        assertTrue(compass.getView().isShown());
        assertFalse(map.getView().isShown());

        activity.findViewById(R.id.btnShowMap).performClick();
        assertTrue(map.getView().isShown());
        assertFalse(compass.getView().isShown());

        activity.findViewById(R.id.btnShowCompass).performClick();
        assertTrue(compass.getView().isShown());
        assertFalse(map.getView().isShown());

        activity.findViewById(R.id.btnCamera).performClick();
        // The shadow records the started intent rather than launching it, so only its target class
        // is checked.
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabButtonsChangeTheCompassTab() {
        MainActivity activity = start(true);
        ViewPager tabs = activity.findViewById(R.id.tabViewPager);
        // Each tab button selects a fixed pager page: weather 2, clock 1, info 0.
        activity.findViewById(R.id.btnTabWeather).performClick();
        assertEquals(2, tabs.getCurrentItem());
        activity.findViewById(R.id.btnTabClock).performClick();
        assertEquals(1, tabs.getCurrentItem());
        activity.findViewById(R.id.btnTabInfo).performClick();
        assertEquals(0, tabs.getCurrentItem());
    }

    @Test
    public void deviceLocationReachesAppManagerAndTheCompassScreen() {
        MainActivity activity = start(true);
        Location fix = location(48.8584, 2.2945, 45f);
        give(fix);
        assertEquals(48.8584, AppManager.getInstance().currentLocation.getLatitude(), 1e-9);
        // The course text is the bearing with one decimal and a leading space, so 45f gives "
        // 45.0°".
        assertEquals(" 45.0°", ((TextView) activity.findViewById(R.id.txtCourse)).getText().toString());
    }

    @Test
    public void settingsSurviveARestart() {
        MainActivity activity = start(true);
        // One click each on metric, magnetic and themes; the fresh AppManager below must read back
        // isMetric false, isTrueNorth true and theme 1.
        activity.findViewById(R.id.metricBtn).performClick();
        activity.findViewById(R.id.magneticBtn).performClick();
        activity.findViewById(R.id.btnThemes).performClick();

        // Dropping the singleton and draining pending main-thread work acts as a restart, so the
        // new instance can only get these values from what the clicks stored.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        shadowOf(Looper.getMainLooper()).idle();
        AppManager restarted = AppManager.getInstance();
        assertFalse(restarted.isMetric);
        assertTrue(restarted.isTrueNorth);
        assertEquals(1, restarted.themeType);
    }

    @Test
    public void themesButtonCyclesThroughThreeSchemes() {
        MainActivity activity = start(true);
        // After the reset the theme is 0, so three clicks step 0 to 1, 1 to 2 and 2 back to 0, and
        // each time the root background must equal the matching THEME_COLORS entry.
        int[] expected = {1, 2, 0};
        for (int theme : expected) {
            activity.findViewById(R.id.btnThemes).performClick();
            assertEquals(theme, AppManager.getInstance().themeType);
            assertEquals(ActivityUtils.THEME_COLORS[theme],
                    ((ColorDrawable) activity.findViewById(R.id.mainRoot).getBackground()).getColor());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gotItDialogExplainsThenAsksForPermissionsAndLocationFollows() {
        MainActivity activity = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The explanation is the first child of the button's parent, and its laid-out text must
        // fit inside the view's height minus its top and bottom padding, so no line is cut off.
        TextView why = (TextView) ((ViewGroup) dialog.findViewById(R.id.btnGotIt).getParent()).getChildAt(0);
        assertTrue(why.getLayout().getHeight() <= why.getHeight() - why.getTotalPaddingTop() - why.getTotalPaddingBottom());
        assertNull(AppManager.getInstance().currentLocation);

        dialog.findViewById(R.id.btnGotIt).performClick();
        assertFalse(dialog.isShowing());
        // The request must contain camera, fine location and storage; coarse location is not
        // checked here.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] results = new int[asked.size()];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Granting on the shadow and then calling onRequestPermissionsResult by hand with request
        // code 1 plays the user's answer, after which a simulated fix reaches AppManager.
        activity.onRequestPermissionsResult(1, asked.toArray(new String[0]), results);
        give(location(10, 20, 0));
        assertEquals(20, AppManager.getInstance().currentLocation.getLongitude(), 1e-9);
    }
}
