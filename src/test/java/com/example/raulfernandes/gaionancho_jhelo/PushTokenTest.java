/*
 * Checks that MyFirebaseInstanceIDService is the service declared for the
 * com.google.firebase.MESSAGING_EVENT action in this package, then creates it and hands it a
 * token. The token is read back through FirebaseInstanceId, which here returns the value
 * FirebaseMessagingService last stored, so the check passes only if onNewToken reaches that stored
 * value.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the messaging service is declared for its event and takes a new token. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void declaredServiceReadsTheNewToken() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, so another service declared earlier for the same action
        // would fail this check.
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", FirebaseInstanceId.getInstance().getToken());
    }
}
