package com.bralano.compassdigital;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.redinput.compassview.CompassView;
import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.utils.CameraHelper;
import com.bralano.compassdigital.utils.Compass;
import com.bralano.compassdigital.utils.CustomTypefaceSpan;
import com.bralano.compassdigital.utils.FileManager;
import com.bralano.compassdigital.utils.GPUImageFilterTools;
import com.bralano.compassdigital.utils.Typefaces;
import com.bralano.compassdigital.utils.UnitConverter;
import com.bralano.compassdigital.widgets.RotateImageViewN;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity is its own click, seek bar, GoogleApiClient connection, fused location and
 * settings-result listener, so all these callbacks arrive on this instance; the warnings are
 * suppressed because it drives the deprecated android.hardware.Camera API throughout.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends AppCompatActivity
         implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult> {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Constant used in the location settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    protected static final String TAG = "NarKira";

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private boolean canFocus = true;
    /**
     * Maps the sensor angle onto screenDegree; enabled in onResume only when orientation can be
     * detected, and disabled in onPause.
     */
    private OrientationEventListener myOrientationEventListener;
    /**
     * Snapshot of screenDegree taken in takePicture; saveImage runs only after the description
     * dialog closes, so it uses this value to pick and rotate the layout for the angle at the
     * moment of capture, not the current one.
     */
    private int capturedScreenDegree = 0;
    private ConstraintLayout layRoot;
    /**
     * imgFocus is the tap-to-focus ring; btnFlash's selected state mirrors isFlashOn through
     * toggleButtonImage.
     */
    private ImageView imgFocus, btnFlash;
    /**
     * hasFlash is read once in onCreate from the package manager; isFlashOn changes only after the
     * camera accepted the new flash mode.
     */
    private boolean isFlashOn, hasFlash;
    /**
     * Provides access to the Fused Location Provider API.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Pixel size of the display read once in onCreate; used to park the off-screen composition
     * layouts, place the zoom panel and position the rotated landscape overlay in saveImage.
     */
    private int screenWidth, screenHeight;
    private RotateImageViewN imgGallery;
    /**
     * Recreated by every setFilter call; updateZoom writes its scale matrix, so setFilter must run
     * before any zoom update takes effect on the preview.
     */
    private GPUImageTransformFilter scaleFilter;
    /**
     * currentZoom stays within 1 to TOTAL_ZOOM and moves by ZOOM_STEP per button step;
     * exposureValue stays within 0 to 100 and moves by EXPOSURE_STEP, so from 99 one step up gives
     * 102, clamped to 100.
     */
    private static final float TOTAL_ZOOM = 30f, ZOOM_STEP = 1f, EXPOSURE_STEP = 3;
    /**
     * currentZoom is the total magnification asked for; currentScale is the share left for the GPU
     * transform once updateZoom has chosen a hardware zoom ratio.
     */
    private float currentScale = 1f, currentZoom = 1f;
    /**
     * Owns the open Camera; its mCameraInstance field is read directly by focus, flash, zoom and
     * capture code and is null whenever no camera is open.
     */
    private CameraLoader mCamera;
    private GPUImageView mGPUImageView;
    /**
     * Adjusts the exposure filter of the group most recently built by setFilter; null until the
     * first setFilter, which updateExposure and onProgressChanged both check.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private ImageView imgPort, imgLand;
    private Handler focusHandler = new Handler();
    /**
     * Three parallel sets of labels: the unsuffixed ones are the live overlay, the "1" set sits in
     * the portrait composition layout layPort and the "2" set in the landscape one layLand;
     * takePicture copies the live texts into both sets.
     */
    private TextView zoomProgressTxt, amplProgressTxt, txtZoom,
            txtCourse, txtGPSCourse, lblAlt, lblAccur, txtAddress, txtDateTime, txtLat, txtDescPort, txtDescLand,
            txtCourse1, txtGPSCourse1, lblAlt1, lblAccur1, txtAddress1, txtDateTime1, txtLat1,
            txtCourse2, txtGPSCourse2, lblAlt2, lblAccur2, txtAddress2, txtDateTime2, txtLat2;
    /**
     * layPort and layLand are composition layouts moved to the right of the screen in onCreate so
     * they are laid out and drawable without being seen; layInfo is the panel shown when the
     * storage permission is refused; viewAnim is the capture flash overlay.
     */
    private View layZoom, viewAnim, layInfo, layExp, layLand, layPort, layLandInfo;
    private CircleProgressBar zoomProgress, amplProgress;
    private CameraHelper mCameraHelper;
    private SeekBar seekBarExposure, seekBarZoom;
    /**
     * Month.day.year part of the clock text built in updateTimes.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
    private Compass compass;
    /**
     * Exposure as a 0 to 100 percentage; the buttons change it and updateExposure passes its
     * integer part to the filter adjuster and the ring.
     */
    private float exposureValue = 0f;
    private Geocoder geocoder;
    /**
     * Allows only one GetAddressTask at a time: getAddress clears it when starting a task and
     * onPostExecute sets it again, so location fixes that arrive meanwhile skip geocoding.
     */
    private boolean loadAddress = true;

    /**
     * Tracks whether location updates are currently requested.
     */
    protected Boolean mRequestingLocationUpdates = false;

    /**
     * Hides the focus ring; posted one second after a focus result and removed whenever a new tap
     * starts focusing, so a quick second tap keeps the ring on screen.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    // Single step for the zoom and exposure +/- buttons
    private View.OnClickListener onClickListener = new CameraClickListener(this);

    /**
     * Picks the target from the button id (zoom buttons set isZoomSelected, exposure buttons clear
     * it) and applies one step; for example zoomPlusBtn at 3x gives 4x and amplMinusBtn at 50
     * percent gives 47.
     */
    void onStepClick(View view) {
            switch (view.getId()) {
                case R.id.amplMinusBtn:
                    isZoomSelected = false;
                    decrement();
                    break;
                case R.id.amplPlusBtn:
                    isZoomSelected = false;
                    increment();
                    break;
                case R.id.zoomMinusBtn:
                    isZoomSelected = true;
                    decrement();
                    break;
                case R.id.zoomPlusBtn:
                    isZoomSelected = true;
                    increment();
                    break;
            }
            // Cleared after the step so increment and decrement default to exposure until a zoom
            // button selects zoom again.
            isZoomSelected = false;
    }

    // Starts repeating steps while a +/- button is held
    private View.OnLongClickListener onLongClickListener = new CameraLongClickListener(this);

    /**
     * Sets the direction from the minus ids and the target from the zoom ids, then posts the first
     * RptUpdater at once; it keeps reposting itself every REP_DELAY while a direction flag stays
     * set.
     */
    boolean onStepLongClick(View view) {
            mAutoDecrement = view.getId() == R.id.zoomMinusBtn || view.getId() == R.id.amplMinusBtn;
            mAutoIncrement = !mAutoDecrement;
            isZoomSelected = view.getId() == R.id.zoomMinusBtn || view.getId() == R.id.zoomPlusBtn;
            repeatUpdateHandler.post(new CameraActivity.RptUpdater());
            // Consumed, so the release adds only the one step from onStepTouch.
            return true;
    }

    /**
     * Written by the orientation listener and only ever 0, 90 or 270, since the 135 to 225 degree
     * band also maps to 0.
     */
    private int screenDegree = 0;

    // Stops the repeating steps when the held button is released
    private View.OnTouchListener onTouchListener = new CameraTouchListener(this);

    /**
     * On release or cancel of a held button, clearing both flags makes the next RptUpdater run
     * stop reposting, which ends the repeat; performClick then runs the view's click handling.
     * Returning false leaves the view's own touch handling, including long-press detection, in
     * place.
     */
    boolean onStepTouch(View v, MotionEvent event) {
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && (mAutoIncrement || mAutoDecrement)) {
                mAutoIncrement = false;
                mAutoDecrement = false;
                v.performClick();
            }
            return false;
    }

    /**
     * Fills screenWidth and screenHeight from the default display's metrics; called only from
     * onCreate, so the values are not refreshed later.
     */
    public void initScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Scales by the physical horizontal density xdpi over the default 160, not by the logical
     * density; with xdpi 320, 32 dp gives 64 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView installs the content, so this
        // order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        initScreenSize();
        // Each of the four +/- buttons gets a click listener for single steps, a long-click
        // listener that starts repeating and a touch listener that stops the repeat on release.
        View minusButton = findViewById(R.id.amplMinusBtn);
        View plusButton = findViewById(R.id.amplPlusBtn);
        View btnZoomMinus = findViewById(R.id.zoomMinusBtn);
        View btnZoomPlus = findViewById(R.id.zoomPlusBtn);
        minusButton.setOnLongClickListener(onLongClickListener);
        plusButton.setOnLongClickListener(onLongClickListener);
        btnZoomMinus.setOnLongClickListener(onLongClickListener);
        btnZoomPlus.setOnLongClickListener(onLongClickListener);
        minusButton.setOnClickListener(onClickListener);
        plusButton.setOnClickListener(onClickListener);
        btnZoomMinus.setOnClickListener(onClickListener);
        btnZoomPlus.setOnClickListener(onClickListener);
        minusButton.setOnTouchListener(onTouchListener);
        plusButton.setOnTouchListener(onTouchListener);
        btnZoomMinus.setOnTouchListener(onTouchListener);
        btnZoomPlus.setOnTouchListener(onTouchListener);
        txtZoom = findViewById(R.id.txtZoom);
        layZoom = findViewById(R.id.layZoom);
        layExp = findViewById(R.id.layExp);
        layInfo = findViewById(R.id.layPermissionInfo);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        btnFlash = findViewById(R.id.btnFlash);
        imgGallery = findViewById(R.id.imgGallery);
        zoomProgress = findViewById(R.id.zoomProgress);
        amplProgress = findViewById(R.id.amplProgress);
        zoomProgressTxt = findViewById(R.id.zoomProgressTxt);
        amplProgressTxt = findViewById(R.id.amplProgressTxt);
        txtGPSCourse = findViewById(R.id.txtGPSCourse);
        txtCourse = findViewById(R.id.txtCourse);
        lblAlt = findViewById(R.id.lblAlt);
        lblAccur = findViewById(R.id.lblAccur);
        txtGPSCourse1 = findViewById(R.id.txtGPSCourse1);
        txtCourse1 = findViewById(R.id.txtCourse1);
        lblAlt1 = findViewById(R.id.lblAlt1);
        lblAccur1 = findViewById(R.id.lblAccur1);
        txtGPSCourse2 = findViewById(R.id.txtGPSCourse2);
        txtCourse2 = findViewById(R.id.txtCourse2);
        lblAlt2 = findViewById(R.id.lblAlt2);
        lblAccur2 = findViewById(R.id.lblAccur2);

        txtLat = findViewById(R.id.txtLat);
        txtDateTime = findViewById(R.id.txtDateTime);
        txtAddress = findViewById(R.id.txtAddress);

        layPort = findViewById(R.id.layPort);
        imgPort = findViewById(R.id.imgPort);
        txtLat1 = findViewById(R.id.txtLat1);
        txtDateTime1 = findViewById(R.id.txtDateTime1);
        txtAddress1 = findViewById(R.id.txtAddress1);
        txtDescPort = findViewById(R.id.txtDescPort);

        layLand = findViewById(R.id.layLand);
        layLandInfo = findViewById(R.id.layLandInfo);
        imgLand = findViewById(R.id.imgLand);
        txtLat2 = findViewById(R.id.txtLat2);
        txtDateTime2 = findViewById(R.id.txtDateTime2);
        txtAddress2 = findViewById(R.id.txtAddress2);
        txtDescLand = findViewById(R.id.txtDescLand);


        findViewById(R.id.btnRefresh).setOnClickListener(this);
        findViewById(R.id.btnNV).setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        findViewById(R.id.btnCapture).setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        View cameraSwitchView = findViewById(R.id.btnSwitchCamera);
        cameraSwitchView.setOnClickListener(this);
        // The switch button stays usable only when both a front and a back camera exist, because
        // switchCamera cycles through every camera id.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            cameraSwitchView.setVisibility(View.INVISIBLE);
        }

        // The ring's maximum equals TOTAL_ZOOM so it reads full at 30x; updateZoom sets the
        // integer part of currentZoom as progress.
        zoomProgress.setMax((int) TOTAL_ZOOM);
        myOrientationEventListener
                = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Sensor angles from 45 up to 315 are split into bands: 100 gives 90, 200 gives 0
                // and 300 gives 270; angles below 45 or from 315 up give 0.
                if (orientation < 315 && orientation >= 45) {
                    if (orientation < 135) {
                        screenDegree = 90;
                    } else if (orientation < 225) {
                        screenDegree = 0;
                    } else {
                        screenDegree = 270;
                    }
                } else {
                    screenDegree = 0;
                }
            }
        };
        hasFlash = this.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        CompassView horizonCompass = findViewById(R.id.compass);
        horizonCompass.setDegrees(0);
        horizonCompass.setLineColor(Color.WHITE);
        horizonCompass.setTextColor(Color.WHITE);
        horizonCompass.setShowMarker(false);
        horizonCompass.setRangeDegrees(270);
        // The Compass helper drives both the horizontal compass strip and the course text
        // txtCourse with the device azimuth; it is started in onResume and stopped in onPause.
        compass = new Compass(this);
        compass.setHorizontalCompass(horizonCompass);
        compass.setAzimuthTextView(txtCourse, true);

        // Used only inside GetAddressTask, off the main thread, to turn a fix into an address in
        // the device's locale.
        geocoder = new Geocoder(this, Locale.getDefault());
        buildGoogleApiClient();
        // createLocationRequest must run before buildLocationSettingsRequest, which adds
        // mLocationRequest to the settings request it builds.
        createLocationRequest();
        buildLocationSettingsRequest();


        // The landscape info block is rotated by 90 or 270 degrees in saveImage, so its width is
        // set to the screen height to span the long side after rotation.
        layLandInfo.getLayoutParams().width = screenHeight;
        // Placing both composition layouts at x equal to the screen width keeps them just off the
        // right edge: laid out with real sizes for captureView, but not visible.
        layPort.setX(screenWidth);
        layLand.setX(screenWidth);

        txtLat.setTypeface(Typefaces.get(this, getString(R.string.font_arial)));
        txtGPSCourse.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtAddress.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtDateTime.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAccur.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAlt.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));

        txtLat1.setTypeface(Typefaces.get(this, getString(R.string.font_arial)));
        txtGPSCourse1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtAddress1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtDateTime1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAccur1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAlt1.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));

        txtLat2.setTypeface(Typefaces.get(this, getString(R.string.font_arial)));
        txtGPSCourse2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtAddress2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        txtDateTime2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAccur2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));
        lblAlt2.setTypeface(Typefaces.get(this, getString(R.string.font_arial_bold)));

        seekBarZoom = findViewById(R.id.seekBarZoom);
        seekBarZoom.setOnSeekBarChangeListener(this);
        seekBarExposure = findViewById(R.id.seekBarExposure);
        seekBarExposure.setOnSeekBarChangeListener(this);
        seekBarExposure.setProgress(0);

        // The zoom panel can only be placed once its size and the bars' sizes are known, so this
        // runs on the first layout pass and removes itself at once to run only once.
        layZoom.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layZoom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            layZoom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        View bottomBarView = findViewById(R.id.bottomBarBg);
                        View layInfoView = findViewById(R.id.layInfo);
                        // Puts the panel's horizontal centre 32 dp in from the right edge, using
                        // dpToPx.
                        layZoom.setX(screenWidth - layZoom.getWidth() / 2 - dpToPx(32));
                        // Centres the panel vertically in the gap between the bottom of layInfo
                        // and the top of the bottom bar; with a 1920 px screen, a 240 px bar,
                        // layInfo at y 100 with height 200 and a 600 px panel, top is (1920 - 600
                        // - 240 + 100 + 200) / 2 = 690, then it is raised by 25 dp.
                        float top = (screenHeight - layZoom.getHeight() - bottomBarView.getHeight() + layInfoView.getY() + layInfoView.getHeight()) / 2f;
                        layZoom.setY(top - AppManager.getInstance().pxFromDp(25));
                    }
                });
    }

    /**
     * Creates a new GPUImageView on each resume and inserts it at index 0 so it sits behind every
     * other child; onPause removes it again, and CameraLoader hands the camera to this view.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            private static final int CLICK_ACTION_THRESHOLD = 200;
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without an open camera the down event is not consumed, so the view receives no
                // further events of that gesture.
                if (mCamera == null || mCamera.mCameraInstance == null) return false;
                // A single-finger gesture counts as a tap when down and up lie within 200 px of
                // each other on both axes, for example 150 px right and 40 px down; only then does
                // autoFocus run at the up position.
                if (event.getPointerCount() == 1 && canFocus) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float endX = event.getX();
                            float endY = event.getY();
                            if (isAClick(startX, endX, startY, endY)) {
                                autoFocus(event);
                            }
                            break;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    canFocus = true;
                }
                // Consuming every event is needed so the view keeps receiving the move and up
                // events after ACTION_DOWN.
                return true;
            }

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
            }
        });
    }

    /**
     * Centres the ring on the touch point, switches to FOCUS_MODE_AUTO, restarts the preview and
     * runs a single focus pass whose result changes the ring image before it hides after one
     * second. The continuous mode chosen in setUpCamera stays replaced until the camera is set up
     * again, so capture afterwards focuses before shooting.
     */
    void autoFocus(MotionEvent event) {
        if (mCamera == null || mCamera.mCameraInstance == null) {
            return;
        }
        // Removing a pending hide first keeps an earlier focus result from hiding the ring of this
        // new focus pass.
        focusHandler.removeCallbacks(focusRunnable);
        imgFocus.setX(event.getX() - (imgFocus.getLayoutParams().width / 2f));
        imgFocus.setY(event.getY() - (imgFocus.getLayoutParams().height / 2f));
        imgFocus.setImageResource(R.drawable.focus);
        imgFocus.setVisibility(View.VISIBLE);
        Camera camera;
        try {
            camera = mCamera.mCameraInstance;
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            if (!params.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.cancelAutoFocus();
            camera.setParameters(params);
            camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        imgFocus.setImageResource(R.drawable.focus_succeed);
                    } else {
                        imgFocus.setImageResource(R.drawable.focus_failed);
                    }
                    focusHandler.postDelayed(focusRunnable, 1000);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
    }

    /**
     * Builds a new group with the transform before the exposure filter, so the preview is scaled
     * first and then brightened, and points mFilterAdjuster at the new exposure filter. With
     * animate true, as from onResume, the stored zoom and exposure are applied and then the seek
     * bar values are replayed last, so the bar positions decide the final state; with false both
     * bars go back to 0.
     */
    private void setFilter(boolean animate) {
        List<GPUImageFilter> filters = new LinkedList<>();
        scaleFilter = new GPUImageTransformFilter();
        GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(scaleFilter);
        filters.add(exposureFilter);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);
        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        if (animate) {
            updateExposure();
            updateZoom();
            // Seek bar progress 0 replays as zoomTo(0.1), which is clamped to 1x.
            onProgressChanged(seekBarZoom, seekBarZoom.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarExposure.setProgress(0);
            seekBarZoom.setProgress(0);
        }
    }

    /**
     * The flash is turned off before mCamera.onPause releases the camera, because switching torch
     * mode needs the open camera; the camera is released before the GPU view is paused and
     * removed, and any failure there is only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Updates are removed only while connected; after disconnection in onStop they would
            // be gone anyway.
            stopLocationUpdates();
        }
        turnOffFlash();
        compass.stop();
        myOrientationEventListener.disable();
        try {
            mCamera.onPause();
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Closes the activity without asking when any of the camera, coarse or fine location
     * permissions is missing. The GPU view must exist before mCamera.onResume hands the camera to
     * it, and setFilter comes after so its updateZoom finds an open camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
        compass.start();
        imgFocus.setVisibility(View.GONE);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            finish();
            return;
        }
        // When the client is not connected yet, onConnected starts the updates instead.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
        initGpuImageView();
        mCamera.onResume();
        setFilter(true);
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
        displayImage(false);
        FileManager.getInstance().initPhotosPaths();
    }

    /**
     * Shows the newest saved photo as the gallery thumbnail when one exists; with animate,
     * viewAnim fades to full opacity in 200 ms and snaps back to transparent at the end, a brief
     * flash after each save.
     */
    private void displayImage(boolean animate) {
        String lastImageUri = FileManager.getInstance().getLastPhotoUri();
        if (lastImageUri != null) {
            ImageLoader.getInstance().displayImage(lastImageUri, imgGallery);
        }
        if (animate) {
            viewAnim.animate().alpha(1f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    viewAnim.setAlpha(0f);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Refresh reopens the current camera, rebuilds the filters without replay and resets
            // exposure to 0 and zoom to 1x both in the preview and in both seek bars.
            case R.id.btnRefresh:
                mCamera.refreshCamera();
                setFilter(false);
                exposureValue = 0;
                currentZoom = currentScale = 1;
                updateZoom();
                updateExposure();
                seekBarZoom.setProgress(0);
                seekBarExposure.setProgress(0);
                break;
            case R.id.btnNV:
                // The button's selected state is the exposure panel's shown state: selecting fades
                // it in, deselecting fades it out and returns the exposure bar to 0.
                view.setSelected(!view.isSelected());
                if (!view.isSelected()) {
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(layExp, "alpha", 0f);
                    fadeAnim.setDuration(300);
                    fadeAnim.start();
                    seekBarExposure.setProgress(0);
                } else {
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(layExp, "alpha", 1f);
                    fadeAnim.setDuration(300);
                    fadeAnim.start();
                    layExp.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnFlash:
                if (hasFlash) {
                    if (!isFlashOn) {
                        turnOnFlash();
                    } else {
                        turnOffFlash();
                    }
                } else {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.btnSwitchCamera:
                // The torch is turned off before switching so isFlashOn and the button match the
                // newly opened camera, which starts without torch.
                if (isFlashOn) {
                    turnOffFlash();
                }
                mCamera.switchCamera();
                break;
            case R.id.btnCapture:
                capture();
                break;
            case R.id.imgGallery:
                // Opens the gallery, then, when photos exist, the photo viewer on top at the
                // newest index; with 5 files the viewer gets pos 4.
                startActivity(new Intent(CameraActivity.this, GalleryActivity.class));
                if (FileManager.getInstance().getFilesCount() > 0) {
                    Intent i = new Intent(CameraActivity.this, PhotoViewActivity.class);
                    i.putExtra("pos", FileManager.getInstance().getFilesCount() - 1);
                    startActivity(i);
                }
                break;
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * Exposure progress goes straight to the adjuster; zoom progress p becomes (p + 1) / 10, so 49
     * gives 5.0x and anything below 9 is clamped up to 1x by zoomTo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekBarExposure) {
            if (mFilterAdjuster != null) {
                mFilterAdjuster.adjust(progress);
            }
        } else if (seekBar.getId() == R.id.seekBarZoom) {
            zoomTo((progress + 1) / 10f);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Clamps the factor to 1 to TOTAL_ZOOM and sets currentScale to the same value, which
     * updateZoom then reduces by whatever hardware zoom it chooses.
     */
    public void zoomTo(float zoomFactor) {
        currentZoom = zoomFactor;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1.0f) {
            currentZoom = 1.0f;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Chooses what increment and decrement change: zoom when true, exposure when false.
     */
    private boolean isZoomSelected;

    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * A held button steps every 25 ms, about 40 steps a second, so zoom climbs from 1x to 30x in
     * 29 steps, roughly 0.7 s.
     */
    private static final long REP_DELAY = 25;
    private Handler repeatUpdateHandler = new Handler();

    /**
     * Each run steps once in the active direction and posts a new instance; once onStepTouch
     * clears both flags a run does nothing and the chain ends.
     */
    private class RptUpdater implements Runnable {
        @Override
        public void run() {
            if (mAutoIncrement) {
                increment();
                repeatUpdateHandler.postDelayed(new CameraActivity.RptUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                decrement();
                repeatUpdateHandler.postDelayed(new CameraActivity.RptUpdater(), REP_DELAY);
            }
        }
    }

    /**
     * Switches to torch mode only when it is off and a camera is open, then updates the button;
     * failures are logged and leave isFlashOn unchanged.
     */
    private void turnOnFlash() {
        try {
            if (!isFlashOn && mCamera.mCameraInstance != null) {
                Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.mCameraInstance.setParameters(parameters);
                isFlashOn = true;
                toggleButtonImage();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Mirrors turnOnFlash: only acts while the torch is on and a camera is open.
     */
    private void turnOffFlash() {
        if (isFlashOn && mCamera.mCameraInstance != null) {
            try {
                Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.mCameraInstance.setParameters(parameters);
                isFlashOn = false;
                toggleButtonImage();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    private void toggleButtonImage() {
        btnFlash.setSelected(isFlashOn);
    }


    /**
     * Keeps the camera id across pause and resume so the same camera reopens; isCameraResumed
     * stops the delayed retries in getCameraInstance once the activity has paused.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;
        private boolean isCameraResumed = false;

        void onResume() {
            isCameraResumed = true;
            setUpCamera(mCurrentCameraId);
        }

        void onPause() {
            isCameraResumed = false;
            releaseCamera();
        }

        void switchCamera() {
            releaseCamera();
            // Cycles through all camera ids; with two cameras the id goes 0, 1, 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        void refreshCamera() {
            releaseCamera();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Prefers continuous picture focus when supported; a parameter error is only logged and
         * the camera is still handed to the GPU view with its display orientation, mirrored
         * horizontally for a front-facing camera.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance != null) {
                try {
                    Camera.Parameters parameters = mCameraInstance.getParameters();
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    mCameraInstance.setParameters(parameters);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
                int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, id);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(id, cameraInfo);
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                mGPUImageView.getGPUImage().setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
            }
        }

        /**
         * Returns null when opening fails. While the loader is resumed, a refresh is scheduled 3 s
         * later. That refresh can schedule another, so retries repeat every 3 s until opening
         * succeeds or the loader is paused.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
                if (isCameraResumed) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isCameraResumed)
                                refreshCamera();
                        }
                    }, 3000);
                }
            }
            return c;
        }

        /**
         * Removes the preview callback before release, then nulls the field that other methods
         * test to tell whether a camera is open.
         */
        void releaseCamera() {
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        void changeToVideo() {
            Camera.Parameters p = mCameraInstance.getParameters();
            if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(null);
            }
            mCameraInstance.setParameters(p);
        }

        void changeToPhoto() {
            Camera.Parameters p = mCameraInstance.getParameters();
            if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(null);
            }
            mCameraInstance.setParameters(p);
        }
    }

    /**
     * Copies the live overlay texts, and the address visibility, into both composition layouts
     * before saving, so whichever one saveImage draws shows the values at the moment of capture.
     */
    private void takePicture() {
        txtLat1.setText(txtLat.getText());
        txtDateTime1.setText(txtDateTime.getText());
        txtAddress1.setText(txtAddress.getText());
        txtAddress1.setVisibility(txtAddress.getVisibility());

        txtGPSCourse1.setText(txtGPSCourse.getText());
        txtCourse1.setText(txtCourse.getText());
        lblAlt1.setText(lblAlt.getText());
        lblAccur1.setText(lblAccur.getText());

        txtLat2.setText(txtLat.getText());
        txtDateTime2.setText(txtDateTime.getText());
        txtAddress2.setText(txtAddress.getText());
        txtAddress2.setVisibility(txtAddress.getVisibility());

        txtGPSCourse2.setText(txtGPSCourse.getText());
        txtCourse2.setText(txtCourse.getText());
        lblAlt2.setText(lblAlt.getText());
        lblAccur2.setText(lblAccur.getText());

        final String folderName = getString(R.string.folder_name);
        // The current time in milliseconds names the file, for example "1712345678901.jpg".
        final String fileName = System.currentTimeMillis() + ".jpg";
        capturedScreenDegree = screenDegree;
        mGPUImageView.saveToPictures(folderName, fileName, screenDegree, screenDegree, new PictureSavedListener(this, fileName, folderName));
    }

    /**
     * Asks for a description in a dialog that cannot be dismissed without a button, so one of the
     * two button handlers runs and both end in saveImage with the stored frame's uri.
     */
    void onPictureFinished(final String fileName, final String folderName, final Uri uri) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
                final EditText input = new EditText(CameraActivity.this);
                builder.setMessage("Enter Description");
                builder.setView(input);
                builder.setPositiveButton("OK", new NameDialogClickListener(this, input, fileName, folderName, uri));
                builder.setNegativeButton("Cancel", new SaveDialogClickListener(this, fileName, folderName, uri));
                builder.setCancelable(false);
                builder.show();

                // Simulated tap so the description field gets focus
                new Handler().postDelayed(new TextFocusRunnable(input), 300);
    }

    /**
     * Shows the typed text, even when empty, in both layouts, decodes the stored frame from the
     * uri and passes it to saveImage; a failed open is only printed.
     */
    void onNameDialogClick(EditText input, String fileName, String folderName, Uri uri, DialogInterface dialog, int whichButton) {
                        txtDescPort.setText(input.getText().toString());
                        txtDescLand.setText(input.getText().toString());
                        txtDescPort.setVisibility(View.VISIBLE);
                        txtDescLand.setVisibility(View.VISIBLE);
                        InputStream stream = null;

                        try {
                            stream = getContentResolver().openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        saveImage(folderName, fileName, BitmapFactory.decodeStream(stream));
                        try {
                            if (stream != null)
                                stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

    }

    /**
     * Hides the description with INVISIBLE, keeping its space in the layout, then saves the frame
     * the same way as the OK path.
     */
    void onSaveDialogClick(String fileName, String folderName, Uri uri, DialogInterface dialog, int whichButton) {
                        txtDescPort.setVisibility(View.INVISIBLE);
                        txtDescLand.setVisibility(View.INVISIBLE);
                        InputStream stream = null;
                        try {
                            stream = getContentResolver().openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        saveImage(folderName, fileName, BitmapFactory.decodeStream(stream));
                        try {
                            if (stream != null)
                                stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
    }

    /**
     * Sends a synthetic down and up at the field's top-left corner, as a tap would, so the field
     * takes focus.
     */
    static void requestTextFocus(EditText input) {
                        input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void saveImage(final String folderName, String fileName, Bitmap bitmap) {
        Bitmap map;
        // The copy's texts were just set: it is laid out again, so it is drawn and placed with them.
        View copy = capturedScreenDegree == 0 || capturedScreenDegree == 180 ? layPort : layLand;
        copy.measure(View.MeasureSpec.makeMeasureSpec(copy.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(copy.getHeight(), View.MeasureSpec.EXACTLY));
        copy.layout(copy.getLeft(), copy.getTop(), copy.getRight(), copy.getBottom());
        if (capturedScreenDegree == 0 || capturedScreenDegree == 180) {
            imgPort.setImageBitmap(bitmap);
            map = captureView(layPort);
        } else {
            // For landscape the description and info block are turned against the shot angle (90
            // for a 270 shot, 270 for a 90 shot) and centred vertically; rotating the whole bitmap
            // by capturedScreenDegree afterwards adds up to 360 degrees, so the text reads upright
            // in the saved image.
            if (capturedScreenDegree == 270) {
                txtDescLand.setRotation(90);
                txtDescLand.setY((screenHeight - txtDescLand.getHeight()) / 2f);
                txtDescLand.setX(txtDescLand.getWidth() / 2f - txtDescLand.getHeight() / 2f);
                layLandInfo.setRotation(90);
                layLandInfo.setY((screenHeight - layLandInfo.getHeight()) / 2f);
                layLandInfo.setX((-screenHeight + layLandInfo.getHeight()) / 2f);
            } else {
                txtDescLand.setRotation(270);
                txtDescLand.setY((screenHeight - txtDescLand.getHeight()) / 2f);
                txtDescLand.setX(-(txtDescLand.getWidth() / 2f - txtDescLand.getHeight() / 2f));
                layLandInfo.setRotation(270);
                layLandInfo.setY((screenHeight - layLandInfo.getHeight()) / 2f);
                layLandInfo.setX(-(screenHeight - layLandInfo.getHeight()) / 2f + screenWidth - layLandInfo.getHeight());
            }
            imgLand.setImageBitmap(bitmap);
            map = captureView(layLand);
            Matrix matrix = new Matrix();
            matrix.postRotate(capturedScreenDegree);
            map = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);
        }

        // Writes a full-quality JPEG to the public Pictures directory under the folder name,
        // creating the folder first; when writing fails the photo is neither recorded nor
        // registered and no flash plays.
        File pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.format("%s/%s", folderName, fileName));
        try {
            pictureFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(pictureFile);
            map.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            return;
        }
        // Records the file for the thumbnail and gallery, then plays the save flash and shows the
        // new thumbnail.
        FileManager.getInstance().addPhoto(pictureFile);
        displayImage(true);
        try {
            // Registers the file in MediaStore with its absolute path; the bucket id is the hash
            // code of the lower-cased path, and a failed insert is only logged.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, pictureFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, pictureFile.getName().toLowerCase(Locale.US));
            values.put(MediaStore.Images.Media.DATA, pictureFile.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap; the view needs a
     * non-zero size, because Bitmap.createBitmap rejects zero dimensions.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(returnedBitmap));
        return returnedBitmap;
    }

    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , getString(R.string.folder_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Adds one step to the selected target and clamps it: zoom 29.5 gives 30 and then stays at 30,
     * exposure stops at 100.
     */
    private void increment() {
        if (isZoomSelected) {
            currentZoom += ZOOM_STEP;
            if (currentZoom > TOTAL_ZOOM) {
                currentZoom = TOTAL_ZOOM;
            }
            currentScale = currentZoom;
            updateZoom();
        } else {
            exposureValue += EXPOSURE_STEP;
            if (exposureValue > 100f) {
                exposureValue = 100;
            }
            updateExposure();
        }
    }

    /**
     * Does nothing before the first setFilter; otherwise applies the integer exposure to the
     * filter, the ring and the percent label, leaving the seek bar where it is.
     */
    private void updateExposure() {
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust((int) exposureValue);
            amplProgress.setProgress((int) exposureValue);
            amplProgressTxt.setText(String.format(Locale.US, "%d%%", (int) exposureValue));
        }
    }

    /**
     * Removes one step and clamps: zoom never drops below 1x and exposure never below 0.
     */
    private void decrement() {
        if (isZoomSelected) {
            currentZoom -= (ZOOM_STEP);
            if (currentZoom < 1) {
                currentZoom = 1.0f;
            }
            currentScale = currentZoom;
            updateZoom();
        } else {
            exposureValue -= (EXPOSURE_STEP);
            if (exposureValue < 0f) {
                exposureValue = 0;
            }
            updateExposure();
        }
    }


    /**
     * Splits currentZoom into a hardware zoom index and a GPU scale. With ratios 100, 150, 200,
     * 400, a request of 3x falls in the 2.0 to 4.0 interval, so index 2 is set and the GPU scale
     * becomes 1; a request of 6x fits no interval, so the last index (4x) is set and the GPU
     * scales by 6 / 4 = 1.5. Without zoom support the whole value stays in currentScale. Any
     * exception here, including one from a camera that is not open, closes the activity.
     */
    private void updateZoom() {
        try {
            Camera.Parameters params = mCamera.mCameraInstance.getParameters();
            if (params.isZoomSupported() == true) {
                List<Integer> zoomRatios = params.getZoomRatios();
                // no ratios reported: treat the camera as 1x only
                if (zoomRatios == null || zoomRatios.isEmpty()) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int zoomIndex = getCurrentZoomIndex(zoomRatios);

                //update value on camera if different than current camera zoom value
                if (params.getZoom() != zoomIndex) {
                    params.setZoom(zoomIndex);
                    mCamera.mCameraInstance.setParameters(params);
                }
                if (zoomIndex < zoomRatios.size() - 1)
                    currentScale = 1f;
                else {
                    currentScale = currentZoom / (zoomRatios.get(zoomIndex) / 100f);
                }
            }

            // A uniform scale on an identity matrix enlarges the preview about its centre.
            float[] mtx = new float[16];
            android.opengl.Matrix.setIdentityM(mtx, 0);
            android.opengl.Matrix.scaleM(mtx, 0, currentScale, currentScale, currentScale);
            scaleFilter.setTransform3D(mtx);
        } catch (Exception e) {
            finish();
        }

        // The ring and the "Nx" label show the integer part while txtZoom keeps one decimal; 2.5
        // shows as "2x" and "X 2.5".
        zoomProgress.setProgress((int) currentZoom);
        zoomProgressTxt.setText(String.format(Locale.US, "%dx", ((int) currentZoom)));
        txtZoom.setText(String.format(Locale.US, "X %.1f", currentZoom));
    }

    /**
     * Ratios are in hundredths, so 150 means 1.5x. The first interval containing currentZoom wins
     * and both ends count, so 2.0 with ratios 100, 200, 300 returns index 0; beyond the last
     * interval, or with a single ratio, the last index is returned.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < (zoomRatios.size() - 1); i++) {
            double from = (double) (zoomRatios.get(i)) / 100;
            double to = (double) (zoomRatios.get((i + 1))) / 100;
            if (from <= currentZoom && currentZoom <= to) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }

    /**
     * The activity receives the connection callbacks; onStart connects the client and onStop
     * disconnects it.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Asks for high-accuracy fixes about every 10 s and accepts them no faster than every 5 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Checks asynchronously whether the device settings satisfy mLocationRequest; the result
     * arrives in onResult.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * SUCCESS starts updates at once; RESOLUTION_REQUIRED shows the system settings dialog, whose
     * answer comes back through onActivityResult with REQUEST_CHECK_SETTINGS; an unfixable state
     * is only logged.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    /**
     * Only the settings dialog's result is handled: RESULT_OK starts updates, cancelling leaves
     * them off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    /**
     * Requests updates when either location permission is granted and no request is recorded yet;
     * the flag is set in the result callback whatever the status, and a thrown error is only
     * logged.
     */
    protected void startLocationUpdates() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && !mRequestingLocationUpdates)
            try {
                // The final argument to {@code requestLocationUpdates()} is a LocationListener.
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        mRequestingLocationUpdates = true;
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
    }

    /**
     * Latest fix, from getLastLocation on first connection or from onLocationChanged; may stay
     * null, which updateLocationUI checks.
     */
    protected Location mCurrentLocation;

    /**
     * Converts each coordinate to whole degrees, minutes and seconds by truncation, with the sign
     * turned into a hemisphere letter; latitude -33.8688 gives 33 degrees, 0.8688 times 60 =
     * 52.128 so 52 minutes, and 0.128 times 60 = 7.68 so 7 seconds, shown as 33°52'7'' S.
     */
    private void updateLocationUI() {
        if (mCurrentLocation != null) {

            double lat = mCurrentLocation.getLatitude();
            boolean isSouth = lat < 0;
            if (lat < 0) {
                lat *= -1;
            }
            int degrees = (int) lat;
            int minutes = (int) ((lat - degrees) * 60);
            int seconds = (int) ((((lat - degrees) * 60) - minutes) * 60);

            double lon = mCurrentLocation.getLongitude();
            boolean isWest = (lon < 0);
            if (lon < 0) {
                lon *= -1;
            }
            int degreesLng = (int) lon;
            int minutesLng = (int) ((lon - degreesLng) * 60);
            int secondsLng = (int) ((((lon - degreesLng) * 60) - minutesLng) * 60);
            String latString = String.format(isSouth ? "%d°%d'%d'' S" : "%d°%d'%d'' N", (int) lat, minutes, seconds);
            String lngString = String.format(isWest ? "%d°%d'%d'' W" : "%d°%d'%d'' E", (int) lon, minutesLng, secondsLng);

            txtLat.setText(String.format("%s %s", latString, lngString));
            // The GPS bearing is rounded to whole degrees and wrapped by getSpannableString;
            // getAddress then starts geocoding unless a lookup is still running.
            txtGPSCourse.setText(getSpannableString(String.format(Locale.US, " %.0f° ", mCurrentLocation.getBearing())));
            getAddress();
            double accuracy = mCurrentLocation.getAccuracy();
            double alt = mCurrentLocation.getAltitude();
            // Accuracy and altitude come in metres from Location; in imperial mode both are
            // converted with UnitConverter before formatting.
            if (AppManager.getInstance().isMetric) {
                lblAccur.setText(String.format(Locale.US, "%.1f M", accuracy));
                lblAlt.setText(String.format(Locale.US, "%.0f %s", alt, "M"));
            } else {
                lblAccur.setText(String.format(Locale.US, "%.1f FT", UnitConverter.meterToFeet(accuracy)));
                lblAlt.setText(String.format(Locale.US, "%.0f %s", UnitConverter.meterToFeet(alt), "FT"));
            }
        }
    }

    /**
     * Wraps the value as "COURSE" + value + "GPS", for example "COURSE 123° GPS", and sets the
     * prefix to 80 percent and the suffix to 90 percent size in the regular Arial face, leaving
     * the number in the view's own style.
     */
    private SpannableString getSpannableString(String str) {
        String prefix = "COURSE";
        String postfix = "GPS";
        String text = prefix + str + postfix;
        SpannableString spannableString = new SpannableString(text);

        RelativeSizeSpan relativeSpan = new RelativeSizeSpan(.8f);

        spannableString.setSpan(relativeSpan, 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomTypefaceSpan arialSpan = new CustomTypefaceSpan("", Typefaces.get(this, getString(R.string.font_arial)));
        spannableString.setSpan(arialSpan, 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        relativeSpan = new RelativeSizeSpan(.9f);

        spannableString.setSpan(relativeSpan, spannableString.length() - postfix.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        arialSpan = new CustomTypefaceSpan("", Typefaces.get(this, getString(R.string.font_arial)));
        spannableString.setSpan(arialSpan, spannableString.length() - postfix.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The requesting flag is cleared only when removal reports back, not at the time of the call.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                mRequestingLocationUpdates = false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Always starts updates; when there is no fix yet and a location permission is granted, it
     * also shows the last known fix at once and checks the location settings.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        startLocationUpdates();
        if (mCurrentLocation == null && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            updateLocationUI();
            checkLocationSettings();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        updateLocationUI();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * A new Handler is created by each startTimer; stopTimer uses it, so onPause relies on
     * onResume having run first.
     */
    private Handler handler;
    /**
     * Refreshes the clock and reposts itself every second until stopTimer removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            handler.postDelayed(this, 1000);
        }
    };
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private void startTimer() {
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Clock text is the time, three spaces, then the month.day.year date.
     */
    private void updateTimes() {
        Date date = new Date();
        txtDateTime.setText(String.format("%s   %s", timeFormat.format(date), dateFormat.format(date)));
    }

    /**
     * Only called from updateLocationUI after its null check, so mCurrentLocation is set here;
     * coordinates go to the task as latitude then longitude.
     */
    private void getAddress() {
        if (loadAddress) {
            loadAddress = false;
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }

    /**
     * Runs on the thread pool executor so several AsyncTasks do not queue behind each other;
     * offline, a lookup failure or no result all give an empty string.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... values) {
            if (!isOnline()) {
                return "";
            }
            try {
                double lat = values[0];
                double lng = values[1];
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                if (addresses.isEmpty()) {
                    return "";
                }
                Address address = addresses.get(0);
                String street = address.getAddressLine(0);
                String state = address.getAdminArea();
                String city = address.getLocality();
                String country = address.getCountryName();
                String postalCode = address.getPostalCode();

                // Without a usable street line, build the address from its other parts
                if (street == null || street.length() <= 0 || street.contentEquals("Unnamed Road")) {
                    String addrRet = "";

                    if (state == null || state.length() <= 0) {
                    } else {
                        addrRet = addrRet + state + ", ";
                    }

                    if (city == null || city.length() <= 0) {
                    } else {
                        addrRet = addrRet + city + ", ";
                    }

                    if (country == null || country.length() <= 0) {
                    } else {
                        addrRet = addrRet + country + ", ";
                    }

                    if (postalCode == null) {

                    } else {
                        addrRet = addrRet + postalCode + ", ";
                    }

                    if (addrRet.length() > 0) {
                        addrRet = addrRet.substring(0, addrRet.length() - 2);
                    }
                    return addrRet;
                }

                return street;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return "";
        }

        /**
         * Allows the next lookup first; a non-empty address is shown in upper case, while an empty
         * result keeps an earlier address and hides the label only when nothing was shown before.
         */
        @Override
        protected void onPostExecute(String addr) {
            super.onPostExecute(addr);
            loadAddress = true;
            if (txtAddress == null) {
                return;
            }
            if (addr.length() > 0) {
                txtAddress.setText(addr.toUpperCase());
                txtAddress.setVisibility(View.VISIBLE);
            } else if (txtAddress.getText().length() == 0) {
                txtAddress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when an active network is connected or connecting; used to skip geocoding when offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Needs the storage permission first; reopens the camera when it is closed. Under continuous
     * picture focus the shot is taken at once; otherwise a single focus pass runs first when auto
     * focus is supported and the shot follows whether focusing worked or not; any error still
     * triggers takePicture.
     */
    private void capture() {
        if (checkPermissionsForCapture()) {
            if (mCamera.mCameraInstance == null)
                mCamera.mCameraInstance = mCamera.getCameraInstance(mCamera.mCurrentCameraId);
            if (mCamera.mCameraInstance != null) {
                try {
                    Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                    if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        takePicture();
                    } else {
                        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    takePicture();
                                }
                            });
                        } else { // no autofocus, take picture anyway
                            takePicture();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    takePicture();
                }
            }
        }
    }

    /**
     * When storage access is missing, requests it with code 100 and returns false;
     * onRequestPermissionsResult retries the capture once it is granted.
     */
    private boolean checkPermissionsForCapture() {
        boolean storagePermFlag = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!storagePermFlag) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    100);
            return false;
        } else {
            return true;
        }
    }

    /**
     * granted ends non-null only when every result is granted; an empty result array, as from a
     * cancelled request, leaves it null and shows the info panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Integer granted = null;
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_GRANTED) {
                granted = 1;
            } else {
                granted = null;
                break;
            }
        }
        switch (requestCode) {
            case 100: {
                if (granted != null) {
                    // Retries the capture one second later, and only while a GPU view exists,
                    // since takePicture saves through it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);
                } else {
                    layInfo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the info panel and opens this app's system details screen, where the refused
     * permission can be granted.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // While the permission panel is shown, back only closes the panel instead of leaving the
        // activity.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
