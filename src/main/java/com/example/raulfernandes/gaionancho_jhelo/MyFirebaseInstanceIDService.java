/*
 * Handles messaging token refreshes by reading the current instance token and passing it to
 * sendRegistrationToServer.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is read from FirebaseInstanceId rather than taken from the callback argument
        // s.
        String token = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }
}
