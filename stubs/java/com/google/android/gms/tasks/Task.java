/*
 * Stand-in for Google Play services' Task (not served from Maven Central), as far as the
 * FirebaseInstanceId stand-in needs it: a task that has already finished with a result.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    public static <TResult> Task<TResult> completed(TResult result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Calls back at once, while Play services posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
