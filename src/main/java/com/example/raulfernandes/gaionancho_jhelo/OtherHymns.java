/*
 * Second hymn list screen, built the same way as the main list but fed from a different endpoint.
 * On start it checks connectivity and, if a network is present, runs BackgroundTask, which shows a
 * progress bar, downloads the JSON on a worker thread and parses it on the UI thread into
 * Notations_Songs. The parsed list is shown through a ListAdapter whose filter the SearchView
 * drives. A tapped row opens OtherSecondActivity with that song's fields and the total count.
 * There is no options menu on this screen.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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

public class OtherHymns extends AppCompatActivity {
     SearchView searchView;
     ListView listView;
     ProgressBar progressBar;
    /**
     * Size of the downloaded list, passed to the detail screen on each tap; it stays null until
     * parsing succeeds.
     */
    Integer Songs_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_hymns);
        listView=findViewById(R.id.listViewsong);
        searchView=findViewById(R.id.searchViewsong);
        progressBar=findViewById(R.id.progressbarsong);


        // The task starts only when checkConnectivity reports 1; on 0 an alert has already been
        // shown and the list stays empty.
        if (checkConnectivity()==1) {
            BackgroundTask backgroundTask = new BackgroundTask();
            backgroundTask.execute();
        }

    }

    /**
     * Yields 1 when the active network exists, is connected and is available; otherwise it shows
     * an alert with only an OK button and yields 0.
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
     * Same flow as the main list's task: the URL is set and the progress bar shown on the UI
     * thread, the fetch runs in the background, and parsing and view updates follow on the UI
     * thread.
     */
    class BackgroundTask extends AsyncTask<Void, Void, String> {
        String JsonURL;
        String JSON_STRING;
        String Json_string1;
        JSONObject jsonObject1;
        JSONArray jsonArray1;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);

            JsonURL = "http://songs.example/gaionacho_jhelo/othersongstitles.php";
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url1 = new URL(JsonURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
                JSON_STRING = "";
                InputStream inputStream = httpURLConnection.getInputStream();
                // The stream is decoded as ISO-8859-5, so the text arrives in that charset rather
                // than the platform default.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-5"));
                StringBuilder stringBuilder = new StringBuilder();

                // Each line is rejoined with a newline, and the final trim drops leading and
                // trailing whitespace.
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
            // Called here so that adapter creation and listener wiring happen on the UI thread.
            parsJson1(null);


        }

        public void parsJson1(View view) {
            if (Json_string1 == null) {
                Toast.makeText(getApplicationContext(), "No Json DAta", Toast.LENGTH_LONG).show();
            }
            else {
                // Any result other than the failure text is treated as JSON.
                if (Json_string1!="No Internet Connection...") {
                    try {
                        jsonObject1 = new JSONObject(Json_string1);
                        // The response must be an object with an "id" array; a missing key or a
                        // non-array value throws a JSONException, which shows the toast below.
                        jsonArray1 = jsonObject1.getJSONArray("id");
                        ArrayList<Notations_Songs> objects = new ArrayList<Notations_Songs>();
                        Songs_count=jsonArray1.length();

                        for (int count = 0; count < jsonArray1.length(); count++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(count);

                            // The "Name" value is stored as the notation and "Notation" as the
                            // title, matching how the main list maps them.
                            String Notations = jsonObject2.getString("Name");
                            String Song_titles = jsonObject2.getString("Notation");
                            String Ids=jsonObject2.getString("Id");

                            Notations_Songs songs = new Notations_Songs();
                            songs.setNotation(Notations);
                            songs.setSong_Title(Song_titles);
                            songs.setId(Ids);

                            objects.add(songs);

                        }

                        // This activity is the adapter's context, which its getView casts to
                        // Activity to get a layout inflater.
                        final ListAdapter adapter = new ListAdapter(OtherHymns.this, R.layout.menu_item, objects);
                        listView.setAdapter(adapter);
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String s) {
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String s) {
                                // Each text change re-filters from the full list, so deleting
                                // characters widens the results again.
                                adapter.getFilter().filter(s);
                                listView.setAdapter(adapter);
                                return false;
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "No Json DAta", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Positions come from the adapter's current list, so after a search, tapping row 0
            // opens the first matching song rather than the first song overall.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent next=new Intent(OtherHymns.this,OtherSecondActivity.class);
                    Notations_Songs songs=(Notations_Songs) listView.getAdapter().getItem(i);

                    String songTitle=songs.getSong_Title();
                    String songId=songs.getId();
                    String notation=songs.getNotation();

                    Bundle bundle=new Bundle();

                    // "nota" carries the song title and "title" the notation, the same keys the
                    // main list sends to its detail screen.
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
