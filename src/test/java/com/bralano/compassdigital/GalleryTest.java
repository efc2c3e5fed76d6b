/*
 * Robolectric tests of the photo gallery. They write small JPEGs into the app's pictures folder,
 * reach the gallery from the main screen through the camera screen, and check the grid, the
 * full-screen viewer with its stepping and delete, and the column count for each display rotation.
 * Each photo's pixel width identifies it, so assertShows can tell which file an ImageView shows
 * once the image has loaded. The AppManager and FileManager singletons are reset before each test,
 * so no test starts with instances an earlier one created.
 */
package com.bralano.compassdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FileManager.class, "instance", null);
        // Photos go under the public Pictures directory, in a folder named by the folder_name
        // string resource.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.folder_name));
        dir.mkdirs();
    }

    /** A JPEG width px wide, modified at time; the width tells the photos apart on screen. */
    private File photo(String name, long time, int width) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The height is fixed at 4 px; only the width varies between photos.
            Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modification time sets the order the gallery uses, regardless of the file name.
        file.setLastModified(time);
        return file;
    }

    /** Waits for Universal Image Loader to put the photo width px wide into the view. */
    private static void assertShows(ImageView view, int width) throws Exception {
        // The image loads asynchronously, so this polls up to 250 times, 20 ms apart (about 5 s),
        // and idles the main looper each time so posted results are applied.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width) return;
            Thread.sleep(20);
        }
        throw new AssertionError("photo " + width + " px wide not shown");
    }

    /** MainActivity → camera button → the camera's gallery button, which opens the gallery and the newest photo. */
    private ActivityController<GalleryActivity> openFromMain() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers camera 0 so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCamera).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The gallery button starts two activities in order. The first is the photo viewer at the
        // newest photo, position filesCount - 1, and the second is the gallery itself.
        camera.findViewById(R.id.imgGallery).performClick();
        Intent viewer = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(FileManager.getInstance().getFilesCount() - 1, viewer.getIntExtra("pos", -1));
        Intent gallery = shadowOf(camera).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Only the gallery intent is built into an activity; the viewer intent is only checked.
        return Robolectric.buildActivity(GalleryActivity.class, gallery).setup();
    }

    private static ImageView cell(GalleryActivity gallery, int position) {
        RecyclerView recView = gallery.findViewById(R.id.recView);
        // Expects the holder at this position to be laid out, since
        // findViewHolderForAdapterPosition returns null otherwise.
        return recView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img);
    }

    @Test
    public void gridShowsSavedPhotosAndCloseSendsAd() throws Exception {
        // Names run opposite to age: p3 is the oldest and 10 px wide, and p0 is the newest and 13
        // px wide. The expected widths 10 to 13 therefore show that the grid sorts by time, oldest
        // first.
        for (int i = 0; i < 4; i++) photo("p" + (3 - i) + ".jpg", 1000000 + i * 1000, 10 + i); // oldest first, not by name
        GalleryActivity gallery = openFromMain().get();
        RecyclerView recView = gallery.findViewById(R.id.recView);
        // Three columns in the default rotation.
        assertEquals(3, ((GridLayoutManager) recView.getLayoutManager()).getSpanCount());
        assertEquals(4, recView.getChildCount());
        for (int i = 0; i < 4; i++) assertShows(cell(gallery, i), 10 + i);

        final int[] ads = {0};
        // Counts the SHOW_AD broadcasts sent through the local broadcast manager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ads[0]++;
            }
        }, new IntentFilter(NVApplication.SHOW_AD));
        gallery.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing sends exactly one ad broadcast and finishes the gallery.
        assertEquals(1, ads[0]);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void tapOpensPhotoWhichStepsAndDeletesThenGridRefreshes() throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) files[i] = photo("p" + i + ".jpg", 1000000 + i * 1000, 10 + i);
        ActivityController<GalleryActivity> controller = openFromMain();
        GalleryActivity gallery = controller.get();
        cell(gallery, 1).performClick();
        // Tapping a cell starts the viewer for a result, with the cell's position as pos.
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(1, started.intent.getIntExtra("pos", -1));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, started.intent).setup().get();
        ImageView img = viewer.findViewById(R.id.imgPhoto);
        assertShows(img, 11);
        viewer.findViewById(R.id.btnNext).performClick();
        assertShows(img, 12);
        viewer.findViewById(R.id.btnNext).performClick();
        // Next on the last photo stays there, so the reported position is still 2.
        assertEquals(2, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));
        viewer.findViewById(R.id.btnPrevious).performClick();
        assertShows(img, 11);

        viewer.findViewById(R.id.btnDelete).performClick();
        assertFalse(files[1].exists());
        // Deleting photo 1 removes its file, and the following photo takes its place. The viewer
        // therefore shows the 12 px photo at position 1 and flags the deletion in FileManager.
        assertShows(img, 12);
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));
        assertTrue(FileManager.getInstance().fileDeleted);

        viewer.finish();
        // Resuming the gallery after a deletion clears the flag and reloads the grid, which now
        // has two photos with the 12 px one at position 1.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FileManager.getInstance().fileDeleted);
        assertEquals(2, ((RecyclerView) gallery.findViewById(R.id.recView)).getChildCount());
        assertShows(cell(gallery, 1), 12);
    }

    @Test
    public void turnedDisplayGetsFiveColumnsUpsideDownThree() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // A quarter-turned display gives five columns.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        RecyclerView recView = Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.recView);
        assertEquals(5, ((GridLayoutManager) recView.getLayoutManager()).getSpanCount());
        // An upside-down display is portrait again and gives three columns.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        recView = Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.recView);
        assertEquals(3, ((GridLayoutManager) recView.getLayoutManager()).getSpanCount());
    }
}
