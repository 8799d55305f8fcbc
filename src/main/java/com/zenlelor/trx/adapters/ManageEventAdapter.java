/*
 * Backs an AdapterView with a menu of strings. Each row is an admin_menu_layout that shows the
 * title and, for the first two rows, a specific icon. Items are looked up by position, and the
 * position also serves as the row id.
 */
package com.zenlelor.trx.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelor.trx.R;

import java.util.ArrayList;

public class ManageEventAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<String> eventsMenuListArray;

    public ManageEventAdapter(Context mContext, Activity context, ArrayList<String> values) {

        // The inflater is taken from the Activity argument.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.eventsMenuListArray = values;
    }

    @Override
    public int getCount() {
        return eventsMenuListArray.size();
    }

    @Override
    public Object getItem(int position) {
        return eventsMenuListArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused. So rows past index
        // 1, which the switch leaves alone, always show the layout's own image rather than one
        // left over from another row.
        View menu_itemView = mInflater.inflate(R.layout.admin_menu_layout, null);
        TextView menuTitleView = (TextView) menu_itemView.findViewById(R.id.admin_menu_title);
        ImageView imageICON = (ImageView) menu_itemView.findViewById(R.id.imageICON);

        // Throws if the entry at this position is null.
        menuTitleView.setText(eventsMenuListArray.get(position).toString());

        switch (position) {

            case 0:
                imageICON.setImageResource(R.drawable.users);
                break;
            case 1:
                imageICON.setImageResource(R.drawable.event);
                break;
        }

        return menu_itemView;
    }
}
