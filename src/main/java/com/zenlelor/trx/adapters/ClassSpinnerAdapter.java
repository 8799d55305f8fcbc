/*
 * Spinner adapter for ClassList items. It draws both the closed spinner and its drop-down rows
 * from the groupId layout, with a fixed class icon and the class name. The name view is tagged
 * with the class ID and the icon with the row position, so code holding either view can read those
 * values back.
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
import com.zenlelor.trx.lists.ClassList;

import java.util.ArrayList;

public class ClassSpinnerAdapter extends ArrayAdapter<ClassList> {
    private LayoutInflater mInflater;
    private ArrayList<ClassList> spinnerArray;
    private int groupId;

    public ClassSpinnerAdapter(Activity context, int groupId, int id, ArrayList<ClassList> list){
        // ArrayAdapter receives id as its resource, but getView inflates groupId instead.
        super(context, id, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        spinnerArray = list;
        this.groupId = groupId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        // A new view is inflated on every call; convertView is not reused.
        View itemView = mInflater.inflate(groupId, parent, false);
        ImageView imageView = (ImageView)itemView.findViewById(R.id.spinnerICON);
        imageView.setImageResource(R.drawable.classes);
        imageView.setTag(position);
        TextView textView = (TextView)itemView.findViewById(R.id.spinnerName);
        textView.setText(spinnerArray.get(position).getClassName());
        textView.setTag(spinnerArray.get(position).getClassID());
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        return getView(position, convertView, parent);
    }
    /**
     * Resolves a drawable by name in this app's package; it returns 0 when none exists.
     */
    private int getClassListImage(ViewGroup parent, String imageName) {
        Context inflaterContext = parent.getContext();
        return inflaterContext.getResources().getIdentifier(imageName, "drawable", inflaterContext.getPackageName());
    }

}
