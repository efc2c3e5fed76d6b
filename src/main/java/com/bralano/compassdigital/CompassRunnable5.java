package com.bralano.compassdigital;

/**
 * Lets onCompassRunnable5 be posted or scheduled as a plain Runnable.
 */
public final class CompassRunnable5 implements Runnable {
    private final CompassFragment fragment;

    public CompassRunnable5(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.onCompassRunnable5();
    }
}
