// Stand-in for the Google Places SDK's Places entry point: the stand-in search asks the device's
// Geocoder, so neither an API key nor a client is kept.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }

    public static void createClient(Context context) {
    }
}
