/*
 * Fills a spinner with places, drawing both the closed view and the drop-down rows from the same
 * row layout.
 */
package com.zenlelor.trx.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelor.trx.R;
import com.zenlelor.trx.lists.PlaceList;

import java.util.ArrayList;

public class PlaceSpinnerAdapter extends ArrayAdapter<PlaceList> {

    private LayoutInflater mInflater;
    private ArrayList<PlaceList> spinnerArray;
    private int groupId;

    /**
     * groupId is the layout inflated for each row; id only goes to the ArrayAdapter superclass.
     */
    public PlaceSpinnerAdapter(Activity context, int groupId, int id, ArrayList<PlaceList> list){
        super(context,id,list);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        spinnerArray = list;
        this.groupId = groupId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused.
        View itemView = mInflater.inflate(groupId, parent, false);

        ImageView imageView = (ImageView)itemView.findViewById(R.id.spinnerICON);
        imageView.setImageResource(R.drawable.places);
        // Tags carry data for whoever reads the row later: the image holds the position and the
        // name holds the place id.
        imageView.setTag(position);

        TextView textView = (TextView)itemView.findViewById(R.id.spinnerName);
        textView.setText(spinnerArray.get(position).getPlaceName());
        textView.setTag(spinnerArray.get(position).getPlaceID());

        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

}
