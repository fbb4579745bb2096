package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Stand-in for Firebase's instance id, which needs Google's servers and Play services: the token
 * is the one the messaging service was last given.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return FirebaseMessagingService.lastToken;
    }
}
