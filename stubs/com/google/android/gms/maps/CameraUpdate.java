// Stand-in for Google Maps' CameraUpdate (Google Play services maps): a move of the map camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
    final UnaryOperator<CameraPosition> move;

    CameraUpdate(UnaryOperator<CameraPosition> move) {
        this.move = move;
    }
}
