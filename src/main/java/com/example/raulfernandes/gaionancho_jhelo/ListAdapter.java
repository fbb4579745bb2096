/*
 * Backs the song lists with a searchable adapter over Notations_Songs records. It holds two list
 * references: originalList, the full set given at construction, and objects, the list currently
 * shown. getView, getCount and getItem all read objects, so they reflect the latest filter result.
 * The inner SongFilter searches originalList and, in publishResults, swaps objects and tells the
 * view to redraw, so row positions refer to the filtered rows rather than the full list.
 */
package com.example.raulfernandes.gaionancho_jhelo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<Notations_Songs> implements Filterable {

    /**
     * Search source for every query; it starts as the same list instance as objects and is only
     * assigned in the constructor.
     */
    private ArrayList<Notations_Songs> originalList;
    /**
     * List currently displayed; each filter result replaces it, so positions index into the
     * filtered set.
     */
    private ArrayList<Notations_Songs> objects;
    private Context context;
    private int resource;
    private Filter filter=new SongFilter();


    public ListAdapter(Context context, int resource, ArrayList<Notations_Songs> objects) {

        super(context, resource, objects);
        this.originalList=objects;
        this.context = context;
        this.resource = resource;
        this.objects=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null==convertView){

            // The cast requires the adapter to be built with an Activity context, as both list
            // screens do.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent, false);

        }
        TextView titleView = convertView.findViewById(R.id.Song_title);
        TextView notationView = convertView.findViewById(R.id.Notation);
        TextView idView = convertView.findViewById(R.id.Song_id);
        Notations_Songs song = objects.get(position);
        if (song != null) {

            titleView.setText(song.getSong_Title());
            notationView.setText(song.getNotation());
            idView.setText(song.getId());
        }


        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Notations_Songs getItem(int location) {
        return objects.get(location);
    }

    @Override
    public long getItemId(int location) {
        // The id is just the row position, so the same song gets a different id once filtering
        // changes the visible rows.
        return location;
    }

    public class SongFilter extends Filter{

        //this method is responsible for search information
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            Log.d("tag",constraint.toString());
            FilterResults results=new FilterResults();
            // An empty query restores the full list, so clearing the search box shows every song
            // again.
            if(constraint.length()==0){
                results.values=originalList;
                results.count=originalList.size();
                return results;
            }
            ArrayList<Notations_Songs> listObjects=new ArrayList<>();

            //search by value to lower case
            String value=constraint.toString().toLowerCase();
            //loop to search information
            for(int i=0;i<originalList.size();i++){
                String title=originalList.get(i).getSong_Title();
                String notation=originalList.get(i).getNotation();
                String id=originalList.get(i).getId();

                //filter information
                if(title.toLowerCase().contains(value)||notation.toLowerCase().contains(value)||id.toLowerCase().contains(value)){
                    listObjects.add(originalList.get(i));
                }

            }

            results.values=listObjects;
            results.count=listObjects.size();
            return results;
        }

        //show result
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after filtering; the cast holds because both return paths of
            // performFiltering store an ArrayList of songs.
            objects=(ArrayList<Notations_Songs>)results.values;
            notifyDataSetChanged();
        }
    }
}
