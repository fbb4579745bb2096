/*
 * Drives the home list, the other-hymns list, the options menu and the crash-kit start inside
 * Robolectric, against the HymnServer that HostTestBase starts on loopback. Each test opens a
 * screen through startList, which runs the main looper until the list's adapter is set, then reads
 * rows straight from the adapter and checks server.requests(), which registerMedia clears before
 * each test. Searches go through showsAfterSearch, which polls because filtering can land on a
 * later looper pass, and taps go through tapRow, which returns the intent the screen started.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1, 2, 3, 10 (its list), 11 and 13: the list screens, the menu and the crash kit. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest extends HostTestBase {

    @Test
    public void homeListShowsEveryHymnFromTheServer() {
        // The count below is asserted with no further wait, so this test assumes the adapter is
        // set only once the titles reply has been read.
        MainActivity home = startList(MainActivity.class, R.id.listView);
        ListView list = home.findViewById(R.id.listView);

        assertEquals(5, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for position 2, the third hymn,
        // so its text views can be read without laying out the list.
        View row = list.getAdapter().getView(2, null, list);
        // The Song_title view holds the notation code and the Notation view holds the hymn's name;
        // the checks follow what each view shows, not its id.
        assertEquals("GC", text(row, R.id.Song_title));
        assertEquals("River of Peace", text(row, R.id.Notation));
        assertEquals("3", text(row, R.id.Song_id));
        assertEquals(View.GONE, home.findViewById(R.id.progressbarmain).getVisibility());
        // The log must hold exactly this one request, so a second titles fetch or any other call
        // made by the home screen fails this check.
        assertEquals(List.of("GET /gaionacho_jhelo/titles.php"), server.requests());
    }

    @Test
    public void withoutNetworkEveryScreenAlertsAndFetchesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The hymn screens get the same id, nota and title extras that a tap on the first home row
        // would give them.
        Intent hymn = new Intent().putExtra("id", "1").putExtra("nota", "GA").putExtra("title", "Morning Light");

        for (Class<? extends Activity> screen : List.of(MainActivity.class, OtherHymns.class, SecondActivity.class, OtherSecondActivity.class)) {
            // new Intent(hymn) copies the intent, so setClass here does not change the base intent
            // used for the next screen.
            Activity activity = Robolectric.buildActivity(screen, new Intent(hymn).setClass(app, screen)).setup().get();
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(screen.getSimpleName(), alert.isShowing());
            assertEquals("No Internet Connectivity to Device.", text(alert.getWindow().getDecorView(), android.R.id.message));
            // Dismissing matters: if a later screen showed no alert, getLatestDialog would still
            // return this dismissed one, and isShowing would then fail the check.
            alert.dismiss();
        }
        // The sleep gives any background fetch a screen might have started time to reach the
        // server before the empty log is checked.
        Thread.sleep(300);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void searchNarrowsByTitleNameOrIdAndTapOpensTheFilteredRow() {
        MainActivity home = startList(MainActivity.class, R.id.listView);
        ListView list = home.findViewById(R.id.listView);
        SearchView search = home.findViewById(R.id.searchView);

        // Matching ignores case and looks at notation, name and id: "gc" finds GC, "EVENING" finds
        // GB through its name, an empty query brings back all five in server order, and "4" finds
        // GD by its id.
        showsAfterSearch(search, list, "gc", "GC");
        showsAfterSearch(search, list, "EVENING", "GB");
        showsAfterSearch(search, list, "", "GA", "GB", "GC", "GD", "GE");
        showsAfterSearch(search, list, "4", "GD");

        // Row 0 of the filtered list is GD, so the tap must open the filtered hymn and not GA, the
        // first row of the full list.
        Intent opened = tapRow(home, R.id.listView, 0);
        assertEquals(SecondActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("id"));
        assertEquals("GD", opened.getStringExtra("nota"));
        assertEquals("Harvest Song", opened.getStringExtra("title"));
        // Song_count is 5, the size of the full list, even though only one row is left after
        // filtering.
        assertEquals(5, opened.getIntExtra("Song_count", 0));
    }

    @Test
    public void otherHymnsListsSearchesAndOpensOtherSecondActivity() {
        MainActivity home = startList(MainActivity.class, R.id.listView);
        shadowOf(home).clickMenuItem(R.id.other_hymns);
        Intent next = shadowOf(home).getNextStartedActivity();
        // OtherHymns is built from the intent the menu item started, so it receives whatever
        // extras MainActivity put in.
        OtherHymns other = Robolectric.buildActivity(OtherHymns.class, next).setup().get();
        ListView list = other.findViewById(R.id.listViewsong);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        // contains rather than equals, because the home list's titles request was logged in the
        // same test.
        assertTrue(server.requests().contains("GET /gaionacho_jhelo/othersongstitles.php"));
        showsAfterSearch(other.findViewById(R.id.searchViewsong), list, "quiet", "OB");
        Intent opened = tapRow(other, R.id.listViewsong, 0);
        assertEquals(OtherSecondActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("id"));
        assertEquals("OB", opened.getStringExtra("nota"));
        assertEquals("Quiet Night", opened.getStringExtra("title"));
    }

    @Test
    public void menuSharesOpensScreensAndExits() {
        MainActivity home = startList(MainActivity.class, R.id.listView);
        Toolbar bar = home.findViewById(R.id.action_bar);
        // The exit item is looked up on the toolbar with id action_bar, so the options menu must
        // be inflated onto that toolbar.
        assertNotNull(bar.getMenu().findItem(R.id.exit_action));

        shadowOf(home).clickMenuItem(R.id.share_action);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("konkani hymns"));
        shadowOf(home).clickMenuItem(R.id.foraudio_contact);
        assertEquals(SongsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.about_action);
        assertEquals(Activity_About.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Each getNextStartedActivity call takes one intent off the queue; null here shows that
        // nothing beyond the three checked screens was started.
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home).clickMenuItem(R.id.exit_action);
        // Exit only finishes the activity; it starts nothing.
        assertTrue(home.isFinishing());
    }

    @Test
    public void startingTheHomeScreenStartsTheCrashKit() {
        startList(MainActivity.class, R.id.listView);
        // get(0) requires this to be the first message logged under the "Fabric" tag, and the
        // package name must match the app's.
        assertEquals("Started Crashlytics for com.example.raulfernandes.gaionancho_jhelo",
                ShadowLog.getLogsForTag("Fabric").get(0).msg);
    }

    /** Types query into the search field and waits for just the rows with these titles. */
    private static void showsAfterSearch(SearchView search, ListView list, String query, String... titles) {
        // false sets the query without submitting it, so the filtering has to follow from the text
        // change alone.
        search.setQuery(query, false);
        // The check is retried by waitFor until the shown titles equal the expected ones in order
        // and count, or ten seconds pass.
        waitFor(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                shown.add(((Notations_Songs) list.getAdapter().getItem(i)).getSong_Title());
            }
            return shown.equals(List.of(titles));
        });
    }

    /**
     * Shared with HymnScreenTest and StartApp; a view under id that is not a TextView gives
     * ClassCastException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
