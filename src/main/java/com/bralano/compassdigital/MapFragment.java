/*
 * Runs the main map screen: a map whose camera centre is the working point, shown as decimal
 * degrees, degrees‑minutes‑seconds, degrees‑decimal‑minutes, UTM, a reverse‑geocoded address and
 * one fifth of the visible map width as a distance. The map's idle callback drives everything: it
 * stores the centre in targetLocation, then starts the address lookup and refreshes the coordinate
 * and distance labels. Location fixes from the system manager flow in through locationListener and
 * may move the camera, while a Places autocomplete search moves it too and supplies the address
 * itself. onResume starts the compass, a one‑second clock and location updates, and onPause stops
 * all three. Buttons for zoom, map type, sharing, SMS, grid and the sliding address panel also
 * broadcast an ad request.
 */
package com.bralano.compassdigital;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.bralano.compassdigital.utils.AppManager;
import com.bralano.compassdigital.utils.Compass;
import com.bralano.compassdigital.utils.UnitConverter;
import com.bralano.compassdigital.widgets.GridView;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The map callbacks arrive on the main thread, so every field here is read and written from that
 * thread except inside GetAddressTask.doInBackground and the search dialog's sleeper thread.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {
    /**
     * Links the startActivityForResult call in clickSearch to the check in onActivityResult; both
     * must use the same value.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 666;
    private final String TAG = "MapFragment";
    public Compass compass;
    private TextView localTimeTextView;
    private TextView gmtTimeTextView;
    private TextView dateTextView;
    private TextView txtDayOfWeek;
    private TextView azimuthTextView;
    private TextView latDmsTextView;
    private TextView lonDmsTextView;
    private TextView latDTextView;
    private TextView lonDTextView;
    private TextView latDmTextView;
    private TextView lonDmTextView;
    private TextView utmLocTextView;
    private TextView txtDistance;
    private Handler handler;
    /**
     * localFormat and dateFormat use the device's default zone, while gmtFormat is pinned to UTC,
     * so the two clock labels differ by the local offset.
     */
    private final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    private final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
    private final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    /**
     * "EEE" gives the short day name in the default locale, which the timer upper‑cases, for
     * example "MON" in an English locale.
     */
    private final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEE");
    /**
     * Rewrites the clock, UTC clock, date and weekday labels, then reposts itself after 1000 ms on
     * the same handler, so it keeps ticking until stopTimer removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            DateTime dateTime = new DateTime();
            localTimeTextView.setText(dateTime.toString(localFormat));
            gmtTimeTextView.setText(dateTime.toString(gmtFormat));
            dateTextView.setText(dateTime.toString(dateFormat));
            txtDayOfWeek.setText(dateTime.toString(dayOfWeekFormat).toUpperCase());
            handler.postDelayed(this, 1000);
        }
    };
    private Geocoder geocoder;
    private GoogleMap mMap;
    private GridView gridView;
    private RelativeLayout layAddress;
    private TextView lblAddress;
    private ImageButton btnArrow;
    private View trackingBtn;
    /**
     * The camera centre recorded at the last idle event; null until the map first settles, and
     * every update*TextViews method shows the empty text while it is null.
     */
    private LatLng targetLocation;
    private LocationManager locationManager;
    private Location currentLocation;
    /**
     * Set false after a denied permission dialog; requestLocationUpdates then skips one prompt and
     * resets it to true, so the following call asks again.
     */
    private boolean locationPermissionAllowed = true;
    /**
     * False until the first non-null fix arrives, so the map centres itself on the user exactly
     * once even when tracking is off.
     */
    private boolean isMapCentered = false;
    /**
     * Receives fixes from both the network and GPS providers registered in requestLocationUpdates;
     * the three status callbacks are left empty.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            if (currentLocation == null) {
                return;
            }
            // After the first centring, later fixes move the camera only while the tracking button
            // is in its selected state.
            if (!isMapCentered || trackingBtn.isSelected()) {
                isMapCentered = true;
                centerMap();
            }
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
    /**
     * Guards clickSearch against double taps while the one‑second progress dialog is up; cleared
     * on the UI thread when that dialog is dismissed.
     */
    boolean isClickSearch;
    /**
     * Set just before the camera animates to a searched place, so the next getAddress call keeps
     * the address the place already supplied instead of geocoding.
     */
    private boolean fromPlace = false;
    /**
     * True when no GetAddressTask is running; cleared when one starts and set again in
     * onPostExecute.
     */
    private boolean loadAddress = true;
    /**
     * Records that the camera settled again while a lookup was running, so onPostExecute starts
     * one more lookup for the latest centre.
     */
    private boolean addressPending = false;
    /**
     * The collapsed x position of the address panel, computed once after the first layout and
     * reused by the arrow button to slide it back.
     */
    float addressX = 0;

    public MapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // Failures of either initialisation are only printed, so the view is still built; later
        // Places calls then run inside their own try blocks.
        try {
            MapsInitializer.initialize(getActivity());
            Places.initialize(getContext(), getString(R.string.google_maps_key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        trackingBtn = view.findViewById(R.id.trackingBtn);
        localTimeTextView = view.findViewById(R.id.localTimeTextView);
        gmtTimeTextView = view.findViewById(R.id.gmtTimeTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        txtDayOfWeek = view.findViewById(R.id.txtDayOfWeek);
        azimuthTextView = view.findViewById(R.id.azimuthTextView);
        latDmsTextView = view.findViewById(R.id.latDmsTextView);
        lonDmsTextView = view.findViewById(R.id.lonDmsTextView);
        utmLocTextView = view.findViewById(R.id.utmLocTextView);
        latDTextView = view.findViewById(R.id.latDTextView);
        lonDTextView = view.findViewById(R.id.lonDTextView);
        latDmTextView = view.findViewById(R.id.latDmTextView);
        lonDmTextView = view.findViewById(R.id.lonDmTextView);
        txtDistance = view.findViewById(R.id.txtDistance);
        gridView = view.findViewById(R.id.gridView);
        layAddress = view.findViewById(R.id.layAddress);
        lblAddress = view.findViewById(R.id.lblAddress);
        btnArrow = view.findViewById(R.id.btnArrow);

        // The panel's width and position are known only after layout, so the collapse offset is
        // computed in a global‑layout callback that removes itself on first run.
        btnArrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the older name used before Jelly Bean; both
                // calls detach this listener so the panel is moved only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btnArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Moves the panel left by its width minus the arrow width minus 10 px, leaving the
                // arrow and a 10 px strip visible; for example x 0, width 400, arrow 48 gives
                // addressX -342.
                addressX = layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10;
                layAddress.setX(addressX);
            }
        });
        btnArrow.setOnClickListener(v -> {
            showAd();

            // The arrow's selected state records whether the panel is open; toggling it first lets
            // the branch below pick the direction.
            btnArrow.setSelected(!btnArrow.isSelected());
            if (btnArrow.isSelected()) {
                // Opening slides the panel right by its width minus the arrow width minus 72 dp,
                // converted to pixels; from -342 with the numbers above that is 10 px minus the 72
                // dp value.
                layAddress.animate().x(layAddress.getX() + layAddress.getWidth() - btnArrow.getWidth() - AppManager.getInstance().pxFromDp(72)).setDuration(500);
            } else {
                layAddress.animate().x(addressX).setDuration(500);
            }
        });
        // The tracking button's selected state is what locationListener checks before following
        // new fixes.
        trackingBtn.setOnClickListener(new TrackingClickListener(this));

        view.findViewById(R.id.smsButton).setOnClickListener(v -> {
            try {
                if (mMap != null) {
                    CameraPosition cameraPosition = mMap.getCameraPosition();
                    LatLng position = cameraPosition.target;
                    // Locale.US with "%f" gives six decimals with a dot, so 12.5 becomes
                    // "12.500000" and the link stays a valid lat,lon pair in any device locale.
                    String lat = String.format(Locale.US, "%f", position.latitude).replace(",", ".");
                    String lon = String.format(Locale.US, "%f", position.longitude).replace(",", ".");
                    String googleMapsItUrl = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lon);
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the SMS composer with the link as the message body; any failure, such
                    // as no matching app, is swallowed and nothing happens.
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("sms_body", googleMapsItUrl);
                    startActivity(sendIntent);
                }
            } catch (Exception e) {
            }
        });

        view.findViewById(R.id.shareButton).setOnClickListener(v -> {
            try {
                if (mMap != null) {
                    CameraPosition cameraPosition = mMap.getCameraPosition();
                    LatLng position = cameraPosition.target;
                    String lat = String.format(Locale.US, "%f", position.latitude).replace(",", ".");
                    String lon = String.format(Locale.US, "%f", position.longitude).replace(",", ".");
                    String googleMapsItUrl = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lon);
                    // Sends the same link as plain text through a chooser so the user picks the
                    // receiving app.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, googleMapsItUrl);
                    startActivity(Intent.createChooser(intent, "Share Location"));
                }
            } catch (Exception e) {
            }
        });

        view.findViewById(R.id.gridButton).setOnClickListener(v -> {
            showAd();
            gridView.toggleShowOnlyTarget();
        });

        // The zoom buttons do nothing before the map is ready; the ad request is sent only when
        // the zoom call throws.
        view.findViewById(R.id.btnZoomIn).setOnClickListener(v -> {
            try {
                if (mMap != null)
                    mMap.animateCamera(CameraUpdateFactory.zoomIn());
            } catch (Exception ex) {
                showAd();
            }
        });

        view.findViewById(R.id.btnZoomOut).setOnClickListener(v -> {
            try {
                if (mMap != null)
                    mMap.animateCamera(CameraUpdateFactory.zoomOut());
            } catch (Exception ex) {
                showAd();
            }
        });

        view.findViewById(R.id.btnSearch).setOnClickListener(v -> {
            clickSearch();
        });

        view.findViewById(R.id.mapModeButton).setOnClickListener(v -> {
            showAd();
            changeMapType();
        });

        view.findViewById(R.id.myLocationButton).setOnClickListener(v -> {
            showAd();
            centerMap();
        });

        // The compass owns its arrow image and azimuth label; it is started and stopped from
        // onResume and onPause.
        compass = new Compass(getActivity());
        compass.setArrowImageView(view.findViewById(R.id.compassImageView));
        compass.setAzimuthTextView(azimuthTextView);

        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // getMapAsync calls onMapReady later, so mMap stays null until then and every use of it is
        // null‑checked or wrapped in try.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return view;
    }

    /**
     * Flips the view's selected state; for the tracking button that state switches follow‑me mode
     * on and off.
     */
    public void onTrackingClick(View v) {
        v.setSelected(!v.isSelected());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters only for pairing: each of these three starts has a matching stop in
        // onPause.
        compass.start();
        startTimer();
        requestLocationUpdates();
    }

    /**
     * Returns true only when neither the GPS nor the network provider reports as enabled; a
     * provider whose check throws counts as disabled.
     */
    public boolean checkLocationServiceAvailability(Context context) {
        boolean networkEnabled = false;
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gpsEnabled && !networkEnabled) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        // stopTimer relies on startTimer having created handler, which onResume always does before
        // any onPause.
        stopTimer();
        compass.stop();
        cancelLocationUpdates();
        super.onPause();
    }

    /**
     * Builds "LAT: x LNG: y" followed by the address label text, leaving the label out when it
     * holds the no‑results message.
     */
    private String shareInfo() {
        CameraPosition cameraPosition = mMap.getCameraPosition();
        LatLng position = cameraPosition.target;
        String result = "LAT: " + position.latitude +
                " LNG: " + position.longitude +
                "\n";

        if (lblAddress.getText().toString().contentEquals("Sorry no results found")) {
            return result;
        }
        return result + lblAddress.getText();
    }

    /**
     * Uses the last listener fix, falling back to the map's own location layer; if both are
     * missing the exception is swallowed and the camera stays put.
     */
    private void centerMap() {
        try {
            if (currentLocation == null)
                currentLocation = mMap.getMyLocation();

            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            // Zoom level 16 is applied on every centring, so a centre request also resets the
            // zoom.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        } catch (Exception e) {

        }
    }


    /**
     * Needs either fine or coarse permission; without both it asks for them with request code 777
     * and the answer arrives in onRequestPermissionsResult.
     */
    private void requestLocationUpdates() {
        if (locationPermissionAllowed) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        // Network updates at most every 1000 ms once the device has moved 10 m.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
                    }
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // GPS uses the same 1000 ms interval but a 50 m minimum move, so small GPS
                        // jitter does not move the camera.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, locationListener);
                    }

                    // Seeds currentLocation from the last GPS fix so centerMap can work before the
                    // first callback; this may be null and is replaced by the next fix.
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    // onResume can run before or after onMapReady, so the location layer is
                    // enabled here too once permission exists and the map is ready.
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                    }

                } catch (Exception e) {
                    return;
                }
                return;
            }
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissions(perms, 777);
        } else {
            // Arrives here only after a denial; re‑arming the flag means a later call will show
            // the permission dialog again.
            locationPermissionAllowed = true;
        }
    }

    private void cancelLocationUpdates() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Removes the listener from every provider it was registered with, so no fixes move the
        // map while paused.
        locationManager.removeUpdates(locationListener);
    }

    private void startTimer() {
        // A new Handler is made on each resume on the calling thread, the main thread here, so the
        // clock labels are updated on the UI thread.
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Shows a non‑cancellable dialog for about a second while the full‑screen Places autocomplete
     * screen opens; the picked place comes back in onActivityResult.
     */
    public void clickSearch() {
        try {
            if (!isClickSearch) {
                isClickSearch = true;
                ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait ...");
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The sleep only keeps the dialog up for roughly a second; an
                            // interrupt just shortens it.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Dismissal and clearing isClickSearch happen on the UI thread because
                        // dialogs and that flag belong to it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                isClickSearch = false;
                            }
                        });
                    }
                }).start();

                // Create a new Places client instance.
                Places.createClient(getContext());

                // Requesting LAT_LNG and ADDRESS lets onActivityResult move the camera and fill
                // the label without a separate geocoding call.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(getContext());
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches or other request codes are ignored, leaving the camera and label
        // unchanged.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());

                // Must be set before the animation because the animation ends in onCameraIdle,
                // which calls getAddress and would otherwise overwrite the place's address.
                fromPlace = true;
                // Keeps the current zoom and only moves the centre to the picked place.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), mMap.getCameraPosition().zoom));
                lblAddress.setText(place.getAddress());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each updater reads targetLocation, so onCameraIdle assigns it before calling this.
     */
    private void updateLocation() {
        updateDmsTextViews();
        updateDTextViews();
        updateDmTextViews();
        updateUtmTextViews();
    }

    private void updateDmsTextViews() {
        if (targetLocation == null) {
            latDmsTextView.setText(R.string.empty_txt);
            lonDmsTextView.setText(R.string.empty_txt);
            return;
        }

        double lat = targetLocation.latitude;
        if (lat == 0) {
            latDmsTextView.setText("00°00'00''");
        }
        // Works on the absolute value and adds N/S from the sign afterwards; for example -33.8688
        // gives 33 degrees, 0.8688*60 = 52.128 minutes, 0.128*60 = 7.68 seconds.
        double alat = lat < 0 ? -1 * lat : lat;
        double afterLatDecimal = 0.0;
        int latDegrees = 0;
        int latMinutes = 0;
        int latSeconds = 0;
        latDegrees = (int) alat;
        afterLatDecimal = Math.abs(alat - latDegrees) * 60;
        latMinutes = (int) afterLatDecimal;
        afterLatDecimal = Math.abs(afterLatDecimal - latMinutes) * 60;
        // Seconds are truncated, not rounded, so the example above shows 33°52'7'' S.
        latSeconds = (int) afterLatDecimal;

        double lon = targetLocation.longitude;
        if (lon == 0) {
            lonDmsTextView.setText("00°00'00''");
        }
        double alon = lon < 0 ? -1 * lon : lon;
        double afterLonDecimal = 0.0;
        int lonDegrees = 0;
        int lonMinutes = 0;
        int lonSeconds = 0;
        lonDegrees = (int) alon;
        afterLonDecimal = Math.abs(alon - lonDegrees) * 60;
        lonMinutes = (int) afterLonDecimal;
        afterLonDecimal = Math.abs(afterLonDecimal - lonMinutes) * 60;
        lonSeconds = (int) afterLonDecimal;

        // A zero latitude is formatted as N and a zero longitude as E, since only negative values
        // choose S or W.
        latDmsTextView.setText(String.format((lat < 0) ? "%d°%d'%d'' S" : "%d°%d'%d'' N", latDegrees, latMinutes, latSeconds));
        lonDmsTextView.setText(String.format((lon < 0) ? "%d°%d'%d'' W" : "%d°%d'%d'' E", lonDegrees, lonMinutes, lonSeconds));
    }

    private void updateDTextViews() {
        if (targetLocation == null) {
            latDTextView.setText(R.string.empty_txt);
            lonDTextView.setText(R.string.empty_txt);
            return;
        }

        // Six‑decimal degrees with a dot from Locale.US, keeping the sign rather than a hemisphere
        // letter.
        latDTextView.setText(String.format(Locale.US, "%f°", targetLocation.latitude));
        lonDTextView.setText(String.format(Locale.US, "%f°", targetLocation.longitude));
    }

    private void updateDmTextViews() {
        if (targetLocation == null) {
            latDmTextView.setText(R.string.empty_txt);
            lonDmTextView.setText(R.string.empty_txt);
            return;
        }

        // The degrees‑decimal‑minutes text comes entirely from UnitConverter; this method only
        // chooses between that and the empty text.
        latDmTextView.setText(UnitConverter.convertCoordinateToDMM(targetLocation.latitude));
        lonDmTextView.setText(UnitConverter.convertCoordinateToDMM(targetLocation.longitude));
    }

    private void updateUtmTextViews() {
        if (targetLocation == null) {
            utmLocTextView.setText(R.string.empty_txt);
        } else {
            // UTM text is built by UnitConverter from both coordinates and shown in a single
            // label.
            utmLocTextView.setText(UnitConverter.getUtm(targetLocation.latitude, targetLocation.longitude));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Only the idle listener is registered, so all label and address updates wait until the
        // camera stops moving.
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setCompassEnabled(true);
        // Rotation gestures are off, so the map stays north‑up while the separate compass widget
        // shows heading.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // The built‑in location button is hidden; the layout's own myLocationButton calls
        // centerMap instead.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The blue location layer needs a granted permission; without it the layer is enabled
        // later by requestLocationUpdates.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the fine‑location entry in the order
        // requestLocationUpdates asks for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationPermissionAllowed = true;
            requestLocationUpdates();
        } else {
            locationPermissionAllowed = false;
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log.d(TAG, "The user gestured on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d(TAG, "The user tapped something on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Log.d(TAG, "The app moved the camera.");
        }
    }

    @Override
    public void onCameraMove() {
        Log.d(TAG, "The camera is moving");
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d(TAG, "Camera movement canceled.");
    }

    /**
     * Runs each time the camera settles after a gesture, animation or search jump; any exception,
     * such as a missing map, leaves the labels as they were.
     */
    @Override
    public void onCameraIdle() {
        try {
            CameraPosition cameraPosition = mMap.getCameraPosition();
            LatLng position = cameraPosition.target;

            // Stored first because getAddress and updateLocation both read targetLocation.
            targetLocation = position;
            getAddress();
            updateLocation();

            calcDistance();

        } catch (Exception ex) {

        }
    }

    /**
     * Measures the width of the visible map along the centre latitude, from the west edge to the
     * east edge, and shows one fifth of it in metric or imperial units.
     */
    private void calcDistance() {
        try {
            VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();

            Location left = new Location("left");
            // Both points share the centre latitude so the distance is a pure east‑west span; for
            // example a span of 4000 m shows 800 m.
            left.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
            left.setLongitude(visibleRegion.latLngBounds.southwest.longitude);

            Location right = new Location("right");
            right.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
            right.setLongitude(visibleRegion.latLngBounds.northeast.longitude);

            float distanceInMeters = left.distanceTo(right) / 5;

            // In imperial mode the whole‑mile count decides the unit: below one whole mile the
            // value is shown in whole feet, otherwise as miles with up to two decimals.
            if (!AppManager.getInstance().isMetric) {
                int distanceInMiles = (int) UnitConverter.meterToMiles(distanceInMeters);
                if (distanceInMiles > 0) {
                    txtDistance.setText(String.format("%s miles", stringDistance(UnitConverter.meterToMiles(distanceInMeters))));
                } else {
                    int feet = (int) UnitConverter.meterToFeet(distanceInMeters);
                    txtDistance.setText(String.format(Locale.US, "%d feet", feet));
                }
            } else {
                // Up to and including 1000 m the value is shown in whole metres; larger values
                // switch to kilometres, so 1000 shows "1000 m" and 1001 uses km.
                if (distanceInMeters <= 1000) {
                    txtDistance.setText(String.format(Locale.US, "%d m", (int) distanceInMeters));
                } else {
                    double distanceInKm = UnitConverter.meterToKm(distanceInMeters);
                    txtDistance.setText(String.format("%s km", stringDistance(distanceInKm)));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Formats with the default locale, no grouping separators and at most two decimals, rounding
     * away from zero, so 1.231 becomes 1.24 rather than 1.23.
     */
    private String stringDistance(double dis) {
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.UP);
        formatter.setGroupingUsed(false);
        return formatter.format(dis);
    }

    /**
     * Cycles the map type normal, hybrid, satellite, terrain and back to normal; any other type is
     * left unchanged.
     */
    private void changeMapType() {
        if (mMap != null) {
            int type = mMap.getMapType();
            if (type == GoogleMap.MAP_TYPE_NORMAL) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (type == GoogleMap.MAP_TYPE_SATELLITE) {
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else if (type == GoogleMap.MAP_TYPE_TERRAIN) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (type == GoogleMap.MAP_TYPE_HYBRID) {
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        }
    }

    //region get address
    private void getAddress() {
        // A place picked from search already set the address label
        if (fromPlace) {
            // Clearing the flag here means the search skips only the single lookup caused by its
            // own camera move; the next move geocodes normally.
            fromPlace = false;
            return;
        }

        // Only one lookup runs at a time; a move meanwhile is looked up when it ends
        if (loadAddress) {
            loadAddress = false;
            // THREAD_POOL_EXECUTOR lets this task run without waiting behind other AsyncTasks; the
            // coordinates are passed as latitude then longitude.
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    targetLocation.latitude, targetLocation.longitude);
        } else {
            // The centre is not queued; onPostExecute rereads targetLocation, so several moves
            // during one lookup lead to only one more lookup.
            addressPending = true;
        }
    }

    /**
     * Inner class so it can read geocoder and write loadAddress, addressPending and the label of
     * its enclosing fragment.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {

        @Override
        protected String doInBackground(Double... param) {
            // Holds the fallback text used when every address part comes back empty.
            String addressLabel = "Sorry no results found";

            // Returns before calling the geocoder when no active network is connected or
            // connecting.
            if (!isOnline())
                return "No Internet Connection";

            try {
                // Asks for one result only, so just the first match is ever used.
                List<Address> addresses = geocoder.getFromLocation(param[0], param[1], 1);
                // Let's take only the first address
                if (addresses.size() == 0)
                    return "Sorry no results found";

                Address address = addresses.get(0);

                String strAddr = address.getAddressLine(0);
                String state = address.getAdminArea();
                String city = address.getLocality();
                String country = address.getCountryName();
                String postalCode = address.getPostalCode();

                String addr = "";

                // Address parts are joined in the order line, admin area, locality, country,
                // postal code, skipping null, empty and "Unnamed Road" values.
                if (strAddr != null && strAddr.length() > 0 && !strAddr.contentEquals("Unnamed Road"))
                    addr = addr + strAddr + ", ";
                if (state != null && state.length() > 0)
                    addr = addr + state + ", ";
                if (city != null && city.length() > 0)
                    addr = addr + city + ", ";
                if (country != null && country.length() > 0)
                    addr = addr + country + ", ";
                if (postalCode != null && postalCode.length() > 0)
                    addr = addr + postalCode + ", ";

                // Drops the trailing comma and space; for example parts A and B give "A, B, " and
                // then "A, B".
                if (addr.length() > 0)
                    addr = addr.substring(0, addr.length() - 2);
                else
                    addr = addressLabel;

                addressLabel = addr;
            } catch (IOException ex) {
                ex.printStackTrace();
                addressLabel = "Sorry no results found";
            }
            return addressLabel;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Re‑enabled before the pending check so the getAddress call below can start a new
            // task.
            loadAddress = true;
            if (lblAddress != null)
                lblAddress.setText(result);
            // The isAdded check keeps a lookup from starting after the fragment has been detached.
            if (addressPending && isAdded()) {
                addressPending = false;
                getAddress();
            }
        }
    }

    /**
     * True when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    //endregion

    private void showAd() {
        // Sends the SHOW_AD action through the in‑process local broadcast manager, which reaches
        // only receivers registered in this app.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }
}
