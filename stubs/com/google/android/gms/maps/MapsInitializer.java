// Stand-in for Google Maps' MapsInitializer (Google Play services maps): the stand-in map needs
// no set-up, so this keeps nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
