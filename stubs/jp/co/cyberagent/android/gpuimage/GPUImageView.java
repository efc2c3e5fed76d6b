// Stand-in for GPUImage's GPUImageView: shows the camera preview through the filters. With no
// OpenGL renderer, the preview is a plain placeholder: a fill whose colour goes through the
// filters (exposure brightens it) and a centred frame that the transform's scale enlarges.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends View {
    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    private static final int[] BASE_COLOR = {48, 64, 56};
    private final GPUImage gpuImage = new GPUImage(this);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImageView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        filter.setOnChanged(this::invalidate);
        invalidate();
    }

    /** The GL surface would stop here; the placeholder lets go of the camera and turns black. */
    public void onPause() {
        gpuImage.releaseCamera();
    }

    private int filtered(int[] rgb) {
        return Color.rgb(filter.apply(rgb[0]), filter.apply(rgb[1]), filter.apply(rgb[2]));
    }

    private int previewColor() {
        return gpuImage.hasCamera() ? filtered(BASE_COLOR) : Color.BLACK;
    }

    private void drawFrame(Canvas canvas, int width, int height) {
        if (!gpuImage.hasCamera()) {
            return;
        }
        framePaint.setColor(filtered(new int[]{BASE_COLOR[0] * 3, BASE_COLOR[1] * 3, BASE_COLOR[2] * 3}));
        float half = Math.min(width, height) / 8f * filter.scale();
        canvas.drawRect(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half, framePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(previewColor());
        drawFrame(canvas, getWidth(), getHeight());
    }

    /**
     * Writes the preview as it is shown, at the view's size, to Pictures/folderName/fileName as a
     * JPEG, then calls back on the main thread with the file's Uri. The camera screen passes its
     * screen rotation for width and height, so the view's own size is used.
     */
    public void saveToPictures(String folderName, String fileName, int width, int height,
                               final OnPictureSavedListener listener) {
        Bitmap picture = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        picture.eraseColor(previewColor());
        drawFrame(new Canvas(picture), picture.getWidth(), picture.getHeight());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        final File file = new File(folder, fileName);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("GPUImageView", "Could not save " + file, e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(Uri.fromFile(file));
            }
        });
    }
}
