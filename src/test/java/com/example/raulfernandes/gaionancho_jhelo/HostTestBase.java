package com.example.raulfernandes.gaionancho_jhelo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import hymnserver.HymnServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the tests and the start: the hymn server stand-in on loopback, the JVM's
 * proxy setting that points the app's unchanged URLs at it, the device's media info, and the
 * main looper run until the app's background work has landed.
 */
public abstract class HostTestBase {
    static final int DURATION = 65_000;
    static HymnServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Each Robolectric sandbox has its own server: point the JVM at this one, with no
        // connection kept alive to another.
        if (server == null) {
            server = HymnServer.start(Paths.get("stubs/hymns"));
        }
        System.setProperty("http.keepAlive", "false");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Before
    public void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        server.requests().clear();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts a list screen the way Android does and waits for its rows. */
    static <T extends Activity> T startList(Class<T> screen, int listId) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** Taps row i of a list screen and returns the intent it started. */
    static Intent tapRow(Activity activity, int listId, int i) {
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(i);
        return shadowOf(activity).getNextStartedActivity();
    }
}
