package com.bralano.compassdigital;

import android.view.View;

public final class LeftLongLatClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public LeftLongLatClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onLeftLongLatClick with the clicked view. The fragment stays
        // reachable meanwhile.
        this.fragment.onLeftLongLatClick(v);
    }
}
