package com.bralano.compassdigital;

import android.view.View;

public final class MetricClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public MetricClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onMetricClick with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onMetricClick(v);
    }
}
