/*
 * Supplies the rows of a Spinner of MembershipList entries, inflating the layout whose resource id
 * is passed as group. Each row shows the subscription name beside an id-card icon. The row also
 * keeps the subscription id as the text view's tag and the position as the icon's tag.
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
import com.zenlelor.trx.lists.MembershipList;

import java.util.ArrayList;

public class MembershipSpinnerAdapter extends ArrayAdapter<MembershipList> {

    /**
     * Holds a layout resource id, which getView inflates for every row.
     */
    private int groupId;
    private ArrayList<MembershipList> spinnerArray;
    private LayoutInflater mInflater;

    public MembershipSpinnerAdapter(Activity context, int group, int id,
                                    ArrayList<MembershipList> list) {
        // The id argument goes to ArrayAdapter as its resource, but both view methods are
        // overridden and inflate groupId instead.
        super(context, id, list);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        spinnerArray = list;
        groupId = group;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call; convertView is not reused.
        View itemView = mInflater.inflate(groupId, parent, false);

        ImageView headingICON = (ImageView) itemView.findViewById(R.id.spinnerICON);
        headingICON.setImageResource(R.drawable.id_card);
        // These tags let a caller read back the row's position from the icon and the subscription
        // id from the text view.
        headingICON.setTag(position);

        TextView textView = (TextView) itemView.findViewById(R.id.spinnerName);
        textView.setText(spinnerArray.get(position).getSubName());
        textView.setTag(spinnerArray.get(position).getSubID());

        return itemView;
    }

    // Drop-down rows use the same layout as the selected item
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

}
