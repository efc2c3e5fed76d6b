package com.bralano.compassdigital;

import android.view.View;

public final class CompassClick4Listener implements View.OnClickListener {
    private final CompassFragment fragment;

    public CompassClick4Listener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onCompassClick4 with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onCompassClick4(v);
    }
}
