/*
 * Shows one hymn with its notation heading, title, text fetched from a server, and streamed audio
 * with play/pause, seek, repeat and previous/next controls. onCreate reads the hymn's extras and
 * calls load_song, which runs HymnTextTask; that task's onPostExecute starts AudioCheckTask.
 * AudioCheckTask reads the tune count and song status, prepares a fresh MediaPlayer off the UI
 * thread and swaps it into the shared mediaPlayer field. The previous/next buttons change id and
 * run NextPrevTask, whose parsed reply replaces nota and restarts the same chain through
 * load_song. When the screen pauses while audio plays, notificationBar posts notification 2, and
 * primarySeekBarProgressUpdater, re-posted each second on handler, keeps the seek bar, time label
 * and notification in step.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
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

public class SecondActivity extends AppCompatActivity implements View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * id is the hymn number kept as a string and parsed on every previous/next click. nota is the
     * notation key sent to the server and used to build audio file names. audio_Status and
     * notificationStatus are null until first set, then hold "yes" or "no".
     */
    String id,nota,title,audio_Status,notificationStatus;
    /**
     * NoOfTunes bounds the tunes popup and is overwritten by each parsed reply. toggleCheck is 1
     * while repeat is off and 0 while it is on; onCompletion restarts playback only for 0.
     */
    Integer NoOfTunes,Song_count,toggleCheck;
    TextView textView,SongDuration,SongCurrentDuration,songName;
    TextView NotationHeading;
    ImageView tunes_btn;
    ProgressBar progressBar,playprogress;
    ImageView buttonPlayPause,nextSongBtn,previousSongBtn;
    private SeekBar seekBarProgress;
    /**
     * Set from getDuration in songplay. It is the denominator for every percent computed against
     * the seek bar and the base for seeking in onTouch.
     */
    private int mediaFileLengthInMilliseconds;
    private MediaPlayer mediaPlayer;
    /**
     * Created with the activity on the main thread, so the progress updater it runs touches views
     * on the UI thread. onDestroy clears everything posted to it.
     */
    private final Handler handler = new Handler();
    CircleImageView replaySong;
    /**
     * notification_layout and notification are built by notificationBar and then reused by the
     * progress updater, onBackPressed and onCompletion, but only while notificationStatus is
     * "yes".
     */
    RemoteViews notification_layout;
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notification;




    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        textView=findViewById(R.id.textView);
        SongDuration=findViewById(R.id.SongDuration);
        SongCurrentDuration=findViewById(R.id.SongCurrentDuration);
        NotationHeading=findViewById(R.id.NotationHeading);
        buttonPlayPause = findViewById(R.id.play_pause_btn);
        previousSongBtn = findViewById(R.id.previous_btn);
        nextSongBtn = findViewById(R.id.next_btn);
        progressBar = findViewById(R.id.progress_bar_second);
        playprogress = findViewById(R.id.play_progress);
        songName = findViewById(R.id.songName);
        replaySong = findViewById(R.id.repeat_btn);
        tunes_btn = findViewById(R.id.tunes_btn);

        // Notification id 2 is used by every notify and cancel call in this class.
        notificationManager = NotificationManagerCompat.from(this);


        Typeface typeface1=Typeface.createFromAsset(getAssets(),"fonts/times_new_roman.ttf");
        textView.setTypeface(typeface1);
        seekBarProgress = findViewById(R.id.SeekBarTestPlay);
        // Progress is set as a percent of the track length, so the seek bar and onTouch both read
        // positions as 0 to 100 percent.
        seekBarProgress.setMax(99);
        // A touch listener is used instead of a change listener. onTouch returns false, so the
        // seek bar still moves with the finger before the seek is applied.
        seekBarProgress.setOnTouchListener(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);


        // The launching intent must carry extras with id, nota, Song_count and title, and id must
        // parse as an integer for the previous/next buttons to work.
        Bundle bundle1 = getIntent().getExtras();
        this.id=bundle1.getString("id");
        this.nota=bundle1.getString("nota");
        this.Song_count=bundle1.getInt("Song_count");
        this.title=bundle1.getString("title");
        // No tunes are known until AudioCheckTask or NextPrevTask parse a reply.
        this.NoOfTunes=0;



        NotationHeading.setText(this.nota);
        songName.setText(this.title);
        // Starts with repeat off, which matches the black repeat icon the toggle switches away
        // from.
        toggleCheck=1;

        // Starts the text-then-audio load for the hymn passed in the intent.
        load_song(this.nota);


        previousSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ids of 2 or more step back, so id never falls below 1.
                if (Integer.parseInt(id)>=2) {
                    previousSongBtn.setEnabled(false);
                    // stop() then reset() halts the tune and returns the player to idle.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    seekBarProgress.setProgress(0);
                    SongDuration.setText("00:00");
                    SongCurrentDuration.setText("00:00");
                    NotationHeading.setText("");
                    songName.setText("");
                    textView.setText("");
                    // For example, "5" becomes "4", and NextPrevTask then fetches hymn 4's
                    // notation and title.
                    id = String.valueOf(Integer.parseInt(id)-1);
                    new NextPrevTask().execute(id);
                    // execute returns at once, so the button is re-enabled before the task
                    // finishes. Quick repeated clicks can therefore queue several fetches.
                    previousSongBtn.setEnabled(true);
                }
            }
        });

        nextSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids up to 512 may step forward, so the highest id requested is 513, reached from
                // "512".
                if (Integer.parseInt(id)<=512) {
                    nextSongBtn.setEnabled(false);
                    // mediaPlayer may be a player that AudioCheckTask swapped in. Stopping and
                    // resetting it clears the old tune before the next hymn's check prepares a new
                    // one.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    seekBarProgress.setProgress(0);
                    SongDuration.setText("00:00");
                    SongCurrentDuration.setText("00:00");
                    NotationHeading.setText("");
                    songName.setText("");
                    textView.setText("");
                    id = String.valueOf(Integer.parseInt(id)+1);
                    new NextPrevTask().execute(id);
                    nextSongBtn.setEnabled(true);
                }
            }
        });

        tunes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popupMenu = new PopupMenu(SecondActivity.this,v);
                // With no tunes known, a toast is shown and the popup still opens with no items.
                if (NoOfTunes==0){
                    Toast.makeText(SecondActivity.this,"No Tune For this Hym.",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Each item's id and order equal its tune number, for example 1 to 3 when
                    // NoOfTunes is 3. The switch below relies on these ids.
                    for (int i=1;i<=NoOfTunes;i++){
                        popupMenu.getMenu().add(0,i,i,"Tune "+i);
                    }
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The play button stays hidden behind the spinner until
                        // AudioCheckTask.onPostExecute swaps them back.
                        buttonPlayPause.setVisibility(View.GONE);
                        playprogress.setVisibility(View.VISIBLE);
                        String url;
                        // Tune 1 uses the bare notation as the file name and tunes 2 to 6 append
                        // "_" and the number. For notation X, tune 3 becomes "X_3.mp3". Ids above
                        // 6 reach return false without starting a check.
                        switch (item.getItemId()){
                            case 1:
                                tunes_btn.setImageResource(R.drawable.one_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/"+nota+".mp3";
                                // AudioCheckTask's onPostExecute sets audio_Status and restores
                                // the play button for the chosen tune.
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            case 2:
                                tunes_btn.setImageResource(R.drawable.two_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/"+nota+"_"+item.getItemId()+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            case 3:
                                tunes_btn.setImageResource(R.drawable.three_black_48dp);

                                url = "http://hymns.example/gaionacho_jhelo/Songs/"+nota+"_"+item.getItemId()+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            case 4:
                                tunes_btn.setImageResource(R.drawable.four_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/"+nota+"_"+item.getItemId()+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            case 5:
                                tunes_btn.setImageResource(R.drawable.five_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/"+nota+"_"+item.getItemId()+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                            case 6:
                                tunes_btn.setImageResource(R.drawable.six_black_48dp);
                                url = "http://hymns.example/gaionacho_jhelo/Songs/"+nota+"_"+item.getItemId()+".mp3";
                                new AudioCheckTask().execute(nota,url);
                                return true;
                        }
                        return false;
                    }
                });
            }
        });

        replaySong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips repeat: 1 to 0 turns it on with a white icon on black, and 0 to 1 turns it
                // off with a black icon on white.
                if (toggleCheck==1){
                    replaySong.setImageResource(R.drawable.repeat_white_48dp);
                    replaySong.setCircleBackgroundColor(getResources().getColor(R.color.Black));
                    toggleCheck=0;
                }
                else{
                    replaySong.setImageResource(R.drawable.repeat_black_48dp);
                    replaySong.setCircleBackgroundColor(getResources().getColor(R.color.White));
                    toggleCheck=1;
                }
            }
        });


        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // audio_Status is set only in AudioCheckTask.onPostExecute. Until a check finishes it
                // is null, and the dialog offering to request audio is shown.
                if(audio_Status == "yes") {
                    songplay();
                }
                else{
                    // Shown whenever audio_Status is not "yes". This covers a failed check, a
                    // missing song, and a check that has not finished yet.
                    AlertDialog.Builder build = new AlertDialog.Builder(SecondActivity.this);
                    build.setTitle("Song Not Available.");
                    build.setMessage("Would you like to send Audio for this Hym Then Click on Continue");
                    build.setNeutralButton("Audio's", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Audio's" opens SongsActivity and "Continue" opens RequestSongs.
                            // Cancel only closes the dialog.
                            Intent intent2 = new Intent(SecondActivity.this,SongsActivity.class);
                            startActivity(intent2);
                        } });
                    build.setNegativeButton("Cancel",null);
                    build.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent1 = new Intent(SecondActivity.this,RequestSongs.class);
                            startActivity(intent1);
                        }
                    });
                    AlertDialog alert = build.create();
                    alert.show();
                }
            }
        });
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The playback notification is posted only if audio is playing when the screen leaves the
        // foreground.
        if (mediaPlayer.isPlaying()) {
            notificationBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On return to the screen, a posted notification is removed and the flag is reset, so the
        // updater stops refreshing it.
        if(notificationStatus == "yes"){
            notificationManager.cancel(2);
            notificationStatus = "no";
        }

    }

    /**
     * Returns 1 when an active network is both connected and available. Otherwise it shows an
     * alert and returns 0, and load_song then starts nothing.
     */
    private int checkConnectivity(){
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            AlertDialog.Builder build = new AlertDialog.Builder(SecondActivity.this);
            build.setTitle("Gaionancho Jhelo");
            build.setMessage("No Internet Connectivity to Device.");
            build.setPositiveButton("OK",null);
            AlertDialog alert = build.create();
            alert.show();
            return 0;
        }
        return 1;
    }




    /**
     * Builds a custom notification showing the song name and a progress bar at 0 of 100, then
     * marks notificationStatus "yes", posts it as id 2 and starts StickyService. The progress
     * updater refreshes the same layout and builder in place afterwards.
     */
    private void notificationBar() {
        notification_layout = new RemoteViews(getPackageName(),R.layout.custom_notification);
        notification_layout.setTextViewText(R.id.customSongName,songName.getText());
        notification_layout.setProgressBar(R.id.customNotiProgressBar,100,0,false);


        Intent notificationIntent = new Intent(this, SecondActivity.class);
        // Reorder-to-front brings the existing SecondActivity forward when the notification is
        // tapped.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // The channel id must match the one created before the notify call below.
        notification = new NotificationCompat.Builder(this, "channel2");
        notification.setSmallIcon(R.drawable.ic_launcher)
                .setCustomContentView(notification_layout)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentIntent(intent);




        // Set before posting so that the next updater tick finds the flag and starts pushing
        // progress into the notification.
        notificationStatus = "yes";

        // Notifications on a channel that does not exist are dropped from Android 8 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("channel2", "Playback", NotificationManager.IMPORTANCE_LOW));
        }
        notificationManager.notify(2,notification.build());

        // Started each time the notification is posted.
        startService(new Intent(this,StickyService.class));

    }



    /**
     * Nothing loads without a network. With one, the chain is HymnTextTask (text), then
     * AudioCheckTask (audio check and prepare).
     */
    private void load_song(String nota){

         // The play button stays hidden behind the spinner until AudioCheckTask finishes.
         if (checkConnectivity()==1) {
             buttonPlayPause.setVisibility(View.GONE);
             playprogress.setVisibility(View.VISIBLE);
             new HymnTextTask().execute(nota);
         }
    }

    /**
     * Percent is position divided by length, times 100, in float. For example, 30000 of 120000 ms
     * gives 25, which is applied to both the notification bar and the seek bar.
     */
    private void primarySeekBarProgressUpdater(){
        // Only a playing track refreshes notification 2, so a tick left over after the end or
        // back does not post it again once it is removed.
        if(notificationStatus == "yes" && mediaPlayer.isPlaying()){
            notification_layout.setProgressBar(R.id.customNotiProgressBar,100,(int)(((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100 ),false);
            notificationManager.notify(2,notification.build());
        }
        seekBarProgress.setProgress((int)(((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));

        // Each call posts a new Runnable one second ahead, but only while playing. A pause or end
        // therefore stops the chain at its next tick.
        if (mediaPlayer.isPlaying()){
            Runnable updater = new Runnable() {
       @Override
       public void run() {
           primarySeekBarProgressUpdater();
       }
            };
            handler.postDelayed(updater,1000);
        }
        Integer millis = mediaPlayer.getCurrentPosition();
        // mm:ss is computed from whole minutes and the seconds left over. For example, 125000 ms
        // gives 2 minutes and 125 − 120 = 5 seconds, shown as "02:05".
        String timer = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

                SongCurrentDuration.setText(timer);
        if(notificationStatus == "yes"){
            // The time text is only stored in the layout here. It becomes visible when a later
            // tick calls notify.
            notification_layout.setTextViewText(R.id.customTime,timer);
        }
    }


    /**
     * Reads the duration into the label, toggles between start and pause with a matching icon, and
     * runs the updater once. Callers are the play button, AudioCheckTask's onPostExecute and
     * onCompletion when repeat is on.
     */
    public void songplay(){

            mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
        // For example, 200500 ms gives 3 minutes and 200 − 180 = 20 seconds, shown as "03:20".
        String duration = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mediaFileLengthInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(mediaFileLengthInMilliseconds)-
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaFileLengthInMilliseconds)));
        SongDuration.setText(duration);
        if (!mediaPlayer.isPlaying()){
                mediaPlayer.start();
                buttonPlayPause.setImageResource(R.drawable.ic_pause_black_24dp);
        }else{
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }
        primarySeekBarProgressUpdater();
    }


     @Override
    public void onBackPressed() {
         // Stops playback before leaving, so the updater finds the player not playing and does not
         // reschedule.
         mediaPlayer.pause();
         mediaPlayer.stop();

         if(notificationStatus == "yes"){
             // Marks the notification complete and clears ongoing before cancelling id 2.
             notification_layout.setProgressBar(R.id.customNotiProgressBar,100,100,false);
             notification_layout.setTextViewText(R.id.customTime, "bak");
             notification.setOngoing(false);
             notificationManager.notify(2,notification.build());
             notificationManager.cancel(2);
         }
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Pending updater ticks are removed first, so none runs against the player released on the
        // next line.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        notificationManager.cancel(2);
        notificationManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Seeking happens only for this seek bar and only while playing. When paused, a touch
        // moves the bar without changing the playback position.
        if (v.getId() == R.id.SeekBarTestPlay) {
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // Integer division by 100 comes first. For example, 200500 ms / 100 = 2005, and
                // progress 40 gives 80200 ms.
                int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMilliseconds);
            }
        }
        // Returning false leaves the touch to the seek bar's own handling.
        return false;
    }



    @Override
    public void onCompletion(MediaPlayer mp) {
             // A posted notification is made dismissible and then cancelled, because playback has
             // ended.
             if(notificationStatus == "yes") {
                 notification.setOngoing(false);
                 notificationManager.notify(2, notification.build());
                 notificationManager.cancel(2);
             }
             buttonPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        // Repeat is on when toggleCheck is 0. songplay sees the player not playing and starts it
        // again from the beginning.
        if(toggleCheck == 0) {
                    songplay();
              }
    }



    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream has buffered, 0 to 100, shown as the seek bar's
        // secondary progress.
        seekBarProgress.setSecondaryProgress(percent);
    }








    /**
     * strings[0] is the notation, posted as "name". strings[1] is the audio URL to check and
     * prepare in a new player. Returns "yes", "no", or an exception message.
     */
    private class AudioCheckTask extends AsyncTask<String, Void, String> {
        /**
         * Status first holds the trimmed reply and then Song_Status. It stays null if the request
         * fails. newPlayer is non-null once a player has been created for the URL.
         */
        String JsonURL;
        MediaPlayer newPlayer;
        String JSON_STRING;
        String Status;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground reads the field.
            JsonURL="http://hymns.example/gaionacho_jhelo/checkforsong_tunes.php";
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url= new URL(JsonURL);
                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                // The form body is "name=" plus the URL-encoded notation.
                String data= URLEncoder.encode("name","UTF-8")+"="+URLEncoder.encode(strings[0],"UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                JSON_STRING="";
                InputStream inputStream = httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-2, as in NextPrevTask. HymnTextTask uses
                // ISO-8859-15.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-2"));
                StringBuilder stringBuilder= new StringBuilder();
                // readLine strips line endings, so each line is re-appended with "\n", and trim
                // removes the last one.
                while((JSON_STRING=bufferedReader.readLine())!=null){
                    stringBuilder.append(JSON_STRING+"\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                Status= stringBuilder.toString().trim();

            } catch (MalformedURLException e) {
                // Any failure in the request leaves Status null, which leads to the "no" result
                // below.
                e.printStackTrace();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (ProtocolException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }


            if (Status!=null) {
                JSONObject  jsonObject;
                JSONArray jsonArray;
                try {
                    // The reply must be an object with an array "id" whose first element carries
                    // Name, Notation, Id, Song_Status and Tunes. Only Tunes and Song_Status are
                    // kept.
                    jsonObject = new JSONObject(Status);
                    jsonArray = jsonObject.getJSONArray("id");
                    JSONObject JO = jsonArray.getJSONObject(0);
                    String name, notation, id, Song_Status;
                    Integer Number_of_tunes;

                    name = JO.getString("Name");
                    notation = JO.getString("Notation");
                    id = JO.getString("Id");
                    Song_Status = JO.getString("Song_Status");
                    Number_of_tunes = JO.getInt("Tunes");

                    // Sets how many entries the tunes popup will list.
                    NoOfTunes=Number_of_tunes;
                    Status=Song_Status;



                } catch (JSONException e) {
                    // A parse failure leaves Status holding the raw reply. It leads to "no" unless
                    // that text itself is "yes".
                    e.printStackTrace();

                }
            }

            if (Status!=null && Status.equals("yes")){

                try {
                    // This flag is static, so it affects every HttpURLConnection created
                    // afterwards in the process. A redirect then shows up as its 3xx code rather
                    // than being followed.
                    HttpURLConnection.setFollowRedirects(false);

                    HttpURLConnection con = (HttpURLConnection) new URL(strings[1]).openConnection();
                    con.setRequestMethod("HEAD");
                    // getResponseCode sends the HEAD request. The later call reuses the cached
                    // code.
                    System.out.println(con.getResponseCode());
                    // A new player is prepared here, and onPostExecute puts it in place of the
                    // screen's player, so this thread never touches the one the buttons use.
                    newPlayer = new MediaPlayer();

                    newPlayer.setDataSource(strings[1]);
                    // prepare blocks until the stream is ready, which is why it runs here rather
                    // than on the UI thread.
                    newPlayer.prepare();

                    int responseCode = con.getResponseCode();
                    con.disconnect();
                    // Only 200 yields "yes". Any other code yields "no", and the newPlayer already
                    // created is still swapped in by onPostExecute.
                    if (responseCode == HttpURLConnection.HTTP_OK){
                        return "yes";
                    }
                    else{
                        return "no";
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    // The exception message is returned as the result, and onPostExecute treats it
                    // like any other value that is not "yes".
                    return e.getMessage();
                }
            }
            else{
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String s) {

            // The new player replaces the old one here on the UI thread, unless the screen is gone.
            if (newPlayer!=null){
                mediaPlayer.release();
                if (isDestroyed()){
                    newPlayer.release();
                    return;
                }
                mediaPlayer=newPlayer;
                // Listeners belong to the player object, so the swapped-in player needs them
                // attached again.
                mediaPlayer.setOnBufferingUpdateListener(SecondActivity.this);
                mediaPlayer.setOnCompletionListener(SecondActivity.this);
            }
            // The "yes" returned by doInBackground is the same interned literal, so this identity
            // test matches it.
            if (s=="yes"){
                audio_Status = "yes";

                // songplay fills the duration label and starts the player, and the pause right
                // after leaves it at the start with the play icon. The one tick songplay posted
                // finds it paused and does not reschedule.
                songplay();

                mediaPlayer.pause();
                playprogress.setVisibility(View.GONE);
                buttonPlayPause.setVisibility(View.VISIBLE);
                buttonPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp);

            }else{
                // Any other result, including an exception message, marks the hymn as having no
                // audio, so the play button opens the request dialog.
                audio_Status = "no";
                SongDuration.setText("No Audio");
                playprogress.setVisibility(View.GONE);
                buttonPlayPause.setVisibility(View.VISIBLE);

            }
        }
    }


    /**
     * Posts the new id and returns the raw reply. On IOException it returns null, and on other
     * request failures it returns the marker text. onPostExecute hides the spinner and hands the
     * result to parsJson1.
     */
    class NextPrevTask extends AsyncTask<String,Void,String> {
        String JsonURL;
        String JSON_STRING;
        @Override
        protected void onPreExecute() {
            JsonURL="http://hymns.example/gaionacho_jhelo/next_prev2.php";
            // Uses the same spinner as HymnTextTask, and each task hides it in its onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url= new URL(JsonURL);
                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                // The id is sent under the form field "name".
                String data= URLEncoder.encode("name","UTF-8")+"="+URLEncoder.encode(strings[0],"UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                JSON_STRING="";
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-2"));
                StringBuilder stringBuilder= new StringBuilder();
                while((JSON_STRING=bufferedReader.readLine())!=null){
                    stringBuilder.append(JSON_STRING+"\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Only these three failures return the marker. IOException falls through to null
                // at the end, which produces the "No Json DAta" toast.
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
            return null;
        }


        JSONObject  jsonObject1;
        JSONArray jsonArray1;

        String Json_string1;

        @Override
        protected void onPostExecute(String s) {

            progressBar.setVisibility(View.GONE);
            Json_string1 =s;
            parsJson1(null);
        }
        /**
         * Null shows a toast, and the marker is skipped without a message. Any other reply is
         * parsed for notation, name and tune count, and load_song then reloads text and audio. The
         * view argument is never read.
         */
        public void parsJson1(View view){

            if (Json_string1 ==null){
                Toast.makeText(getApplicationContext(),"No Json DAta",Toast.LENGTH_LONG).show();
            }
            else if (Json_string1 !="No Internet Connection...") {
                try {
                    jsonObject1 =new JSONObject(Json_string1);
                    jsonArray1=jsonObject1.getJSONArray("id");
                    JSONObject JO= jsonArray1.getJSONObject(0);
                    String name,notation,id,Song_Status;
                    Integer Number_of_tunes;

                    name = JO.getString("Name");
                    notation = JO.getString("Notation");
                    // This local id shadows the field, so the activity's id keeps the value
                    // counted by the buttons rather than the server's.
                    id = JO.getString("Id");
                    Song_Status = JO.getString("Song_Status");
                    Number_of_tunes = JO.getInt("Tunes");


                    NoOfTunes=Number_of_tunes;
                    // Later tune URLs and HymnTextTask use this new notation.
                    nota=notation;
                    NotationHeading.setText(nota);
                    songName.setText(name);
                    // Starts HymnTextTask, which in turn runs AudioCheckTask for the new hymn.
                    load_song(nota);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"No Json DAta",Toast.LENGTH_LONG).show();

                }
            }
        }
    }






    /**
     * Posts the notation, returns the hymn text, and returns the marker text on any request
     * failure. onPostExecute shows whatever came back and then starts the audio check.
     */
    class HymnTextTask extends AsyncTask<String,Void,String>{
        String JsonURL;
        String JSON_STRING;

        @Override
        protected void onPreExecute() {
            JsonURL="http://hymns.example/gaionacho_jhelo/jhelo.php";
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url= new URL(JsonURL);
                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                String data= URLEncoder.encode("name","UTF-8")+"="+URLEncoder.encode(strings[0],"UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                JSON_STRING="";
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-15"));
                StringBuilder stringBuilder= new StringBuilder();
                while((JSON_STRING=bufferedReader.readLine())!=null){
                    stringBuilder.append(JSON_STRING+"\n");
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
            // IOException also ends here, so every failure shows the marker as the hymn text.
            return "No Internet Connection...";
        }



        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            // The reply is shown as is, including the marker text on failure.
            textView.setText(s);
            NotationHeading.setText(nota);

            // Always checks tune 1, the bare notation file, whichever tune icon was showing
            // before.
            String url = "http://hymns.example/gaionacho_jhelo/Songs/"+nota+".mp3";
            // Runs whether or not the text request succeeded.
            new AudioCheckTask().execute(nota,url);
        }
    }

}
