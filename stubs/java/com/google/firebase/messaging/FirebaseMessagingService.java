package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service, which needs Google's servers and Play
 * services: the host hands a new token to onNewToken, which keeps it for FirebaseInstanceId.
 */
public class FirebaseMessagingService extends Service {

    /** The token this app's service was last given; FirebaseInstanceId.getToken reads it. */
    public static String lastToken;

    public void onNewToken(String token) {
        lastToken = token;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
