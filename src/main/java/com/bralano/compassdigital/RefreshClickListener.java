package com.bralano.compassdigital;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public RefreshClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onRefreshClick with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onRefreshClick(v);
    }
}
