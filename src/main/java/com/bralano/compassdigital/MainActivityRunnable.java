package com.bralano.compassdigital;

public final class MainActivityRunnable implements Runnable {
    private final MainActivity activity;

    /**
     * The activity is only stored, but it stays reachable while this object lives.
     */
    public MainActivityRunnable(MainActivity activity) {
        this.activity = activity;
    }

    // Does nothing; the activity reference is held but never used.
    @Override
    public final void run() {}
}
