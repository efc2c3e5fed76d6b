package com.bralano.compassdigital;

import android.view.View;

public final class CompassClick11Listener implements View.OnClickListener {
    private final CompassFragment fragment;

    public CompassClick11Listener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onCompassClick11 with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onCompassClick11(v);
    }
}
