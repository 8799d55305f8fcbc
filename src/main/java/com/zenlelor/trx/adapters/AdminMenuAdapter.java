/*
 * Feeds the admin menu list: each entry is a title string shown next to an icon chosen by its
 * position. For supervisors only the first entry gets its own icon; for everyone else, seven
 * positions have fixed icons. Because icons follow position, the order of the titles the caller
 * passes must match the icon order.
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

public class AdminMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<String> adminMenuListArray;
    /**
     * Chooses which position-to-icon table getView uses; it is fixed for the adapter's lifetime.
     */
    private boolean isSuperVisor;

    public AdminMenuAdapter(Context context, Activity activity, ArrayList<String> values, boolean isSuperVisor) {
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adminMenuListArray = values;
        this.isSuperVisor = isSuperVisor;
    }

    @Override
    public int getCount() {
        return adminMenuListArray.size();
    }

    @Override
    public Object getItem(int position) {
        return adminMenuListArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay the same if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused; with a null parent,
        // the root layout's layout parameters are not applied.
        View adminMenuListView = mInflater.inflate(R.layout.admin_menu_layout, null);
        TextView menuTitleView = (TextView) adminMenuListView.findViewById(R.id.admin_menu_title);
        ImageView imageICON = (ImageView) adminMenuListView.findViewById(R.id.imageICON);
        menuTitleView.setText(adminMenuListArray.get(position).toString());

        if(isSuperVisor) {
            // For supervisors, position 0 shows the event icon and every later position the
            // default icon.
            switch (position) {
                case 0:
                    imageICON.setImageResource(R.drawable.event);
                    break;
                default:
                    imageICON.setImageResource(R.drawable.default_icon);
                    break;
            }
        }
        else {
            // Positions 0 to 6 map to users, event, groups, classes, id card, coach and places; an
            // eighth or later entry gets the default icon.
            switch (position) {
                case 0:
                    imageICON.setImageResource(R.drawable.users);
                    break;
                case 1:
                    imageICON.setImageResource(R.drawable.event);
                    break;
                case 2:
                    imageICON.setImageResource(R.drawable.groups);
                    break;
                case 3:
                    imageICON.setImageResource(R.drawable.classes);
                    break;
                case 4:
                    imageICON.setImageResource(R.drawable.id_card);
                    break;
                case 5:
                    imageICON.setImageResource(R.drawable.coach);
                    break;
                case 6:
                    imageICON.setImageResource(R.drawable.places);
                    break;
                default:
                    imageICON.setImageResource(R.drawable.default_icon);
                    break;
            }
        }
        return adminMenuListView;
    }
}
