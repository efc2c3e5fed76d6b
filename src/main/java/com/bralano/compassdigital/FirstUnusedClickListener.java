package com.bralano.compassdigital;

import android.view.View;

public final class FirstUnusedClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public FirstUnusedClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to onFirstUnusedClick with the clicked view. The fragment stays
        // reachable meanwhile.
        this.fragment.onFirstUnusedClick(v);
    }
}
