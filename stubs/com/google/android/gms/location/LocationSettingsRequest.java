// Stand-in for Google Play services' LocationSettingsRequest: the location requests whose
// providers the settings check looks at.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the requests; the Builder lacks Play services' setAlwaysShow and setNeedBle.
 */
public class LocationSettingsRequest {
    public static class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }

    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = new ArrayList<>(requests);
    }

    List<LocationRequest> getRequests() {
        return requests;
    }
}
