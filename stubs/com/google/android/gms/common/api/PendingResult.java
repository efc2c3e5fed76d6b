// Stand-in for Google Play services' PendingResult. The stand-in services answer at once on the
// calling (main) thread, so the result is ready and goes straight to the callback.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
