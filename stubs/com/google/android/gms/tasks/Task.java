package com.google.android.gms.tasks;

/** Stand-in for Google Play services' task, which here is complete when it is handed out. */
public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    /**
     * This never throws. Play services' Task throws while it is incomplete or has failed.
     */
    public TResult getResult() {
        return result;
    }
}
