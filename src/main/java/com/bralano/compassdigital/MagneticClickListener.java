package com.bralano.compassdigital;

import android.view.View;

public final class MagneticClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public MagneticClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onMagneticClick with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onMagneticClick(v);
    }
}
