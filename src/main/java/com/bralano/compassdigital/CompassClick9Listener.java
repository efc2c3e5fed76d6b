package com.bralano.compassdigital;

import android.view.View;

/**
 * Unlike its siblings, this class is package-private and not final.
 */
class CompassClick9Listener implements View.OnClickListener {
    private final CompassFragment fragment;

    public CompassClick9Listener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onCompassClick9(v);
    }
}
