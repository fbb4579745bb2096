/*
 * Main hymn list screen: on start it checks for a network connection and, if one is present, runs
 * BackgroundTask to download the title list as JSON. The task shows a progress bar and reads the
 * HTTP response on a worker thread. Back on the UI thread it parses the response into
 * Notations_Songs, installs a ListAdapter and wires the SearchView to that adapter's filter.
 * Tapping a row opens SecondActivity with that song's fields and the total song count. The options
 * menu shares a text message, opens the other screens or finishes this activity.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    SearchView searchView;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Number of songs in the downloaded list; it is set during parsing and passed to the detail
     * screen, and it stays null until a list has loaded.
     */
    Integer Songs_count;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known menu id is tested separately; an unknown id matches none of the tests and
        // still returns true, so the event counts as handled.
        int id = item.getItemId();
        if(id==R.id.share_action){
            // Implicit send intent: any installed app that accepts plain text can receive the
            // shared message.
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, "Gaionancho jhelo is the go to app for konkani hymns.    \n" +
                    "https://play.google.com/store/apps/details?id=com.example.hymnapp.gaionancho_jhelo");
            share.setType("text/plain");
            startActivity(share);
        }
        if(id==R.id.foraudio_contact){
            Intent next=new Intent(this,SongsActivity.class);
            startActivity(next);
        }
        if(id==R.id.other_hymns){
            Intent next=new Intent(this,OtherHymns.class);
            startActivity(next);
        }
        if(id==R.id.about_action){
            Intent next_about=new Intent(this,Activity_About.class);
            startActivity(next_about);
        }
        if(id==R.id.exit_action){
                // Finishing closes only this activity; other activities in the task are not
                // touched.
                finish();
        }

        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView=findViewById(R.id.listView);
        searchView=findViewById(R.id.searchView);
        progressBar=findViewById(R.id.progressbarmain);
        // Registers Crashlytics crash reporting through Fabric before the download starts.
        Fabric.with(this,new Crashlytics());

        // The download runs only when a connection is present; otherwise checkConnectivity has
        // already shown an alert, and the list stays empty.
        if (checkConnectivity()==1) {
            BackgroundTask backgroundTask = new BackgroundTask();
            backgroundTask.execute();
        }
        searchView.setIconifiedByDefault(false);
        // Keeps the keyboard hidden on entry even though setIconifiedByDefault(false) shows the
        // search field expanded.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    /**
     * Returns 1 for an active network that is both connected and available; otherwise it shows an
     * alert with only an OK button and returns 0, and the caller compares the result against 1.
     */
    private int checkConnectivity() {
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo=connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()){

            return 1;

        }
        else{

            AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
            alertDialog.setTitle("Gaionancho Jhelo");
            alertDialog.setMessage("No Internet Connectivity to Device.");
            alertDialog.setPositiveButton("OK",null);
            alertDialog.create().show();

            return 0;

        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so only the first two touch views.
     */
    class BackgroundTask extends AsyncTask<Void, Void, String> {
        String JsonURL;
        /**
         * Holds each line as it is read from the response.
         */
        String JSON_STRING;
        String Json_string1;
        JSONObject jsonObject1;
        JSONArray jsonArray1;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);

            JsonURL = "http://songs.example/gaionacho_jhelo/titles.php";
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url1 = new URL(JsonURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
                JSON_STRING = "";
                InputStream inputStream = httpURLConnection.getInputStream();
                // Response bytes are decoded as ISO-8859-5 rather than with the platform default
                // charset.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-5"));
                StringBuilder stringBuilder = new StringBuilder();

                // Each line is appended with a newline and the whole result is trimmed, so the
                // JSON text is returned in one piece without surrounding whitespace.
                while ((JSON_STRING = bufferedReader.readLine()) != null) {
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
                return "No Internet Connection...";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Json_string1=result;

            progressBar.setVisibility(View.GONE);
            // Parsing happens here on the UI thread because it creates the adapter and updates the
            // list and search views.
            parsJson1(null);


        }

        public void parsJson1(View view) {
            if (Json_string1 == null) {
                Toast.makeText(getApplicationContext(), "No Json Data", Toast.LENGTH_LONG).show();
            }
            else {
                // Parsing is skipped when the download returned its failure text.
                if (Json_string1!="No Internet Connection...") {
                    try {
                        jsonObject1 = new JSONObject(Json_string1);
                        // Expects a top-level object whose "id" key holds an array of song
                        // objects, for example {"id":[{"Name":"a","Notation":"b","Id":"1"}]}.
                        jsonArray1 = jsonObject1.getJSONArray("id");
                        ArrayList<Notations_Songs> objects = new ArrayList<Notations_Songs>();
                        Songs_count=jsonArray1.length();

                        for (int count = 0; count < jsonArray1.length(); count++) {
                           JSONObject jsonObject2 = jsonArray1.getJSONObject(count);

                            // The JSON "Name" value goes into the notation field and "Notation"
                            // into the title field; the adapter and the detail screen read them
                            // back through those fields.
                            String Notations = jsonObject2.getString("Name");
                            String Song_titles = jsonObject2.getString("Notation");
                            String Ids=jsonObject2.getString("Id");

                            Notations_Songs songs = new Notations_Songs();
                            songs.setNotation(Notations);
                            songs.setSong_Title(Song_titles);
                            songs.setId(Ids);

                            objects.add(songs);


                        }

                        // A new adapter is built for each load, and this activity serves as its
                        // context for inflating rows.
                        final ListAdapter adapter = new ListAdapter(MainActivity.this, R.layout.menu_item, objects);
                        listView.setAdapter(adapter);
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String s) {
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String s) {
                                // Filtering runs asynchronously; its result replaces the adapter's
                                // list and notifies the view.
                                adapter.getFilter().filter(s);
                                listView.setAdapter(adapter);
                                return false;
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "No Json Data", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // getItem reads the adapter's current, possibly filtered, list, so position i maps to
            // the song that is actually shown.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent next=new Intent(MainActivity.this,SecondActivity.class);
                    Notations_Songs songs=(Notations_Songs) listView.getAdapter().getItem(i);

                    String songTitle=songs.getSong_Title();
                    String songId=songs.getId();
                    String notation=songs.getNotation();

                    Bundle bundle=new Bundle();

                    // Key names differ from the fields: "nota" carries the song title and "title"
                    // carries the notation value.
                    bundle.putString("id",songId);
                    bundle.putString("nota",songTitle);
                    bundle.putInt("Song_count",Songs_count);
                    bundle.putString("title",notation);

                    next.putExtras(bundle);
                    startActivity(next);
                }
            });

        }
    }
}
