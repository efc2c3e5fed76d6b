package com.bralano.compassdigital;

import android.view.View;

/**
 * Forwards clicks to onMapClick and keeps that fragment reachable while attached.
 */
public final class MapClickListener implements View.OnClickListener {
    private final MapFragment fragment;

    public MapClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onMapClick(v);
    }
}
