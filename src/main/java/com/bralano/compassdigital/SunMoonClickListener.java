package com.bralano.compassdigital;

import android.view.View;

public final class SunMoonClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public SunMoonClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onSunMoonClick with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onSunMoonClick(v);
    }
}
