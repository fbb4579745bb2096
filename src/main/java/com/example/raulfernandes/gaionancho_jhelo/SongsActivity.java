package com.example.raulfernandes.gaionancho_jhelo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Static screen with no logic; it tells how to send audio for the hymns, from the activity_songs
 * layout.
 */
public class SongsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs);
    }
}
