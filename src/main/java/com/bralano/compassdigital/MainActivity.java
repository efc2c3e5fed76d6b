/*
 * Hosts the compass and map fragments on one screen and switches between them by visibility. A
 * LocationListener stores each fix in the AppManager singleton and announces it with a
 * LOCATION_UPDATED local broadcast. A local receiver answers SHOW_AD by opening IndecisionActivity
 * and SHOW_REWARDED_VIDEO by playing a rewarded video, whose completion stamps rewardedVideoTime.
 * Location updates start in onCreate when fine location is already granted, or after the
 * permission request that the dialog's button launches. onDestroy unregisters both the receiver
 * and the updates.
 */
package com.bralano.compassdigital;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralano.compassdigital.danyl.ActivityUtils;
import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.utils.HelpUsManager;
import com.bralano.compassdigital.utils.RateAppHelper;

import adservice.AdService;

public class MainActivity extends AppCompatActivity {
    /**
     * The dialog asks for all four at once, and hasPermissions needs every one granted before it
     * skips the dialog. Only fine location decides whether location updates start.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Fresh fragments are added on first creation. After recreation the fragment manager has
     * already restored them, so they are found again by the "compass" and "map" tags.
     */
    private CompassFragment compassFragment;
    private MapFragment mapFragment;
    /**
     * Stays null until startLocationUpdates gets past its permission check. It also keeps updates
     * from being requested twice, and onDestroy removes updates only when it is set.
     */
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The singleton holds the latest fix, and broadcast receivers read it from there
            // because the intent carries no extras.
            AppManager.getInstance().currentLocation = location;
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent(NVApplication.LOCATION_UPDATED));
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    private final BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the filter registered in onCreate arrive here, so anything
            // other than SHOW_AD is the rewarded-video request.
            if (NVApplication.SHOW_AD.equals(intent.getAction())) {
                startActivity(new Intent(MainActivity.this, IndecisionActivity.class));
            } else {
                AdService.showRewardedVideo(MainActivity.this, () -> {
                    // The saved time turns ads off for a day through
                    // AppManager.isAdsRemovedWithRewardedVideo.
                    AppManager.getInstance().rewardedVideoTime = System.currentTimeMillis();
                    AppManager.getInstance().save();
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            compassFragment = new CompassFragment();
            mapFragment = new MapFragment();
            // commitNow runs the transaction at once, so both fragments are attached before the
            // button listeners below can use compassFragment.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.compassContainer, compassFragment, "compass")
                    .add(R.id.mapContainer, mapFragment, "map")
                    .commitNow();
        } else {
            compassFragment = (CompassFragment) getSupportFragmentManager().findFragmentByTag("compass");
            mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
        }

        findViewById(R.id.btnShowCompass).setOnClickListener(v -> showScreen(false));
        findViewById(R.id.btnShowMap).setOnClickListener(v -> showScreen(true));
        // Tabs 0, 1 and 2 of the compass fragment are info, clock and weather.
        findViewById(R.id.btnTabInfo).setOnClickListener(v -> compassFragment.changeTab(0));
        findViewById(R.id.btnTabClock).setOnClickListener(v -> compassFragment.changeTab(1));
        findViewById(R.id.btnTabWeather).setOnClickListener(v -> compassFragment.changeTab(2));
        findViewById(R.id.btnCamera).setOnClickListener(v -> {
            compassFragment.turnOffFlash();
            startActivity(new Intent(this, CameraActivity.class));
        });
        applyTheme();

        IntentFilter filter = new IntentFilter(NVApplication.SHOW_AD);
        filter.addAction(NVApplication.SHOW_REWARDED_VIDEO);
        // Stays registered for the activity's whole life, matched by the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, filter);

        RateAppHelper.appLaunched(this);
        HelpUsManager.app_launched(this);
        HelpUsManager.checkAndShowRateDialog(this);

        // Tried before the permission check. It returns quietly while fine location is not
        // granted, and onRequestPermissionsResult tries again.
        startLocationUpdates();
        if (!hasPermissions())
            showPermissionDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    /** The screen behind stays laid out (invisible), so its views keep their real sizes. */
    private void showScreen(boolean map) {
        findViewById(R.id.compassContainer).setVisibility(map ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.mapContainer).setVisibility(map ? View.VISIBLE : View.INVISIBLE);
    }

    public void applyTheme() {
        // themeType indexes THEME_COLORS, so it must stay within 0 to 2.
        findViewById(R.id.mainRoot).setBackgroundColor(ActivityUtils.THEME_COLORS[AppManager.getInstance().themeType]);
        ActivityUtils.applyTheme(this);
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void showPermissionDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permissions);
        // The dialog cannot be cancelled, so the only way out is Got it, which goes on to request
        // the permissions.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btnGotIt).setOnClickListener(new GotItClickListener(this, dialog));
        dialog.show();
    }

    public void onGotItClick(Dialog dialog, View view) {
        dialog.dismiss();
        // The answer arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Updates start once fine location is granted, whatever the other three permissions are.
        // Repeat calls do nothing because startLocationUpdates returns when the manager is already
        // set.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startLocationUpdates();
    }

    private void startLocationUpdates() {
        // This guard is why a second call after a granted request cannot register the listener
        // twice.
        if (locationManager != null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried before network, and each enabled provider gets its own update request, so
        // both may feed the same listener.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider))
                continue;
            Location last = locationManager.getLastKnownLocation(provider);
            // A last known fix seeds the location only when none is held yet. Because GPS comes
            // first, its last fix wins when it has one.
            if (last != null && AppManager.getInstance().currentLocation == null)
                locationListener.onLocationChanged(last);
            // Asks for updates at most every 1000 ms, with no minimum distance (0 m).
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
        }
    }
}
