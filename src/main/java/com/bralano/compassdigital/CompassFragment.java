/*
 * Drives the main compass screen: it hands layout views to a CompassMagnetic instance, shows GPS
 * course, accuracy and coordinates from the shared AppManager location, shows magnetic field
 * strength and a calibration prompt from sensor events, and runs local and GMT clocks. Setup
 * happens in onViewCreated, which must run before onResume because onResume starts the compass
 * created there. onDestroyView undoes the receiver, sensor, weather-listener and clock
 * registrations. Location broadcasts, resume and the unit toggle all funnel into update(), which
 * is skipped while the refresh throttle flag setDataDeny is set. Toolbar clicks flip settings held
 * in AppManager, persist them and send a SHOW_AD local broadcast.
 */
package com.bralano.compassdigital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralano.compassdigital.controllers.DateController;
import com.bralano.compassdigital.controllers.InfoController;
import com.bralano.compassdigital.controllers.WeatherController;
import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.utils.CompassMagnetic;
import com.bralano.compassdigital.utils.CustomTypefaceSpan;
import com.bralano.compassdigital.utils.Typefaces;
import com.bralano.compassdigital.utils.UnitConverter;
import com.bralano.compassdigital.weather.WeatherCallBack;
import com.bralano.compassdigital.weather.WeatherInfo;
import com.bralano.compassdigital.weather.YahooWeatherHelper;
import com.bralano.compassdigital.widgets.ArcView;
import com.bralano.compassdigital.widgets.ViewPagerFixed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class CompassFragment extends Fragment implements SensorEventListener {
    /**
     * Minimum gap in milliseconds (30 s) between closing the calibration dialog and showing it
     * again for a low-accuracy magnetometer reading.
     */
    private static final int CALIBRATION_CHECK_DELAY = 30 * 1000;
    private View btnFlash, metricBtn, magneticBtn, layCompass, sunView, moonView, calibrationDialog, leftLongLatBtn, rightLongLatBtn;
    private TextView txtCourse, txtAccuracy, magneticTxt, txtStartHeading, gmtTimeTxt_test, localTimeTxt_test;
    private ArcView arcView;
    private ImageView imgCompass, imgLeveler, imgLevelerBG;
    private TabPagerAdapter tabPagerAdapter;
    private LongLatPagerAdapter longLatPagerAdapter;
    private ViewPagerFixed tabViewPager, longLatViewPager;
    private View layStartHeading;
    private CompassMagnetic compass;
    /**
     * Wall-clock millis of the last dialog close; starting at 0 means the first low reading shows
     * the dialog at once, since the current time minus 0 far exceeds the delay.
     */
    private long calibrationDialogCloseTime = 0;
    private SensorManager mSensorManager;

    /**
     * Registered with the weather helper in onViewCreated and removed in onDestroyView; reports
     * arriving after the fragment is detached, or carrying no pressure text, are ignored.
     */
    WeatherCallBack listener = new WeatherCallBack() {
        @Override
        public void weatherUpdated(WeatherInfo weatherInfo) {

            if (getActivity() == null || weatherInfo.atmospherePressure == null || weatherInfo.atmospherePressure.length() <= 0)
                return;

            try {

                // The weather tab is updated before the pressure parsing below, so a pressure
                // value that fails to parse still leaves the tab refreshed.
                tabPagerAdapter.updateWeather(weatherInfo);


                String pressure;
                String unit;

                if (!AppManager.getInstance().isMetric) {
                    pressure = String.format(Locale.US, "%s", weatherInfo.atmospherePressure);
                    unit = " mbar";
                } else {
                    // Double.valueOf throws NumberFormatException on non-numeric text; the catch
                    // below logs it.
                    double millibars = Double.valueOf(weatherInfo.atmospherePressure);
                    pressure = String.format(Locale.US, "%.3f", UnitConverter.millibarsToPoundsPerInch(millibars));
                    unit = " in";
                }
                SpannableString pressureText = new SpannableString(pressure + unit);
                // The unit suffix is drawn at 76.4% of the number's size, e.g. "1013.25 mbar" gets
                // the span over positions 7 to 12.
                pressureText.setSpan(new RelativeSizeSpan(0.764f), pressure.length(), (pressure + unit).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } catch (Exception ex) {
                Log.e("NarKira__", ex.getLocalizedMessage());
            }
        }

        @Override
        public void updateFailed(WeatherInfo lastAvailableWeatherInfo, boolean refreshFailed) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_compass, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up first because initListeners and the compass wiring below
        // dereference these fields; findViews also starts the clock loop.
        findViews(view);
        initListeners(view);


        // The compass helper receives every view it animates; onResume and onPause start and stop
        // it.
        compass = new CompassMagnetic(getActivity());
        compass.setSunView(sunView);
        compass.setMoonView(moonView);
        compass.setArrowImageView(imgCompass);
        compass.setAzimuthTextView(view.findViewById(R.id.txtHeading), view.findViewById(R.id.txtHeadingType));
        compass.setArcView(arcView);
        compass.setStartAngleViews(layStartHeading, txtStartHeading);

        // The coordinate pager opens on page 0, so the left arrow starts disabled; the arrow
        // handlers move pages with setCurrentItem.
        leftLongLatBtn.setEnabled(false);
        longLatPagerAdapter = new LongLatPagerAdapter();
        longLatViewPager.disablePaging();
        longLatViewPager.setAdapter(longLatPagerAdapter);

        tabViewPager.disablePaging();
        tabPagerAdapter = new TabPagerAdapter(view.getContext());
        tabViewPager.setAdapter(tabPagerAdapter);

        // Location broadcasts re-run update(); the same receiver is unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationUpdatedReceiver, new IntentFilter(NVApplication.LOCATION_UPDATED));
        // update() returns early until AppManager holds a location, so this call only fills views
        // when a fix already exists.
        update();
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // Each sensor is registered only if the device has it; both deliver to onSensorChanged,
        // which handles only magnetic-field events. onDestroyView unregisters this listener from
        // all sensors.
        if (mSensorManager != null) {
            Sensor pressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (pressureSensor != null) {
                mSensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_UI);
            }


            Sensor magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (magneticSensor != null) {
                mSensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
            }



        }
        YahooWeatherHelper.getInstance().addWeatherListener(listener);


    }

    /**
     * Camera held open between switching the light on and off below API 23; null while the light
     * is off.
     */
    private Camera flashCamera;

    /**
     * apply is the inverse of switching on: false lights the torch and true switches it off,
     * matching onFlashClick, which passes the negated selected state.
     */
    private void toggleFlashLight(boolean apply) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager mCameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            if (mCameraManager != null) {
                try {
                    // On API 23 and later the torch of the first camera id is used; any failure
                    // reverts the flash button to unselected.
                    if (mCameraManager.getCameraIdList().length > 0) {
                        mCameraManager.setTorchMode(mCameraManager.getCameraIdList()[0], !apply);
                    }
                } catch (Exception e) {
                    btnFlash.setSelected(false);
                }
            }

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // The camera opened to switch the light on is kept, and the off switch releases it.
                Camera camera = flashCamera != null ? flashCamera : Camera.open();
                flashCamera = camera;
                Camera.Parameters parameters = camera.getParameters();
                List<String> mFlashModes = parameters.getSupportedFlashModes();
                // Switching off also stops the preview and releases the camera, and the field is
                // cleared so the next switch-on opens a fresh one.
                if (apply) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    camera.release();
                    flashCamera = null;
                } else {
                    // FLASH_MODE_ON is chosen when supported, TORCH otherwise; with neither, the
                    // parameters are applied unchanged before the preview starts.
                    if (mFlashModes.contains(Camera.Parameters.FLASH_MODE_ON))
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    else if (mFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                    camera.setParameters(parameters);
                    camera.startPreview();
                }

            } catch (RuntimeException e) {
                // Camera.open and parameter calls throw RuntimeException when the camera is
                // unavailable; the button is reset to unselected.
                btnFlash.setSelected(false);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing every callback stops the self-rescheduling clock tick from updateTime, which
        // would otherwise keep writing to the destroyed views.
        timeHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationUpdatedReceiver);
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);
        YahooWeatherHelper.getInstance().removeWeatherListener(listener);
    }

    /**
     * Guarded because it is public and may run before onViewCreated has found the pager.
     */
    public void changeTab(int index) {
        if (tabViewPager != null)
            tabViewPager.setCurrentItem(index);
    }

    public void turnOffFlash() {
        if (tabViewPager != null) {
            btnFlash.setSelected(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // compass is created in onViewCreated, which the fragment lifecycle runs before onResume.
        compass.start();
        // Clears the refresh throttle so the update() below is not skipped when a throttle was
        // still pending at pause.
        setDataDeny = false;

        // Button states are re-read from AppManager because these settings are shared and may have
        // changed while paused.
        metricBtn.setSelected(AppManager.getInstance().isMetric);
        magneticBtn.setSelected(AppManager.getInstance().isTrueNorth);
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        compass.stop();
    }


    private void findViews(View v) {
        arcView = v.findViewById(R.id.arcView);
        sunView = v.findViewById(R.id.sunView);
        moonView = v.findViewById(R.id.moonView);
        btnFlash = v.findViewById(R.id.btnFlash);
        metricBtn = v.findViewById(R.id.metricBtn);
        txtCourse = v.findViewById(R.id.txtCourse);
        txtAccuracy = v.findViewById(R.id.accurTxt);


        layCompass = v.findViewById(R.id.layCompass);
        imgCompass = v.findViewById(R.id.imgCompass);
        imgLeveler = v.findViewById(R.id.imgLeveler);
        magneticBtn = v.findViewById(R.id.magneticBtn);
        magneticTxt = v.findViewById(R.id.magneticTxt);

        tabViewPager = v.findViewById(R.id.tabViewPager);
        imgLevelerBG = v.findViewById(R.id.imgLevelerBG);
        leftLongLatBtn = v.findViewById(R.id.leftLongLatBtn);
        rightLongLatBtn = v.findViewById(R.id.rightLongLatBtn);

        layStartHeading = v.findViewById(R.id.layStartHeading);
        txtStartHeading = v.findViewById(R.id.txtStartHeading);
        longLatViewPager = v.findViewById(R.id.longLatViewPager);
        calibrationDialog = v.findViewById(R.id.calibrationDialog);
        gmtTimeTxt_test = v.findViewById(R.id.gmtTimeTxt_test);
        localTimeTxt_test = v.findViewById(R.id.localTimeTxt_test);



        // Only the GMT formatters get a fixed zone; the local ones keep the device default zone.
        sdfTimeGMTMetric.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdfTimeGMTImperial.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Starts the once-per-second clock loop; the formatter fields are initialized before
        // findViews runs, so the zone changes above are in place for the first tick.
        updateTime();


    }

    private void initListeners(View view) {
        // The listener removes itself first so the scaling runs only after the first layout.
        layCompass.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layCompass.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layCompass.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // The compass block is shrunk uniformly to fit above the course label less 36 dp
                // and is never enlarged. Example: label top 636 px with 36 dp = 36 px gives
                // needHeight 600; a container 800 px tall gets scale 0.75.
                int needHeight = getView().findViewById(R.id.lblCourse).getTop() - (int) AppManager.getInstance().pxFromDp(36);
                int containerHeight = layCompass.getHeight();
                // A zero height would divide by zero, so the layout is left unscaled.
                if (containerHeight == 0)
                    return;
                float ratio = (float) needHeight / containerHeight;
                if (ratio < 1) {

                    layCompass.setScaleX(ratio);
                    layCompass.setScaleY(ratio);
                }
            }
        });
        view.findViewById(R.id.closeCalibrationDialogBtn).setOnClickListener(new CloseCalibrationClickListener(this));
        leftLongLatBtn.setOnClickListener(new LeftLongLatClickListener(this));
        rightLongLatBtn.setOnClickListener(new RightLongLatClickListener(this));

        longLatViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arrows are enabled from the selected page: page 0 disables left, and the last of
                // the adapter's four pages disables right.
                leftLongLatBtn.setEnabled(position != 0);
                rightLongLatBtn.setEnabled(position != longLatPagerAdapter.getCount() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        view.findViewById(R.id.btnRefresh).setOnClickListener(new RefreshClickListener(this));
        view.findViewById(R.id.btnThemes).setOnClickListener(new ThemesClickListener(this));
        imgCompass.setOnClickListener(new StartHeadingClickListener(this));
        view.findViewById(R.id.btnSunMoon).setOnClickListener(new SunMoonClickListener(this));
        btnFlash.setOnClickListener(new FlashClickListener(this));
        metricBtn.setOnClickListener(new MetricClickListener(this));
        magneticBtn.setOnClickListener(new MagneticClickListener(this));

        // Leveler geometry (background width and the bubble's left and top) is only known after
        // layout, so it is passed to the compass from a one-shot layout listener.
        magneticBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    magneticBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        magneticBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
                // Requires compass to exist; it is created in onViewCreated right after
                // initListeners returns, before any layout pass.
                compass.setLeveler(imgLeveler, imgLevelerBG.getWidth(), imgLeveler.getLeft(), imgLeveler.getTop());
            }
        });
    }

    public void onCloseCalibrationClick(View v) {
        closeCalibrationDialog();
    }

    /**
     * At the first page the click only disables the arrow; otherwise it steps back one page. Like
     * the other toolbar handlers, each click ends with a SHOW_AD local broadcast.
     */
    public void onLeftLongLatClick(View v) {
            if (longLatViewPager.getCurrentItem() == 0)
                leftLongLatBtn.setEnabled(false);
            else
                longLatViewPager.setCurrentItem(longLatViewPager.getCurrentItem() - 1);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * Mirror of the left arrow: at the last page (index 3) the arrow is disabled, otherwise the
     * pager advances one page.
     */
    public void onRightLongLatClick(View v) {
            if (longLatViewPager.getCurrentItem() == longLatPagerAdapter.getCount() - 1)
                rightLongLatBtn.setEnabled(false);
            else
                longLatViewPager.setCurrentItem(longLatViewPager.getCurrentItem() + 1);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * While setDataDeny is set, further refresh clicks and update() calls are ignored. It is set
     * after the weather request; a RefreshThrottleRunnable holding this fragment is posted 1300 ms
     * later, and onRefreshThrottleEnd or onResume clears the flag.
     */
    public void onRefreshClick(View v) {
            if (setDataDeny)
                return;

            YahooWeatherHelper.getInstance().updateWeather(AppManager.getInstance().currentLocation);


            setDataDeny = true;
            // Course and accuracy text and both tab controllers are cleared so old values are not
            // shown while new data is pending.
            txtCourse.setText("");
            txtAccuracy.setText("");
            tabPagerAdapter.infoController.reset();
            tabPagerAdapter.weatherController.reset();
            new Handler().postDelayed(new RefreshThrottleRunnable(this), 1300);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    public void onRefreshThrottleEnd() {
        setDataDeny = false;
    }

    public void onThemesClick(View v) {
            // Cycles the theme index 0, 1, 2 and back to 0, persists it, then asks the host to
            // restyle; the cast requires the host activity to be MainActivity.
            AppManager.getInstance().themeType = (AppManager.getInstance().themeType + 1) % 3;
            AppManager.getInstance().save();
            ((MainActivity) getActivity()).applyTheme();

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    public void onStartHeadingClick(View v) {
            // The compass image's selected state tracks whether a start heading is held: selecting
            // starts it, deselecting stops it.
            imgCompass.setSelected(!imgCompass.isSelected());
            if (imgCompass.isSelected())
                compass.startHeading();
            else
                compass.stopHeading();

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    public void onSunMoonClick(View v) {
            // One selected state drives the visibility of both the sun and moon markers together.
            v.setSelected(!v.isSelected());
            sunView.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
            moonView.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * Selected means the light should be on; toggleFlashLight takes the negated state.
     */
    public void onFlashClick(View v) {
            v.setSelected(!v.isSelected());
            toggleFlashLight(!v.isSelected());

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * Flips and persists the metric setting, refreshes the accuracy text through update(), and
     * requests new weather passing null as the location.
     */
    public void onMetricClick(View v) {
                boolean selected;
                if (!AppManager.getInstance().isMetric) {
                    AppManager.getInstance().isMetric = true;
                    selected = true;
                } else {
                    AppManager.getInstance().isMetric = false;
                    selected = false;
                }

                AppManager.getInstance().save();

                metricBtn.setSelected(selected);
                update();
                YahooWeatherHelper.getInstance().updateWeather(null);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * Flips and persists the true-north setting and mirrors it on the button.
     */
    public void onMagneticClick(View v) {
                boolean selected;
                if (AppManager.getInstance().isTrueNorth) {
                    AppManager.getInstance().isTrueNorth = false;
                    selected = false;
                } else {
                    AppManager.getInstance().isTrueNorth = true;
                    selected = true;
                }

                AppManager.getInstance().save();

                magneticBtn.setSelected(selected);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));

    }

    public void checkActivityVisible(View view) {
        if (NVApplication.isAnyActivityVisible())
            Objects.requireNonNull(getActivity());
    }

    /**
     * Hides the view when either ads-removed condition in AppManager holds.
     */
    static void hideIfAdsRemoved(View view) {
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved)
            view.setVisibility(View.GONE);
    }

    public void onFirstUnusedClick(View view) {
    }

    public void onSecondUnusedClick(View view) {
    }

    /**
     * Returns true only when a visible dialog was actually closed; the recorded time starts the
     * 30-second window checked in onAccuracyChanged.
     */
    public boolean closeCalibrationDialog() {
        if (calibrationDialog != null && calibrationDialog.getVisibility() == View.VISIBLE) {
            calibrationDialog.setVisibility(View.GONE);
            calibrationDialogCloseTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Receiver for the LOCATION_UPDATED local broadcast, registered in onViewCreated.
     */
    private BroadcastReceiver locationUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };


    /**
     * Pushes AppManager's current location to the info tab, the coordinate pager, the course and
     * accuracy texts and the compass; does nothing with no fix or during the refresh throttle.
     */
    private void update() {
        if (AppManager.getInstance().currentLocation == null || setDataDeny)
            return;

        tabPagerAdapter.updateLocation(AppManager.getInstance().currentLocation);
        longLatPagerAdapter.updateLocation(AppManager.getInstance().currentLocation);

        // Course is the GPS bearing with one decimal, e.g. a bearing of 87.26 shows " 87.3°".
        txtCourse.setText(String.format(Locale.US, " %.1f°", AppManager.getInstance().currentLocation.getBearing()));
        // Accuracy is shown in meters with unit "M" when metric, otherwise converted to feet with
        // unit "F".
        txtAccuracy.setText(AppManager.getInstance().isMetric ? getValueBold(getString(R.string.gps_accur), String.format(Locale.US, "%.1f", AppManager.getInstance().currentLocation.getAccuracy()), "M")
                : getValueBold(getString(R.string.gps_accur), String.format(Locale.US, "%.1f", UnitConverter.meterToFeet(AppManager.getInstance().currentLocation.getAccuracy())), "F"));

        compass.setLocation(AppManager.getInstance().currentLocation);
    }


    /**
     * Builds "prefix value postfix" with the value bold and light grey. The spans start at the
     * first occurrence of value in the whole string. Example: prefix "P", value "4.5", postfix "M"
     * gives "P 4.5 M" with spans from 2 to 5.
     */
    private SpannableString getValueBold(String prefix, String value, String postfix) {
        String s = prefix + " " + value + " " + postfix;
        SpannableString styled = new SpannableString(s);

        int first = styled.toString().indexOf(value);
        styled.setSpan(new CustomTypefaceSpan("", Typefaces.get(getActivity(), getString(R.string.font_arial_bold))), first, first + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new ForegroundColorSpan(0xffd2d2d2), first, first + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return styled;
    }

    /**
     * value gets the regular font and unit gets 51% size. unit is preceded by a space only when
     * non-empty.
     * Example: "25", "°C" gives "25 °C", with the span covering positions 2 to 5.
     */
    private SpannableString getSpannableString(String value, String unit) {
        // A detached fragment cannot resolve fonts or strings, so an empty span is returned
        // instead.
        if (getActivity() == null)
            return new SpannableString("");

        unit = unit.length() > 0 ? " " + unit : unit;
        SpannableString spannable = new SpannableString(value + unit);
        spannable.setSpan(new CustomTypefaceSpan("", Typefaces.get(getActivity(), getString(R.string.font_arial))), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new RelativeSizeSpan(0.51f), value.length(), (value + unit).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Any failure while formatting, such as getString on a detached fragment, is swallowed so
        // the sensor callback does not throw.
        try {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Field strength is the vector magnitude of the three axes in microtesla, e.g.
                // (30, 0, 40) gives 50, printed with no decimals.
                double magneticField = Math.sqrt(x * x + y * y + z * z);
                magneticTxt.setText(getValueBold(getString(R.string.magn_field), String.format(Locale.US, "%.0f", magneticField), "μT"));

                // onAccuracyChanged is only called by the system when accuracy changes, so a
                // persistently low reading is forwarded on every event to reshow the dialog once
                // the 30-second window passes.
                if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)
                    onAccuracyChanged(event.sensor, event.accuracy);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only magnetometer accuracy drives the calibration dialog.
        if (sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD)
            return;
        switch (accuracy) {
            // High or medium accuracy hides the dialog and, if it was visible, restarts the
            // suppression window.
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                closeCalibrationDialog();
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                // Low or unreliable accuracy reshows the dialog only when more than 30 s have
                // passed since the last close; e.g. closed at t=10000 ms, a reading at t=35000
                // keeps it hidden and one at t=41000 shows it.
                if (System.currentTimeMillis() - calibrationDialogCloseTime > CALIBRATION_CHECK_DELAY)
                    calibrationDialog.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Refresh throttle flag, set in onRefreshClick and checked by update() and onRefreshClick.
     */
    private boolean setDataDeny = false;
    private SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
    private SimpleDateFormat sdfTimeGMTImperial = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    private SimpleDateFormat sdfTimeGMTMetric = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Local formats append the zone abbreviation; the GMT formats omit it and the text gets a "GMT
     * " label instead.
     */
    private SimpleDateFormat sdfTimeImperial = new SimpleDateFormat("hh:mm:ss a z", Locale.US);
    private SimpleDateFormat sdfTimeMetric = new SimpleDateFormat("HH:mm:ss z", Locale.US);
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, normally
     * the main thread, so clock ticks update views there.
     */
    private final Handler timeHandler = new Handler();

    private void updateTime() {
        // Each tick reschedules itself, so one call keeps the clocks updating every second until
        // onDestroyView removes it.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unit setting picks the clock style: 24-hour when metric, 12-hour with AM/PM
                // otherwise, re-read on every tick so a toggle shows within a second.
                localTimeTxt_test.setText(AppManager.getInstance().isMetric ? timeString(sdfTimeMetric.format(Calendar.getInstance().getTime())) : timeString(sdfTimeImperial.format(Calendar.getInstance().getTime())));
                gmtTimeTxt_test.setText("GMT " + (AppManager.getInstance().isMetric ? (sdfTimeGMTMetric.format(Calendar.getInstance().getTime()))  : timeString(sdfTimeGMTImperial.format(Calendar.getInstance().getTime()))));

                updateTime();
            }
        }, 1000);
    }

    /**
     * Shrinks everything from index 8 on, i.e. after the 8-character time: "14:05:09 GMT" gets "
     * GMT" at 70%. Needs at least 8 characters; each format passed here produces them.
     */
    private SpannableString timeString(String value) {
        SpannableString str = new SpannableString(value);
        str.setSpan(new RelativeSizeSpan(0.7f), 8, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Holds three views inflated once (info, clock, weather), each bound to its controller; pages
     * are added to and removed from the pager but never re-inflated, so controller state survives
     * page changes.
     */
    public class TabPagerAdapter extends PagerAdapter {
        private View[] views = new View[3];
        private InfoController infoController;
        private WeatherController weatherController;

        TabPagerAdapter(Context context) {
            views[0] = (LayoutInflater.from(context).inflate(R.layout.info_layout, null, false));
            views[1] = (LayoutInflater.from(context).inflate(R.layout.clock_layout, null, false));
            views[2] = (LayoutInflater.from(context).inflate(R.layout.weather_layout, null, false));

            // The DateController instance is not kept; it is only given the clock view.
            new DateController(views[1]);
            infoController = new InfoController(views[0]);
            weatherController = new WeatherController(views[2]);
        }

        void updateLocation(Location location) {
            infoController.update(location);
        }


        void updateWeather(WeatherInfo weathers) {
            weatherController.setWeather(weathers);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views[position];
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-add every page on notifyDataSetChanged;
            // here that re-attaches the same stored view.
            return POSITION_NONE;
        }
    }

    /**
     * Four pages show one location as degrees-minutes-seconds, as UnitConverter's DMM form, as
     * decimal degrees and as UTM; the first three list longitude before latitude.
     */
    public class LongLatPagerAdapter extends PagerAdapter {
        private Location location;

        /**
         * Storing the location and notifying rebuilds all pages, since getItemPosition returns
         * POSITION_NONE.
         */
        void updateLocation(Location l) {
            location = l;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView tv = new TextView(container.getContext());
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xffa5a4a4);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTypeface(Typefaces.get(container.getContext(), container.getContext().getString(R.string.font_arial)));

            // Pages show empty text until a location arrives.
            String str = "";
            if (location != null) {
                double latitude = location.getLatitude();

                // The sign becomes the hemisphere letter and the magnitude is split by truncation.
                // Example: -33.8688 gives 33°, then 0.8688×60 = 52.128 gives 52', then 0.128×60 =
                // 7.68 gives 7'', shown as 33°52'7'' S.
                boolean isLatNegative = latitude < 0;
                if (latitude < 0)
                    latitude *= -1;
                int latDegree = (int) latitude;
                double minuteDiff = Math.abs(latitude - latDegree) * 60;
                int latMinute = (int) minuteDiff;
                int latSecond = (int) (Math.abs(minuteDiff - latMinute) * 60);

                double longitude = location.getLongitude();

                boolean isLngNegative = longitude < 0;

                if (longitude < 0) {
                    longitude *= -1;
                }

                int longDegree = (int) longitude;
                minuteDiff = Math.abs(longitude - longDegree) * 60;
                int longMinute = (int) minuteDiff;
                int longSecond = (int) (Math.abs(minuteDiff - longMinute) * 60);

                if (position == 0) {
                    String latText = String.format(isLatNegative ? "%d°%d'%d'' S" : "%d°%d'%d'' N", latDegree, latMinute, latSecond);
                    String lngText = String.format(isLngNegative ? "%d°%d'%d'' W" : "%d°%d'%d'' E", longDegree, longMinute, longSecond);
                    str = String.format("%s  %s", lngText, latText);
                } else if (position == 1) {
                    str = String.format("%s  %s",
                            UnitConverter.convertCoordinateToDMM(location.getLongitude()),
                            UnitConverter.convertCoordinateToDMM(location.getLatitude()));
                } else if (position == 2) {
                    // %f prints six decimals, e.g. a longitude of 151.2093 shows as 151.209300°.
                    str = String.format("%s  %s", String.format(Locale.US, "%f°", location.getLongitude()), String.format(Locale.US, "%f°", location.getLatitude()));
                } else if (position == 3) {
                    // UnitConverter.getUtm takes latitude first, unlike the display order of the
                    // other pages.
                    str = UnitConverter.getUtm(location.getLatitude(), location.getLongitude());
                }
            }

            tv.setText(str);
            container.addView(tv);
            return tv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at four formats, matching positions 0 to 3 in instantiateItem and the
            // right-arrow limit.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
