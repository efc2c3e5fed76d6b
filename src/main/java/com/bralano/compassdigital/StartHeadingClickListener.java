package com.bralano.compassdigital;

import android.view.View;

public final class StartHeadingClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public StartHeadingClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onStartHeadingClick with the clicked view. The fragment stays
        // reachable meanwhile.
        this.fragment.onStartHeadingClick(v);
    }
}
