package com.bralano.compassdigital;

import android.view.View;

public final class ThemesClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public ThemesClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onThemesClick with the clicked view. The fragment stays reachable
        // meanwhile.
        this.fragment.onThemesClick(v);
    }
}
