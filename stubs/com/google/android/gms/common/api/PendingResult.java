// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/** A result that is already known when the call returns. */
public class PendingResult<R extends Result> {
    private final R _result;

    public PendingResult(R result) {
        _result = result;
    }

    public R await() {
        return _result;
    }

    public R await(long time, TimeUnit unit) {
        return _result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(_result);
    }
}
