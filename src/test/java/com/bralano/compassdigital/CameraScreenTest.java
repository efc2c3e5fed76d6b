/*
 * Robolectric tests of the camera screen, reached through MainActivity's camera button. They cover
 * the preview, camera switching, tap focus, the location and heading overlay, zoom, the
 * night-vision exposure panel, flash, capture with a description in both orientations, the gallery
 * and the storage permission panel. setUp resets the AppManager and FileManager singletons, grants
 * permissions, registers a back and a front camera and both sensors, and makes AsyncTask work run
 * inline. The helpers reach the private fields mCamera, geocoder, mCameraHelper and currentScale
 * by reflection, so renaming those fields breaks the tests. Time moves only when the main looper
 * is idled.
 */
package com.bralano.compassdigital;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.utils.CameraHelper;
import com.bralano.compassdigital.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Shadow sensors added to the SensorManager in setUp; sense() delivers events through them.
     */
    private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    /**
     * Set by open(); each call replaces it with a new screen.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity cam;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        // A new FileManager reads the photo folder when first used, so files a test creates before
        // open() are listed.
        ReflectionHelpers.setStaticField(FileManager.class, "instance", null);
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE);
        // Facing 0 and 1 give the switch button a second camera to open; both report a 90-degree
        // orientation.
        for (int id = 0; id < 2; id++) { // 0 faces back, 1 front
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(sm).addSensor(accel);
        shadowOf(sm).addSensor(magnet);
        // AsyncTask background work then runs at once on the calling thread, while anything it
        // posts to the main looper still needs idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** MainActivity's camera button opens the camera screen. */
    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCamera).performClick();
        // The screen is built from the intent the camera button started, so any extras pass
        // through as in the app.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        cam = controller.get();
        // Runs the tasks posted during setup.
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs everything due by then;
        // 0 runs only what is already due.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private <T extends View> T v(int id) {
        return cam.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
        idle(0);
    }

    private Camera camera() {
        // Two reflective hops, first the activity's mCamera and then its mCameraInstance; null
        // when no camera is open.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(cam, "mCamera"), "mCameraInstance");
    }

    private void sense(Sensor sensor, float... values) {
        // Delivers one event with these values to every listener registered for the sensor.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(1).build(), sensor);
    }

    private void locate(double lat, double lon, float accuracy, double altitude) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(accuracy);
        loc.setAltitude(altitude);
        // The fixed bearing of 123 is what the course text shows later.
        loc.setBearing(123);
        loc.setTime(System.currentTimeMillis());
        // simulateLocation notifies the location listeners, and idle(0) then runs what they post.
        shadowOf(lm).simulateLocation(loc);
        idle(0);
    }

    private void address(String line) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        // The shadow Geocoder then answers every lookup with this one address.
        shadowOf((Geocoder) ReflectionHelpers.getField(cam, "geocoder")).setFromLocation(Collections.singletonList(address));
    }

    /** Hardware zoom steps 1x, 1.5x, 2x and 4x on the open camera. */
    private void zoomRatios() {
        Camera.Parameters p = camera().getParameters();
        // Ratios are given in hundredths, and max-zoom is the index of the last ratio (400, that
        // is 4x).
        p.set("zoom-supported", "true");
        p.set("zoom-ratios", "100,150,200,400");
        p.set("max-zoom", "3");
        p.setZoom(0);
        camera().setParameters(p);
    }

    /**
     * After the capture button: the camera ends its focusing, the picture is taken; types the
     * description, presses OK (or Cancel) and returns the saved photo. The screen is left as it
     * was drawn into the photo.
     */
    private File answer(String description, boolean ok) {
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        idle(300); // the description field is tapped into focus after 300 ms
        // The description dialog is the newest dialog, and its focused view is the text field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCurrentFocus()).setText(description);
        ShadowContentResolver resolver = shadowOf(cam.getContentResolver());
        // The insert count before the click shows when the save's MediaStore row appears.
        int saved = resolver.getInsertStatements().size();
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop also stops when the looper is idle, so it cannot spin forever if nothing is
        // saved; the count assertion below then fails.
        while (resolver.getInsertStatements().size() == saved && !looper.isIdle()) // up to the answer, and no layout pass after it
            looper.runOneTask();
        List<ShadowContentResolver.InsertStatement> rows = resolver.getInsertStatements();
        assertEquals(saved + 1, rows.size());
        // The DATA column of the newest row holds the saved file's path.
        return new File(rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    /** The description was laid out with its text when the photo was drawn: all its lines fit. */
    private TextView assertWholeDescription(int id) {
        TextView description = v(id);
        // Three lines, to match the three-line descriptions the tests type.
        assertEquals(3, description.getLineCount());
        // The content height is the view height less its top and bottom padding. Equality means
        // the view was measured with this text in place.
        assertEquals(description.getLayout().getHeight(),
                description.getHeight() - description.getTotalPaddingTop() - description.getTotalPaddingBottom());
        return description;
    }

    private static int cornerGreen(Bitmap bitmap) {
        // Pixel (4, 4), near the top-left corner, is compared between two captures to judge
        // brightness.
        return Color.green(bitmap.getPixel(4, 4));
    }

    @Test
    public void previewSwitchesCameraFocusesOnTapAndRefreshes() {
        open();
        // The preview is the first child of the root layout and receives the tap.
        View preview = ((android.view.ViewGroup) v(R.id.layRoot)).getChildAt(0);
        Camera back = camera();
        assertTrue(shadowOf(back).isPreviewing());
        click(R.id.btnSwitchCamera);
        // Switching releases the back camera and opens camera 1, the front-facing one from setUp.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Down at (100, 150), then up at (110, 160) 10 ms later; the focus ring is centred on the
        // up point.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 110, 160, 0));
        ImageView focus = v(R.id.imgFocus);
        assertEquals(View.VISIBLE, focus.getVisibility());
        idle(0);
        assertEquals(110, focus.getX() + focus.getWidth() / 2f, 0.5);
        assertEquals(160, focus.getY() + focus.getHeight() / 2f, 0.5);
        // A tap puts the camera into auto focus mode.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        // A successful autofocus shows the succeed image, and one second later the ring is hidden.
        assertEquals(R.drawable.focus_succeed, shadowOf(focus.getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals(View.GONE, focus.getVisibility());

        ((SeekBar) v(R.id.seekBarZoom)).setProgress(49);
        // The zoom bar was moved to 49 first, so the refresh can be seen to bring the text back to
        // X 1.0.
        Camera front = camera();
        click(R.id.btnRefresh);
        // Refresh opens camera 1 again, the one in use, as a new Camera instance.
        assertNotSame(front, camera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("X 1.0", text(R.id.txtZoom));

        CameraHelper helper = ReflectionHelpers.getField(cam, "mCameraHelper");
        // A helper whose openCamera always throws makes the next refresh fail to open a camera.
        ReflectionHelpers.setField(cam, "mCameraHelper", new CameraHelper(cam) {
            @Override
            public Camera openCamera(int id) {
                throw new RuntimeException("Camera in use");
            }
        });
        click(R.id.btnRefresh);
        // The working helper is restored before the retry, so only the pause keeps the retry from
        // opening one.
        ReflectionHelpers.setField(cam, "mCameraHelper", helper);
        controller.pause(); // left before the retry 3 s later: the retry opens no camera
        idle(3000);
        assertNull(camera());
    }

    @Test
    public void overlayShowsPlaceCourseAccuracyAltitudeAddressTimeAndHeading() {
        open();
        address("1 Macquarie St");
        locate(-33.8688, 151.2093, 4.5f, 58);
        // Degrees, minutes and seconds are truncated. 0.8688° is 52.128', and 0.128' is 7.68'',
        // shown as 7; the negative latitude gives S.
        assertEquals("33°52'7'' S 151°12'33'' E", text(R.id.txtLat));
        // The course text carries the bearing set in locate().
        assertEquals("COURSE 123° GPS", text(R.id.txtGPSCourse));
        assertEquals("4.5 M", text(R.id.lblAccur));
        assertEquals("58 M", text(R.id.lblAlt));
        // The address line is shown in upper case.
        assertEquals("1 MACQUARIE ST", text(R.id.txtAddress));
        // Only the shape of the time and date is checked, since they come from the current clock.
        assertTrue(text(R.id.txtDateTime).matches("\\d\\d:\\d\\d:\\d\\d   \\d\\d\\.\\d\\d\\.\\d{4}"));
        // Gravity along +z: the phone lies flat, screen up.
        sense(accel, 0, 0, 9.81f);
        sense(magnet, -20, 0, -40); // north on the phone's left: it faces east
        assertEquals("90° E", text(R.id.txtCourse));
    }

    @Test
    public void zoomStepsTheHardwareRatiosThenScalesAndRepeatsWhileHeld() {
        open();
        zoomRatios();
        click(R.id.zoomPlusBtn);
        assertEquals("X 2.0", text(R.id.txtZoom));
        assertEquals("2x", text(R.id.zoomProgressTxt));
        assertEquals(1, camera().getParameters().getZoom());
        assertEquals(1f, (float) ReflectionHelpers.getField(cam, "currentScale"), 0);

        ((SeekBar) v(R.id.seekBarZoom)).setProgress(119); // 12x: top step 4x, the filter scales 3x
        assertEquals("X 12.0", text(R.id.txtZoom));
        assertEquals("12x", text(R.id.zoomProgressTxt));
        assertEquals(3, camera().getParameters().getZoom());
        assertEquals(3f, (float) ReflectionHelpers.getField(cam, "currentScale"), 0.001);

        View minus = v(R.id.zoomMinusBtn);
        // A long click starts the repeat. After 100 ms the value must have stepped down at least
        // three times from 12x.
        minus.performLongClick();
        idle(100); // a step every 25 ms while held
        int held = Integer.parseInt(text(R.id.zoomProgressTxt).replace("x", ""));
        assertTrue(held <= 9);
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(100); // release adds one step and stops
        assertEquals((held - 1) + "x", text(R.id.zoomProgressTxt));

        SeekBar seek = v(R.id.seekBarZoom); // the steps stay within 1x and 30x
        seek.setProgress(299);
        // A plus press at the seek bar's top and a minus press at its bottom leave the zoom at its
        // 30x and 1x limits.
        click(R.id.zoomPlusBtn);
        assertEquals("X 30.0", text(R.id.txtZoom));
        seek.setProgress(0);
        click(R.id.zoomMinusBtn);
        assertEquals("X 1.0", text(R.id.txtZoom));
    }

    @Test
    public void nightVisionPanelBrightensThePicture() {
        open();
        View panel = v(R.id.layExp);
        // The panel fades in during the next 300 ms, ending fully opaque.
        click(R.id.btnNV);
        idle(300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1f, panel.getAlpha(), 0);
        click(R.id.btnCapture);
        // Cancel still saves the photo; this capture at exposure 0 is the baseline picture.
        answer("", false);
        Bitmap plain = ((BitmapDrawable) ((ImageView) v(R.id.imgPort)).getDrawable()).getBitmap();
        ((SeekBar) v(R.id.seekBarExposure)).setProgress(100);
        click(R.id.btnCapture);
        answer("", false);
        Bitmap bright = ((BitmapDrawable) ((ImageView) v(R.id.imgPort)).getDrawable()).getBitmap();
        // Only more than 3 times the baseline green is required, although 3 stops would be 8 times
        // the light.
        assertTrue(cornerGreen(bright) > 3 * cornerGreen(plain)); // 3 stops at 100

        click(R.id.btnNV);
        idle(300);
        // Closing the panel fades it out and puts the exposure back to 0.
        assertEquals(0f, panel.getAlpha(), 0);
        assertEquals(0, ((SeekBar) v(R.id.seekBarExposure)).getProgress());
    }

    @Test
    public void flashTurnsTheTorchOnAndOffOrSaysThereIsNone() {
        open();
        click(R.id.btnFlash);
        // Without FEATURE_CAMERA_FLASH the button only shows this toast.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        // The feature is set before a second open(), so the new screen finds a flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        open();
        click(R.id.btnFlash);
        // The button's selected state follows the torch: selected with FLASH_MODE_TORCH,
        // unselected with FLASH_MODE_OFF.
        assertTrue(v(R.id.btnFlash).isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        click(R.id.btnFlash);
        assertFalse(v(R.id.btnFlash).isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void captureSavesPictureWithOverlayPortraitAndTurnedLandscape() {
        String description = "Summit\nNorth ridge\n2 June";
        // Storage is denied first, so the capture has to ask for it.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        open();
        address("1 Macquarie St");
        locate(51.5, -0.12, 5, 20);
        click(R.id.btnCapture);
        // The capture asks for storage with request code 100, and the grant result is fed back by
        // hand.
        assertEquals(100, shadowOf(cam).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        cam.onRequestPermissionsResult(100, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Gives the capture, resumed after the grant, time to reach the autofocus step.
        idle(1000);

        File photo = answer(description, true);
        assertWholeDescription(R.id.txtDescPort);
        View port = v(R.id.layPort);
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.folder_name)), photo.getParentFile());
        // The saved image is exactly the portrait layout's size.
        assertEquals(port.getWidth(), saved.getWidth());
        assertEquals(port.getHeight(), saved.getHeight());
        // The picture view holds a bitmap as wide as the layout.
        Bitmap picture = ((BitmapDrawable) ((ImageView) v(R.id.imgPort)).getDrawable()).getBitmap();
        assertEquals(port.getWidth(), picture.getWidth());
        assertEquals(description, text(R.id.txtDescPort));
        assertEquals(View.VISIBLE, v(R.id.txtDescPort).getVisibility());
        // The portrait overlay copies the live coordinate text.
        assertEquals(text(R.id.txtLat), text(R.id.txtLat1));
        // FileManager now gives the saved file as the newest photo.
        assertEquals(Uri.fromFile(photo).toString(), FileManager.getInstance().getLastPhotoUri());

        sense(accel, -9.81f, 0, 0); // turned onto its side: 90 degrees
        click(R.id.btnCapture);
        // The landscape capture is cancelled but still saved; the typed description is not shown.
        File turned = answer("Summit", false);
        saved = BitmapFactory.decodeFile(turned.getPath());
        View land = v(R.id.layLand);
        // The saved image is the landscape layout turned a quarter, so its width and height are
        // swapped.
        assertEquals(land.getHeight(), saved.getWidth());
        assertEquals(land.getWidth(), saved.getHeight());
        // The landscape info block is rotated 270 degrees for a device held at 90.
        assertEquals(270f, v(R.id.layLandInfo).getRotation(), 0);
        assertEquals(View.INVISIBLE, v(R.id.txtDescLand).getVisibility());
        assertEquals(text(R.id.txtLat), text(R.id.txtLat2));
        assertEquals(View.VISIBLE, v(R.id.txtAddress2).getVisibility());

        open(); // a new camera screen, whose first photo is a landscape one with a description
        sense(accel, 9.81f, 0, 0); // turned the other way: 270 degrees
        click(R.id.btnCapture);
        answer(description, true);
        // The turned description still shows all its lines.
        TextView turnedDescription = assertWholeDescription(R.id.txtDescLand);
        // The view is rotated about its centre, so its on-screen half-width is height/2. Its
        // centre sits at half the layout height, and x + width/2 + height/2 puts its right edge on
        // the layout's right edge.
        assertEquals(v(R.id.layLand).getHeight() / 2f, turnedDescription.getY() + turnedDescription.getHeight() / 2f, 0.5);
        assertEquals(v(R.id.layLand).getWidth(), turnedDescription.getX() + (turnedDescription.getWidth() + turnedDescription.getHeight()) / 2f, 0.5);
    }

    @Test
    public void galleryLocationSettingsPermissionPanelAndBack() throws Exception {
        // One empty file in the photo folder before open(), so the FileManager reset in setUp
        // lists it as position 0.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.folder_name));
        dir.mkdirs();
        assertTrue(new File(dir, "1.jpg").createNewFile());
        // With both providers off, opening the screen starts the location source settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        open();
        ShadowActivity shadow = shadowOf(cam);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());

        click(R.id.imgGallery); // the gallery, and the newest photo on top of it
        Intent viewer = shadow.getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        // Read in start order: first the viewer at position 0, then the gallery.
        assertEquals(0, viewer.getIntExtra("pos", -1));
        assertEquals(GalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(R.id.btnCapture);
        cam.onRequestPermissionsResult(100, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied storage request shows the permission panel instead of capturing.
        assertEquals(View.VISIBLE, v(R.id.layPermissionInfo).getVisibility());
        // Back first closes the panel and keeps the screen open.
        cam.onBackPressed();
        assertEquals(View.GONE, v(R.id.layPermissionInfo).getVisibility());
        assertFalse(cam.isFinishing());
        cam.onRequestPermissionsResult(100, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Turn On opens this app's details page in system settings and hides the panel.
        click(R.id.btnTurnOn);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(View.GONE, v(R.id.layPermissionInfo).getVisibility());
        click(R.id.btnBack);
        // With no panel showing, the back button finishes the screen.
        assertTrue(cam.isFinishing());
    }

    @Test
    public void exposureStepsBy3From0To100() {
        open();
        // Minus at 0% stays at 0%.
        click(R.id.amplMinusBtn);
        assertEquals("0%", text(R.id.amplProgressTxt));
        // 33 steps of 3 reach 99%. One more is capped at 100%, and minus from 100% gives 97%.
        for (int i = 0; i < 33; i++) {
            click(R.id.amplPlusBtn);
        }
        assertEquals("99%", text(R.id.amplProgressTxt));
        click(R.id.amplPlusBtn);
        assertEquals("100%", text(R.id.amplProgressTxt));
        click(R.id.amplMinusBtn);
        assertEquals("97%", text(R.id.amplProgressTxt));
    }

    @Test
    public void coordinatesAreTruncatedDmsWithHemispheresAndFeetWhenImperial() {
        open();
        // Imperial units show feet: 3 m is 9.84 ft, shown as 9.8, and 100 m is 328.08 ft, shown as
        // 328.
        AppManager.getInstance().isMetric = false;
        locate(40.7128, -74.0060, 3, 100);
        // 40.7128° gives 42.768', then 0.768' gives 46.08'', shown as 46. For -74.0060, 0.006° is
        // 0.36' (0 minutes) and 21.6'', shown as 21, with W for the negative longitude.
        assertEquals("40°42'46'' N 74°0'21'' W", text(R.id.txtLat));
        assertEquals("9.8 FT", text(R.id.lblAccur));
        assertEquals("328 FT", text(R.id.lblAlt));
    }
}
