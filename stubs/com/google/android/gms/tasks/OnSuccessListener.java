/*
 * Mapped with Gson, which reads every non-transient field and ignores getters. Firebase's setValue
 * reads public fields and getters, and honours @Exclude and @PropertyName.
 */
package com.google.android.gms.tasks;

/** Stand-in for Google Play services' listener of a task that succeeded. */
public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
