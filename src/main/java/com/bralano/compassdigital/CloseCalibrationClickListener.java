package com.bralano.compassdigital;

import android.view.View;

public final class CloseCalibrationClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public CloseCalibrationClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onCloseCalibrationClick with the clicked view. The fragment stays
        // reachable meanwhile.
        this.fragment.onCloseCalibrationClick(v);
    }
}
