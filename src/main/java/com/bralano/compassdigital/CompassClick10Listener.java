package com.bralano.compassdigital;

import android.view.View;

public final class CompassClick10Listener implements View.OnClickListener {
    private final CompassFragment fragment;

    public CompassClick10Listener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onCompassClick10 with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onCompassClick10(v);
    }
}
