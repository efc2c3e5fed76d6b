package com.bralano.compassdigital;

import android.view.View;

/**
 * Forwards clicks to onTrackingClick and keeps that fragment reachable while attached.
 */
public final class TrackingClickListener implements View.OnClickListener {
    private final MapFragment fragment;

    public TrackingClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onTrackingClick(v);
    }
}
