// Stand-in for Google Play services' LocationServices (fused location and settings APIs). The
// Play services app cannot run here, so both hand on to the device's android.location
// LocationManager: updates and the last location come from its providers, and the settings check
// passes when one of the request's providers is on.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final LocationSettingsApi SettingsApi = new LocationSettingsApi();

    private LocationServices() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static PendingResult<Status> success() {
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
    }

    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

        private FusedLocationProviderApi() {
        }

        /** Asking again with the same listener replaces its earlier request. */
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager manager = manager(client);
            android.location.LocationListener forwarder = forwarders.get(listener);
            if (forwarder == null) {
                forwarder = listener::onLocationChanged;
                forwarders.put(listener, forwarder);
            }
            manager.removeUpdates(forwarder);
            for (String provider : request.getProviders()) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
                }
            }
            return success();
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = forwarders.remove(listener);
            if (forwarder != null) {
                manager(client).removeUpdates(forwarder);
            }
            return success();
        }

        /** The newest last known fix of the enabled providers, or null when there is none. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }

    public static final class LocationSettingsApi {
        private LocationSettingsApi() {
        }

        /**
         * SUCCESS when a provider the requests use is on; otherwise RESOLUTION_REQUIRED, resolved
         * by the system's location settings screen.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest settingsRequest) {
            LocationManager manager = manager(client);
            for (LocationRequest request : settingsRequest.getRequests()) {
                for (String provider : request.getProviders()) {
                    if (manager.isProviderEnabled(provider)) {
                        return new PendingResult<>(new LocationSettingsResult(
                                new Status(LocationSettingsStatusCodes.SUCCESS, null)));
                    }
                }
            }
            return new PendingResult<>(new LocationSettingsResult(new Status(
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))));
        }
    }
}
