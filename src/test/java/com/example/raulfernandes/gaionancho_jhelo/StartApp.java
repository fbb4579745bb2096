package com.example.raulfernandes.gaionancho_jhelo;

import static com.example.raulfernandes.gaionancho_jhelo.HomeListTest.text;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches MainActivity as its host does, against the hymn server
 * stand-in, and prints the rows the home screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends HostTestBase {

    @Test
    public void start() {
        MainActivity home = startList(MainActivity.class, R.id.listView);
        ListView list = home.findViewById(R.id.listView);
        System.out.println("Home screen of " + home.getTitle() + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.Song_title) + "  " + text(row, R.id.Notation) + "  " + text(row, R.id.Song_id));
        }
    }
}
