package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for Firebase Instance ID (not served): this device's push token, made once and kept. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instancia = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instancia;
    }

    public String getToken() {
        // This is never null. The real getToken() returns null until a token has been made.
        return token;
    }
}
