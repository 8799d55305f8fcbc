/*
 * Supplies a spinner with one row per coach, each inflated from a caller-given layout that shows a
 * fixed coach icon and the coach's name. The same row is used for the closed spinner and for its
 * drop-down list.
 */
package com.zenlelor.trx.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelor.trx.R;
import com.zenlelor.trx.lists.CoachList;

import java.util.ArrayList;

public class CoachSpinnerAdapter extends ArrayAdapter<CoachList> {

    private LayoutInflater mInflater;
    private ArrayList<CoachList> spinnerArray;
    private int groupId;

    /**
     * groupId is the row layout inflated for every item; id is only handed on to ArrayAdapter.
     */
    public CoachSpinnerAdapter(Activity context, int groupId, int id, ArrayList<CoachList> list) {
        super(context, id, list);
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        spinnerArray = list;
        this.groupId = groupId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a fresh row.
        View itemView = mInflater.inflate(groupId, parent, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.spinnerICON);
        imageView.setImageResource(R.drawable.coach);
        imageView.setTag(position);
        TextView textView = (TextView) itemView.findViewById(R.id.spinnerName);
        textView.setText(spinnerArray.get(position).getCoachName());
        // The name view carries the coach ID as its tag and the icon carries the position, so a
        // listener can read both from the row view.
        textView.setTag(spinnerArray.get(position).getCoachID());
        return itemView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

}
