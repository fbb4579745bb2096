/*
 * Builds each static screen, takes the first child of its content frame as the text, and checks
 * that this text is shown and contains a phrase from the screen's layout.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the static screens open and show their text. */
@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

    @Test
    public void aboutRequestAndAudioScreensShowTheirText() {
        Map<Class<? extends Activity>, String> screens = Map.of(
                Activity_About.class, "book of hymns",
                RequestSongs.class, "Record it on your phone",
                SongsActivity.class, "Audio for the hymns");
        // Map.of gives no fixed order, so each screen is checked on its own and its class name
        // labels any failure.
        screens.forEach((screen, words) -> {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Assumes each layout's root view is the TextView itself; any other root gives
            // ClassCastException.
            TextView text = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(screen.getSimpleName(), text.isShown() && text.getText().toString().contains(words));
        });
    }
}
