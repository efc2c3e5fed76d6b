package com.bralano.compassdigital;

/**
 * Lets onRefreshThrottleEnd be posted or scheduled as a plain Runnable.
 */
public final class RefreshThrottleRunnable implements Runnable {
    private final CompassFragment fragment;

    public RefreshThrottleRunnable(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.onRefreshThrottleEnd();
    }
}
