/*
 * Fills a spinner with SpinnerItem entries, each an icon resource and a label, using one row
 * layout for both the closed view and the drop-down list.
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
import com.zenlelor.trx.spinners.SpinnerItem;

import java.util.ArrayList;

public class SpinnerItemAdapter extends ArrayAdapter<SpinnerItem> {

    private LayoutInflater mInflater;
    private ArrayList<SpinnerItem> spinnerArray;
    private int groupId;

    /**
     * groupId is the row layout inflated in getView; id is only handed to the ArrayAdapter
     * superclass.
     */
    public SpinnerItemAdapter(Activity context, int groupId, int id, ArrayList<SpinnerItem> list){
        super(context,id,list);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        spinnerArray = list;
        this.groupId = groupId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and leaves convertView unused; unlike PlaceSpinnerAdapter,
        // nothing is tagged.
        View itemView = mInflater.inflate(groupId, parent, false);

        ImageView imageView = (ImageView)itemView.findViewById(R.id.spinnerICON);
        imageView.setImageResource(spinnerArray.get(position).getImageId());

        TextView textView = (TextView)itemView.findViewById(R.id.spinnerName);
        textView.setText(spinnerArray.get(position).getText());

        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

}
