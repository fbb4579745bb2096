/*
 * Displays the song request screen; onCreate only inflates its layout, and the class holds no
 * state or logic.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RequestSongs extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_songs);
    }
}
