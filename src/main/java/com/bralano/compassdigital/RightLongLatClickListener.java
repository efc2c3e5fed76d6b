/*
 * Forwards every click, with the clicked view, to the compass fragment's onRightLongLatClick.
 */
package com.bralano.compassdigital;

import android.view.View;

public final class RightLongLatClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    public RightLongLatClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onRightLongLatClick(v);
    }
}
