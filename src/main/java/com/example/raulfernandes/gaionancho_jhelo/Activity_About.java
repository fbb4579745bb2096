/*
 * Displays a static about screen; onCreate only calls the superclass and inflates the about
 * layout, and the class keeps no state or logic of its own.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__about);
    }
}
