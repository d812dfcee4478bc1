// Stand-in for Play services' pending result: the phone link stand-in answers at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Waits for the result. */
    public R a() {
        // Returns at once; Play services' await can block until ready.
        return result;
    }

    /** Hands the result to the callback. */
    public void a(ResultCallback<? super R> callback) {
        callback.a(result);
    }
}
