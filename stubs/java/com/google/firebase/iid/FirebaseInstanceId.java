/*
 * Stand-in for Firebase Instance ID (a Google push-token service; its client is not served from
 * Maven Central and its server can't be had). It hands out one token made on this machine.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    /**
     * Needs no initialized FirebaseApp, while Firebase throws without one.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.completed(() -> token);
    }
}
