/*
 * Runs each hymn-screen test twice: once for SecondActivity opened from the home list and once for
 * OtherSecondActivity opened from OtherHymns, as chosen by the parameter the constructor reads.
 * open() reaches a hymn screen the way a user does, by starting the list, tapping a row and
 * building the screen from the started intent, then waits until the audio check has finished.
 * Playback runs on ShadowMediaPlayer, which gives every source the 65-second DURATION that
 * HostTestBase registers. idle() moves the main looper's clock forward, so playing, seeking and
 * reaching the end take no real time.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import static com.example.raulfernandes.gaionancho_jhelo.HomeListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4 to 9 on SecondActivity, opened from MainActivity's list, and on OtherSecondActivity,
 * opened from OtherHymns' list (job 10). Row 0 of each list has audio and tunes, row 1 has none.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HymnScreenTest extends HostTestBase {

    @Parameters(name = "{0}")
    public static List<Object[]> lists() {
        // Each array holds the test-name parameter; "other" is the only value the constructor
        // treats as the OtherHymns path.
        return List.of(new Object[] {"main"}, new Object[] {"other"});
    }

    private final boolean other;
    private final String prefix, first, second;

    public HymnScreenTest(String list) {
        other = list.equals("other");
        // The prefix is "POST /gaionacho_jhelo/" for main and "POST /gaionacho_jhelo/other" for
        // other, so for example jhelo.php becomes otherjhelo.php.
        prefix = "POST /gaionacho_jhelo/" + (other ? "other" : "");
        // first and second are the notations of rows 0 and 1 of the chosen list.
        first = other ? "OA" : "GA";
        second = other ? "OB" : "GB";
    }

    @Test
    public void opensWithTextInTheTypefaceAndAudioState() {
        Activity hymn = open(0).get();
        TextView words = hymn.findViewById(R.id.textView);

        assertEquals(first, shown(hymn, R.id.NotationHeading));
        assertEquals(other ? "Feast Day Song" : "Morning Light", shown(hymn, R.id.songName));
        assertTrue(words.getText().toString().startsWith(other ? "Ring out the bells, the feast is here,\nthe village" : "The morning light is on the hill,\nthe birds"));
        // The hymn text must be drawn in the Times New Roman font asset, checked through the
        // typeface's font description.
        assertEquals("fonts/times_new_roman.ttf", shadowOf(words.getTypeface()).getFontDescription().getFamilyName());
        // 01:05 is DURATION, 65,000 ms, written as minutes and seconds.
        assertEquals("01:05", shown(hymn, R.id.SongDuration));
        assertEquals(View.VISIBLE, hymn.findViewById(R.id.play_pause_btn).getVisibility());
        assertEquals(View.GONE, hymn.findViewById(R.id.play_progress).getVisibility());
        // Opening row 0 posts for the text and for the tunes record, then sends a HEAD request for
        // the mp3; containsAll ignores order and the list's own titles request.
        assertTrue(server.requests().containsAll(List.of(prefix + "jhelo.php name=" + first,
                prefix + "checkforsong_tunes.php name=" + first, "HEAD /gaionacho_jhelo/Songs/" + first + ".mp3")));

        // Row 1 has no audio file, so the duration reads "No Audio" instead of a time.
        assertEquals("No Audio", shown(open(1).get(), R.id.SongDuration));
    }

    @Test
    public void playPausesSeeksAndRepeats() {
        ActivityController<? extends Activity> screen = open(0);
        Activity hymn = screen.get();
        ImageView play = hymn.findViewById(R.id.play_pause_btn);
        SeekBar bar = hymn.findViewById(R.id.SeekBarTestPlay);

        play.performClick();
        assertEquals(R.drawable.ic_pause_black_24dp, image(play));
        idle(3);
        assertEquals("00:03", shown(hymn, R.id.SongCurrentDuration));
        // After 3 s of play the bar reads 4, since 3 of 65 s is about 4.6 % and the bar shows it
        // as a whole number.
        assertEquals(4, bar.getProgress());
        bar.setProgress(50);
        // This ACTION_DOWN touch after setProgress is how the test makes the screen apply the
        // bar's new position to the player.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(1);
        // Progress 50 is half of 65 s, so 32.5 s; one more second of play gives 33.5 s, which
        // shows as 00:33.
        assertEquals("00:33", shown(hymn, R.id.SongCurrentDuration));
        play.performClick();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, image(play));
        idle(2);
        // While paused, two seconds pass and the time stays at 00:33.
        assertEquals("00:33", shown(hymn, R.id.SongCurrentDuration));

        CircleImageView repeat = hymn.findViewById(R.id.repeat_btn);
        repeat.performClick();
        assertEquals(R.drawable.repeat_white_48dp, image(repeat));
        assertEquals(hymn.getColor(R.color.Black), repeat.getCircleBackgroundColor());
        play.performClick();
        // With repeat on, 33 s more takes the position from about 33.5 s to 66.5 s, past the 65 s
        // end, so the audio starts again and the time shows under ten seconds.
        idle(33);
        assertEquals(R.drawable.ic_pause_black_24dp, image(play));
        assertTrue("plays again from the start", shown(hymn, R.id.SongCurrentDuration).startsWith("00:0"));

        repeat.performClick();
        assertEquals(R.drawable.repeat_black_48dp, image(repeat));
        assertEquals(hymn.getColor(R.color.White), repeat.getCircleBackgroundColor());
        // With repeat off, 64 s more takes the replay from about 1.5 s past 65 s, so playback
        // stops and the play icon comes back.
        idle(64);
        assertEquals(R.drawable.ic_play_arrow_black_24dp, image(play));

        play.performClick();
        // Playing is started again before the screen is destroyed; three seconds later the shown
        // time must still be 00:00, so no playback or progress update may outlive the screen.
        screen.pause().stop().destroy();
        idle(3);
        assertEquals("released when the screen is destroyed", "00:00", shown(hymn, R.id.SongCurrentDuration));
    }

    @Test
    public void playWithoutAudioOffersToSendIt() {
        Activity hymn = open(1).get();
        hymn.findViewById(R.id.play_pause_btn).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Song Not Available.", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs the work the button posted, so the started activity is recorded before it
        // is read.
        idle(0);
        assertEquals(RequestSongs.class.getName(), shadowOf(hymn).getNextStartedActivity().getComponent().getClassName());
        // The neutral button leading to SongsActivity is checked on SecondActivity only; the other
        // list's path stops after RequestSongs.
        if (!other) {
            hymn.findViewById(R.id.play_pause_btn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle(0);
            assertEquals(SongsActivity.class.getName(), shadowOf(hymn).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tunesListAndLoadTheChosenTune() {
        Activity hymn = open(0).get();
        ImageView tunes = hymn.findViewById(R.id.tunes_btn);
        tunes.performClick();

        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Row 0 of the home list has two tunes and row 0 of the other list three, so the menu has
        // that many items.
        assertEquals(other ? 3 : 2, menu.getMenu().size());
        MenuItem last = menu.getMenu().getItem(menu.getMenu().size() - 1);
        assertEquals("Tune " + last.getItemId(), last.getTitle());
        // Picks the menu item whose id is 2; the button then shows the "two" icon and the screen
        // sends a HEAD request for first + "_2.mp3".
        menu.getMenu().performIdentifierAction(2, 0);
        assertEquals(R.drawable.two_black_48dp, image(tunes));
        waitForAudioCheck(hymn);
        assertTrue(server.requests().contains("HEAD /gaionacho_jhelo/Songs/" + first + "_2.mp3"));
        // The duration is 01:05 again because every source the player loads gets the same
        // registered length.
        assertEquals("01:05", shown(hymn, R.id.SongDuration));

        open(1).get().findViewById(R.id.tunes_btn).performClick();
        // Row 1 has no tunes, so the tunes button shows a toast instead of a menu.
        assertEquals("No Tune For this Hym.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAndPreviousStepTheHymn() {
        Activity hymn = open(0).get();
        server.requests().clear();
        hymn.findViewById(R.id.previous_btn).performClick();
        assertEquals(first, shown(hymn, R.id.NotationHeading));
        // On the first hymn, previous keeps the screen as it is and sends no request.
        assertTrue(server.requests().isEmpty());

        hymn.findViewById(R.id.next_btn).performClick();
        waitForAudioCheck(hymn);
        // Next posts the following id, so from hymn 1 it sends name=2 to next_prev2.php, or to
        // othernext_prev2.php on the other list.
        assertEquals(prefix + "next_prev2.php name=2", server.requests().get(0));
        assertEquals(second, shown(hymn, R.id.NotationHeading));
        assertEquals(other ? "Quiet Night" : "Evening Prayer", shown(hymn, R.id.songName));
        assertTrue(shown(hymn, R.id.textView).startsWith(other ? "Be still, my heart" : "The day is done"));
        assertEquals("No Audio", shown(hymn, R.id.SongDuration));

        hymn.findViewById(R.id.previous_btn).performClick();
        waitForAudioCheck(hymn);
        assertEquals(first, shown(hymn, R.id.NotationHeading));
        assertEquals("01:05", shown(hymn, R.id.SongDuration));

        // The same screen class, opened with id 513: next must send nothing from it, as the
        // assertion message states.
        Activity last = Robolectric.buildActivity(hymn.getClass(), new Intent(hymn.getIntent()).putExtra("id", "513")).setup().get();
        waitForAudioCheck(last);
        server.requests().clear();
        last.findViewById(R.id.next_btn).performClick();
        assertTrue("no next after 513", server.requests().isEmpty());
    }

    @Test
    public void leavingWhilePlayingPostsTheNotification() throws Exception {
        ActivityController<? extends Activity> screen = open(0);
        Activity hymn = screen.get();
        NotificationManager manager = hymn.getSystemService(NotificationManager.class);
        hymn.findViewById(R.id.play_pause_btn).performClick();

        // Pausing while audio plays posts notification 2 on channel2, marked ongoing, with the
        // custom_notification layout, and starts StickyService.
        screen.pause();
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("channel2", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
        assertEquals("channel2", shadowOf(manager).getNotificationChannels().get(0).getId());
        assertEquals(StickyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Sending the content intent starts the same hymn screen class again.
        notification.contentIntent.send();
        assertEquals(hymn.getClass().getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        screen.resume();
        // Coming back to the screen removes the notification.
        assertNull(shadowOf(manager).getNotification(2));

        screen.pause();
        // Left in the background for 66 s, past the 65 s end, the notification is taken down when
        // playback completes.
        idle(66);
        assertNull("removed when the audio ends", shadowOf(manager).getNotification(2));
        screen.resume();
        hymn.findViewById(R.id.play_pause_btn).performClick();
        screen.pause();
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());
        hymn.onBackPressed();
        idle(2);
        // After back is pressed and two seconds pass, no notification of the app is left.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** Opens row i of the list through a tap, as the app does, and waits for the audio check. */
    private ActivityController<? extends Activity> open(int row) {
        // The list is started fresh on each call, so a test that opens two rows logs a second
        // titles request.
        int listId = other ? R.id.listViewsong : R.id.listView;
        Intent tap = tapRow(other ? startList(OtherHymns.class, listId) : startList(MainActivity.class, listId), listId, row);
        Class<? extends Activity> hymnScreen = other ? OtherSecondActivity.class : SecondActivity.class;
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(hymnScreen, tap).setup();
        waitForAudioCheck(screen.get());
        return screen;
    }

    private static void waitForAudioCheck(Activity hymn) {
        // Waits while the spinner shows or the duration still reads 00:00, so the check has ended
        // with either a time or "No Audio".
        waitFor(() -> hymn.findViewById(R.id.play_progress).getVisibility() == View.GONE
                && !shown(hymn, R.id.SongDuration).equals("00:00"));
    }

    private static void idle(int seconds) {
        // idleFor moves the main looper's fake clock on and runs whatever falls due, so playback
        // progress and completion happen with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int image(ImageView view) {
        // Icons are compared by the resource id their drawable was created from, not by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String shown(Activity activity, int id) {
        // Looks the id up from the window's decor view, so any view on the screen can be read.
        return text(activity.getWindow().getDecorView(), id);
    }
}
