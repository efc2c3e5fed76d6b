package com.bralano.compassdigital;

import android.view.View;

public final class CompassClick3Listener implements View.OnClickListener {
    private final CompassFragment fragment;

    public CompassClick3Listener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onCompassClick3(v);
    }
}
