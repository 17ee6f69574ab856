/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which gets its tokens from Google's servers
 * through the Google Play services app, neither of which runs here. This install's push token is made once per
 * process, at random, and the same token is given to every caller.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":standin";
        }
        return token;
    }
}
