/*
 * Shows one hymn's text and lets the user play its audio tunes streamed from a web server, with
 * previous/next stepping, a repeat toggle and a progress notification while the screen is in the
 * background. Start-up and each step run a fixed chain: load_song checks connectivity and starts
 * HymnTextTask, whose onPostExecute starts AudioCheckTask for the first tune, which swaps in a
 * prepared MediaPlayer and sets audio_Status. NextPrevTask sits in front of that chain when the
 * user steps, updating nota, the title and NoOfTunes before calling load_song. The Handler-driven
 * updater keeps the seek bar, time label and notification in step while a track plays, and
 * notificationStatus records whether notification 2 is currently posted.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the seek bar's touch listener and the player's completion and buffering
 * listener, so every player swapped in by AudioCheckTask must be re-registered with this object.
 */
public class OtherSecondActivity extends AppCompatActivity implements
        SeekBar.OnTouchListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {
    TextView textView,SongDuration,SongCurrentDuration,NotationHeading;
    private SeekBar seekBarProgress;
    ImageView previousSongBtn,tunes_btn,nextSongBtn;
    /**
     * Replaced by AudioCheckTask.onPostExecute after each successful check, so any reference to
     * the player held elsewhere can point to a released instance.
     */
    private MediaPlayer mediaPlayer;
    ProgressBar progressBar,playprogress;
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
    String id,title,nota;
    TextView songName;
    ImageView buttonPlayPause;
    CircleImageView replaySong;
    /**
     * toggleCheck is 1 when repeat is off and 0 when it is on; NoOfTunes is the tune count from
     * the last server record and sizes the tune menu.
     */
    Integer toggleCheck,Song_count,NoOfTunes;
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder  notification;
    RemoteViews notification_layout;
    /**
     * Set to "yes" when notificationBar posts notification 2 and to "no" when onResume cancels it;
     * the updater, onCompletion and onBackPressed touch the notification only while it is "yes".
     */
    String notificationStatus;
    /**
     * Null until the first AudioCheckTask finishes, which sends the play button to the "Song Not
     * Available" dialog instead of playback.
     */
    String audio_Status;
    /**
     * Created on the UI thread, so the updater ticks it posts run on the UI thread and may touch
     * views directly.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_second);

        textView=findViewById(R.id.textView);
        SongDuration=findViewById(R.id.SongDuration);
        SongCurrentDuration=findViewById(R.id.SongCurrentDuration);
        NotationHeading=findViewById(R.id.NotationHeading);
        buttonPlayPause = findViewById(R.id.play_pause_btn);
        previousSongBtn=findViewById(R.id.previous_btn);
        nextSongBtn=findViewById(R.id.next_btn);
        progressBar=findViewById(R.id.progress_bar_second);
        playprogress=findViewById(R.id.play_progress);
        songName=findViewById(R.id.songName);
        replaySong=findViewById(R.id.repeat_btn);
        tunes_btn=findViewById(R.id.tunes_btn);

        // Used for notification id 2 in every method here, so posting, refreshing and cancelling
        // all refer to the same notification.
        notificationManager = NotificationManagerCompat.from(this);

        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/times_new_roman.ttf");
        textView.setTypeface(font2);

        seekBarProgress = findViewById(R.id.SeekBarTestPlay);
        seekBarProgress.setMax(99); // It means 100% .0-99
        seekBarProgress.setOnTouchListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // The launching intent must carry extras; id has to hold a decimal integer because the
        // step buttons parse it on each click.
        Bundle bundle = getIntent().getExtras();
        id=bundle.getString("id");
        nota=bundle.getString("nota");
        Song_count=bundle.getInt("Song_count");
        title=bundle.getString("title");

        // Stays 0 until a server record supplies a tune count, so an early tap on the tunes button
        // only shows the no-tune toast.
        NoOfTunes=0;
        NotationHeading.setText(nota);
        songName.setText(title);

        // Repeat starts off; the repeat button flips this between 1 and 0.
        toggleCheck=1;
        // Starts the text, then audio, loading chain for the notation passed in the intent.
        load_song(nota);
        previousSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids of 1 or below do not step back, so the smallest id ever requested is 1.
                if(Integer.parseInt(id)>=2){
                    previousSongBtn.setEnabled(false);
                    // stop then reset returns the player to its idle state, so the old track
                    // cannot keep playing while the new record loads.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    seekBarProgress.setProgress(0);
                    SongDuration.setText("00:00");
                    SongCurrentDuration.setText("00:00");
                    NotationHeading.setText("");
                    songName.setText("");
                    textView.setText("");
                    // For example id "7" becomes "6", and that string is posted as the "name"
                    // field to the next/previous endpoint.
                    id=String.valueOf(Integer.parseInt(id)-1);
                    // The task runs asynchronously, so the button is re-enabled right after this
                    // call rather than after the record arrives.
                    new NextPrevTask().execute(id);
                    previousSongBtn.setEnabled(true);

                }

            }
        });

        nextSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids up to 512 step forward by one, so the largest id this can request is 513.
                if(Integer.parseInt(id)<=512){
                    nextSongBtn.setEnabled(false);
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    seekBarProgress.setProgress(0);
                    SongDuration.setText("00:00");
                    SongCurrentDuration.setText("00:00");
                    NotationHeading.setText("");
                    songName.setText("");
                    textView.setText("");
                    id=String.valueOf(Integer.parseInt(id)+1);
                    new NextPrevTask().execute(id);
                    nextSongBtn.setEnabled(true);
                }

            }
        });

        tunes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Anchored to the tapped button; with no tunes the toast appears and the menu
                    // is still shown without items.
                    final PopupMenu popupMenu = new PopupMenu(OtherSecondActivity.this, v);
                    if (NoOfTunes == 0) {
                        Toast.makeText(OtherSecondActivity.this, "No Tune For this Hym.", Toast.LENGTH_SHORT).show();
                    }else{
                        // Item ids and order both equal the tune number, so itemId n in the click
                        // handler means tune n.
                        for (int i = 1; i <= NoOfTunes ; i++) {
                            popupMenu.getMenu().add(0, i, i, "Tune " + i);
                        }
                    }
                popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The spinner replaces the play button until
                            // AudioCheckTask.onPostExecute shows the button again.
                            buttonPlayPause.setVisibility(View.GONE);
                            playprogress.setVisibility(View.VISIBLE);

                            // Ids 1 to 6 each pick a matching icon and URL; tune 1 is the plain
                            // file name and later tunes add a suffix.
                            int itemId = item.getItemId();
                            String url;
                            if (itemId == 1) {
                                tunes_btn.setImageResource(R.drawable.one_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/" +nota+ ".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            } else if (itemId == 2) {
                                tunes_btn.setImageResource(R.drawable.two_black_48dp);
                                // For a notation X and item 3 the file name becomes X_3.mp3, while
                                // item 1 uses X.mp3.
                                url = "http://hymns.example/gaionacho_jhelo/Songs/" +nota+"_"+itemId+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            } else if (itemId == 3) {
                                tunes_btn.setImageResource(R.drawable.three_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/" +nota+"_"+itemId+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            } else if (itemId == 4) {
                                tunes_btn.setImageResource(R.drawable.four_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/" +nota+"_"+itemId+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            } else if (itemId == 5) {
                                tunes_btn.setImageResource(R.drawable.five_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/" +nota+"_"+itemId+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            } else if (itemId == 6) {
                                tunes_btn.setImageResource(R.drawable.six_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/" +nota+"_"+itemId+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            }
                            return false;
                        }
                    });


            }
        });


        replaySong.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click flips the state, and onCompletion replays the track only while
                // toggleCheck is 0.
                if(toggleCheck==1){
                    //reload
                    replaySong.setImageResource(R.drawable.repeat_white_48dp);
                    replaySong.setCircleBackgroundColor(getResources().getColor(R.color.Black));
                    toggleCheck=0;
                }else{
                    //no reload
                    replaySong.setImageResource(R.drawable.repeat_black_48dp);
                    replaySong.setCircleBackgroundColor(getResources().getColor(R.color.White));
                    toggleCheck=1;
                }
            }
        });

        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A song can be played only after AudioCheckTask has marked audio as available.
                // Otherwise the user is offered the request screen.
                if(audio_Status=="yes"){
                    // songplay toggles between start and pause, so this same button acts as both
                    // play and pause.
                    songplay();
                }else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OtherSecondActivity.this);
                    alertDialogBuilder.setTitle("Song Not Available.");
                    alertDialogBuilder.setMessage("Would you like to send Audio for this Hym Then Click on Continue");
                    alertDialogBuilder.setNegativeButton("Cancel", null);
                    alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent myIntent = new Intent(OtherSecondActivity.this, RequestSongs.class);
                            OtherSecondActivity.this.startActivity(myIntent);
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only a track that is playing when the screen leaves the foreground gets a notification;
        // a paused track leaves none.
        if(mediaPlayer.isPlaying()) {
            notificationBar();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // The notification is removed when the screen returns, and marking it "no" stops the
        // updater from posting it again.
        if(notificationStatus=="yes"){
            notificationManager.cancel(2);
            notificationStatus="no";
        }

    }

    /**
     * Returns 1 when an active network is connected and available, otherwise shows an alert and
     * returns 0.
     */
    private int checkConnectivity(){
        int flag=0;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null && info.isConnected() && info.isAvailable()) {
            flag=1;
        }else{
            AlertDialog.Builder adb=new AlertDialog.Builder(OtherSecondActivity.this);
            adb.setTitle("Gaionancho Jhelo");
            adb.setMessage("No Internet Connectivity to Device.");
            adb.setPositiveButton("OK", null);
            adb.create().show();
        }
        return flag;
    }

    /**
     * Builds notification 2 with a custom layout holding the song name, a 0 to 100 progress bar
     * and a time text, which primarySeekBarProgressUpdater later refreshes.
     */
    private void notificationBar(){

        // A new RemoteViews and builder are made each time, and the fields keep them so the
        // updater can change and repost the same layout.
        notification_layout = new RemoteViews(getPackageName(), R.layout.custom_notification);
        notification_layout.setTextViewText(R.id.customSongName, songName.getText());
        // The bar starts at 0 of 100; the updater fills it with the same percentage used for the
        // seek bar.
        notification_layout.setProgressBar(R.id.customNotiProgressBar, 100, 0, false);
        // Tapping the notification brings OtherSecondActivity forward, reusing an existing instance
        // when REORDER_TO_FRONT finds one.
        Intent actionIntent = new Intent(this, OtherSecondActivity.class);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent,0);
        // The channel id must match the one created below for Android 8 and later.
        notification = new NotificationCompat.Builder(this, "channel2");

        notification.setSmallIcon(R.drawable.ic_launcher)
                .setCustomContentView(notification_layout)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Set before the notify call so the next updater tick already refreshes this notification.
        notificationStatus="yes";
        // Notifications on a channel that does not exist are dropped from Android 8 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("channel2", "Playback", NotificationManager.IMPORTANCE_LOW));
        }
        // Posting again with id 2 replaces any earlier notification rather than adding a second
        // one.
        notificationManager.notify(2, notification.build());

        // Started each time the notification is shown.
        startService(new Intent(this,StickyService.class));
    }

    /**
     * When offline, nothing is loaded and the spinners stay as they were, after checkConnectivity
     * has shown its alert.
     */
    private void load_song(String notation){
        if(checkConnectivity()==1) {
            buttonPlayPause.setVisibility(View.GONE);
            playprogress.setVisibility(View.VISIBLE);
            new HymnTextTask().execute(notation);
        }
    }


    /**
     * Refreshes the seek bar, current-time text and, when posted, the notification, then
     * reschedules itself every 1000 ms while the player is playing.
     */
    private void primarySeekBarProgressUpdater() {

        // Only a playing track refreshes notification 2, so a tick left over after the end or
        // back does not post it again once it is removed.
        if(notificationStatus=="yes" && mediaPlayer.isPlaying()) {
            // Same percentage as the seek bar; for 30000 ms played of 120000 ms it sets the
            // notification bar to 25.
            notification_layout.setProgressBar(R.id.customNotiProgressBar, 100, (int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100), false);
            notificationManager.notify(2, notification.build());
        }
        // With the seek bar's max at 99, a position of 60000 ms in a 240000 ms track gives
        // progress 25.
        seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"

        // Once playback pauses or ends no new tick is posted, so the loop stops by itself and
        // songplay restarts it.
        if (mediaPlayer.isPlaying()) {
            Runnable updater = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(updater,1000);
        }
        // Read after the possible rescheduling, so the label shows the position at the time of
        // this tick.
        Integer millis = mediaPlayer.getCurrentPosition();
        // Minutes, then the remaining seconds: 125000 ms gives 2 minutes and 125 - 120 = 5
        // seconds, shown as "02:05".
        String timer = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );

        SongCurrentDuration.setText(timer);
        if(notificationStatus=="yes") {
            // Only the layout is changed here; it appears on screen at the next notify from a
            // later playing tick.
            notification_layout.setTextViewText(R.id.customTime, timer);
        }
    }

    /**
     * Toggles playback of the prepared player, refreshes the total-duration label and starts the
     * update loop; it relies on AudioCheckTask having prepared the current player.
     */
    public void songplay(){
        // getDuration needs a prepared player, which is why this is read only after AudioCheckTask
        // has swapped one in.
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL
        String duration = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mediaFileLengthInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(mediaFileLengthInMilliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaFileLengthInMilliseconds))
        );
        SongDuration.setText(duration);
        // A playing track is paused and anything else is started, and the button icon always shows
        // the action a next tap will take.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            buttonPlayPause.setImageResource(R.drawable.ic_pause_black_24dp);
        } else {
            mediaPlayer.pause();
            buttonPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        // Called in both branches; after a pause it updates the labels once and posts no further
        // tick.
        primarySeekBarProgressUpdater();
    }

    @Override
    public void onBackPressed() {
        // The player is halted before leaving so the audio does not outlive the screen.
        mediaPlayer.pause();
        mediaPlayer.stop();
        // The notification is reposted as finished and not ongoing before it is cancelled, so what
        // remains is a non-ongoing notification that is then removed.
        if(notificationStatus=="yes"){
            notification_layout.setProgressBar(R.id.customNotiProgressBar, 100, 100, false);
            notification_layout.setTextViewText(R.id.customTime, "bak");
            notification.setOngoing(false);
            notificationManager.notify(2, notification.build());
            notificationManager.cancel(2);
        }

        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Removes any pending updater tick, which would otherwise call isPlaying on the player
        // released on the next line.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        notificationManager.cancel(2);
        // cancelAll also clears any other notification this app posted, not only id 2.
        notificationManager.cancelAll();
        super.onDestroy();
    }

    /**
     * Seeks only while playing; a paused track keeps its position whatever the seek bar shows.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.SeekBarTestPlay) {
            /** Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position*/
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // The length is divided by 100 first in integer math, so a 185000 ms track at
                // progress 40 seeks to 1850 * 40 = 74000 ms.
                int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMilliseconds);
            }
        }
        // Returning false leaves the event to the SeekBar itself, so the thumb still moves under
        // the finger.
        return false;
    }

    public void onCompletion(MediaPlayer mp) {
        /** MediaPlayer onCompletion event handler. Method which calls then song playing is complete*/
        if(notificationStatus=="yes"){
            notification.setOngoing(false);
            notificationManager.notify(2, notification.build());
            notificationManager.cancel(2);
        }
        buttonPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp);

        // With repeat on, songplay finds the player not playing, starts it again from the start
        // and restarts the update loop.
        if(toggleCheck==0){
            songplay();
        }

    }

    /**
     * percent is the share of the stream buffered so far and is shown as the seek bar's secondary
     * progress.
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        /** Method which updates the SeekBar secondary progress by current song loading from URL position*/
        seekBarProgress.setSecondaryProgress(percent);
    }


    /**
     * Posts the notation as the form field "name" and returns the trimmed response text for the
     * hymn text view. It returns a fixed message on URL, encoding, protocol or other IO errors.
     */
    class HymnTextTask extends AsyncTask<String, Void, String> {
        String JSON_STRING;
        String JsonURL;
        @Override
        protected void onPreExecute() {
            // The endpoint is set here and read in doInBackground, which runs after onPreExecute.
            JsonURL = "http://hymns.example/gaionacho_jhelo/otherjhelo.php";
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(JsonURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream=httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter=new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                // The body is a single url-encoded form pair, name=<notation>, so notations with
                // spaces or symbols are escaped.
                String post_data= URLEncoder.encode("name","UTF-8")+"="+URLEncoder.encode(params[0],"UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream=httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-15, while AudioCheckTask and NextPrevTask
                // decode theirs as ISO-8859-2.
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-15"));
                StringBuilder stringBuilder=new StringBuilder();
                JSON_STRING="";
                // readLine drops line endings, so each line is rejoined with "\n" and the trim
                // removes the one left after the last line.
                while ((JSON_STRING = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(JSON_STRING + "\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (ProtocolException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "No Internet Connection...";
        }

        @Override
        protected void onPostExecute(String result) {
            // The error message from doInBackground is shown in the text view the same way as real
            // hymn text.
            progressBar.setVisibility(View.GONE);
            textView.setText(result);
            NotationHeading.setText(nota);
            // This always checks tune 1 of the current notation, using the same plain file name as
            // menu item 1.
            String url = "http://hymns.example/gaionacho_jhelo/Songs/" +nota+ ".mp3";
            new AudioCheckTask().execute(nota,url);
        }



    }


    /**
     * Checks whether audio exists for the notation in params[0] and prepares a new player with the
     * URL in params[1]. It returns "yes" only when playback is ready.
     */
    private class AudioCheckTask extends AsyncTask<String, Void, String>  {
        /**
         * Status first holds the raw reply, then the Song_Status from its JSON; it stays null if
         * the request failed.
         */
        String Status,JsonURL,JSON_STRING;
        /**
         * Stays null unless the audio check got as far as building a player; onPostExecute swaps
         * players only when it is set.
         */
        MediaPlayer newPlayer;
        @Override
        protected void onPreExecute() {
            JsonURL = "http://hymns.example/gaionacho_jhelo/othercheckforsong_tunes.php";
        }
        @Override
        protected String doInBackground(String... params){
            try {
                URL url = new URL(JsonURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream=httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter=new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                String post_data= URLEncoder.encode("name","UTF-8")+"="+URLEncoder.encode(params[0],"UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream=httpURLConnection.getInputStream();
                // Read the same way as HymnTextTask: lines rejoined with "\n" and trimmed.
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-2"));
                StringBuilder stringBuilder=new StringBuilder();
                JSON_STRING="";
                while ((JSON_STRING = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(JSON_STRING + "\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                Status=stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The reply must be an object whose "id" array starts with a record holding Name,
            // Notation, Id, Song_Status and an integer Tunes; if parsing fails, Status keeps the
            // raw text.
            if(Status!=null){
                try {
                    JSONObject jsonObject2 = new JSONObject(Status);
                    JSONArray jsonArray3 = jsonObject2.getJSONArray("id");
                    JSONObject jsonObject1 = jsonArray3.getJSONObject(0);
                    String Name = jsonObject1.getString("Name");
                    String Notation = jsonObject1.getString("Notation");
                    String songId = jsonObject1.getString("Id");
                    String songStatus = jsonObject1.getString("Song_Status");
                    Integer Tunes=jsonObject1.getInt("Tunes");
                    // Written from the background thread; the tune menu reads it on the next tap.
                    NoOfTunes=Tunes;
                    // From here on Status holds only the server's song status, and only the exact
                    // text "yes" goes on to the stream check.
                    Status=songStatus;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            // The result stays "no" unless the status is "yes" and the HEAD request below returns
            // 200.
            String Status2="no";
            if(Status!=null){
                if (Status.equals("yes") ){
                    try {
                        int responseCode=0;
                        // setFollowRedirects is static, so it turns off redirect following for
                        // every HttpURLConnection made afterwards, and a redirect code here is not
                        // counted as 200.
                        HttpURLConnection.setFollowRedirects(false);
                        HttpURLConnection con =
                                (HttpURLConnection) new URL(params[1]).openConnection();
                        con.setRequestMethod("HEAD");
                        // getResponseCode sends the HEAD request; the later call on this
                        // connection reads the code already received.
                        System.out.println(con.getResponseCode());
                        // A new player is prepared here, and onPostExecute puts it in place of the
                        // screen's player, so this thread never touches the one the buttons use.
                        // prepare() blocks until the stream is ready, which is why it runs here in
                        // doInBackground.
                        newPlayer = new MediaPlayer();
                        newPlayer.setDataSource(params[1]); // setup song from URL to mediaplayer data source
                        // prepare runs before the response code is checked, so an unreachable
                        // stream throws and the exception message is returned instead of "yes" or
                        // "no".
                        newPlayer.prepare();
                        responseCode=con.getResponseCode();
                        con.disconnect();
                        // Only HTTP 200 marks the audio available; any other code leaves the
                        // result "no".
                        if(responseCode==HttpURLConnection.HTTP_OK){
                            Status2="yes";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The message is not "yes", so onPostExecute takes its no-audio branch for
                        // it.
                        return e.getMessage();
                    }
                }
            }
            return Status2;
        }
        @Override
        protected void onPostExecute(String result) {
            // The new player replaces the old one here on the UI thread, unless the screen is gone.
            if(newPlayer!=null){
                mediaPlayer.release();
                // If the activity was destroyed while the check ran, the new player is released
                // instead of being installed.
                if(isDestroyed()){
                    newPlayer.release();
                    return;
                }
                mediaPlayer=newPlayer;
                // The listeners belong to the old player, so they are set again on the new one.
                mediaPlayer.setOnBufferingUpdateListener(OtherSecondActivity.this);
                mediaPlayer.setOnCompletionListener(OtherSecondActivity.this);
            }
            if(result=="yes"){
                audio_Status="yes";
                // songplay starts the track so its duration label and the update loop are set up,
                // and the pause on the next line stops it again at once.
                songplay();
                // After this pause the tick posted by songplay runs once, sees the player is not
                // playing and posts no further tick.
                mediaPlayer.pause();
                playprogress.setVisibility(View.GONE);
                buttonPlayPause.setVisibility(View.VISIBLE);
                buttonPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }else{
                // Marking "no" sends later play taps to the request dialog and shows "No Audio" in
                // place of the duration.
                audio_Status="no";
                SongDuration.setText("No Audio");
                playprogress.setVisibility(View.GONE);
                buttonPlayPause.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Fetches the server record for the stepped id and, on success, updates nota, title and tune
     * count before restarting the load chain; it returns null on IO failure and a fixed message on
     * URL, encoding or protocol errors.
     */
    class NextPrevTask extends AsyncTask<String, Void, String> {
        String Json_string1;
        JSONObject jsonObject1;
        JSONArray jsonArray1;
        String JSON_STRING;
        String JsonURL;
        @Override
        protected void onPreExecute() {
            JsonURL = "http://hymns.example/gaionacho_jhelo/othernext_prev2.php";
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params){
            try {
                URL url = new URL(JsonURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream=httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter=new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                // The numeric id is sent under the same "name" field that the other two tasks use
                // for a notation.
                String post_data= URLEncoder.encode("name","UTF-8")+"="+URLEncoder.encode(params[0],"UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream=httpURLConnection.getInputStream();
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-2"));
                StringBuilder stringBuilder=new StringBuilder();
                JSON_STRING="";
                while ((JSON_STRING = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(JSON_STRING + "\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (ProtocolException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException, which parsJson1 reports with the "No Json DAta"
            // toast.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // The result is kept in a field so parsJson1 reads it from there rather than from an
            // argument.
            Json_string1=result;
            parsJson1(null);
        }
        /**
         * The View argument is not read; onPostExecute passes null.
         */
        public void parsJson1(View view){
            // A null result means an IO failure, while the fixed message from the other errors
            // skips the branch below and shows nothing.
            if(Json_string1==null){
                Toast.makeText(getApplicationContext(),"No Json DAta",Toast.LENGTH_LONG).show();
            }else if(Json_string1!="No Internet Connection..."){
                try {
                    jsonObject1 = new JSONObject(Json_string1);
                    jsonArray1 = jsonObject1.getJSONArray("id");
                    JSONObject jb1 = jsonArray1.getJSONObject(0);
                    String Name = jb1.getString("Name");
                    String Notation = jb1.getString("Notation");
                    String songId = jb1.getString("Id");
                    String songStatus = jb1.getString("Song_Status");
                    Integer Tunes=jb1.getInt("Tunes");
                    // Updated here so a tune-menu tap made after this step lists this hymn's
                    // tunes, even before AudioCheckTask sets the count again.
                    NoOfTunes=Tunes;
                    // nota must be updated before load_song, because HymnTextTask.onPostExecute
                    // builds the audio URL from this field.
                    nota = Notation;

                    NotationHeading.setText(nota);
                    songName.setText(Name);
                    // Starts HymnTextTask for the new notation, which then runs AudioCheckTask for
                    // its first tune.
                    load_song(nota);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // Shown for a reply that is not the expected JSON, in which case nota, the
                    // title and the loaded text stay cleared.
                    Toast.makeText(getApplicationContext(),"No Json DAta",Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
