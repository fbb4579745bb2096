package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric, which no registry here serves: it starts the kit it is handed by logging
 * it under the tag "Fabric", and sends nothing anywhere.
 */
public class Fabric {

    public static void with(Context context, Crashlytics kit) {
        Log.i("Fabric", "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
    }
}
