package com.bralano.compassdigital;

import android.view.View;

public final class CompassClick6Listener implements View.OnClickListener {
    private final CompassFragment fragment;

    public CompassClick6Listener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onCompassClick6 with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onCompassClick6(v);
    }
}
