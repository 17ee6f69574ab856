/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid, removed from later releases):
 * started with com.google.firebase.INSTANCE_ID_EVENT when the push token changes, it calls onTokenRefresh() off the
 * main thread.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            new Thread() {
                @Override
                public void run() {
                    onTokenRefresh();
                    stopSelf(startId);
                }
            }.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
