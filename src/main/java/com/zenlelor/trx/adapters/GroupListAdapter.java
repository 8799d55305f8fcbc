/*
 * Shows a read-only list of groups in a RecyclerView, one card per GroupList entry with its name
 * and an icon. Each row's look comes from the group's status string parsed as an integer: a
 * positive status gives the active icon, full opacity and dark grey text, and anything else gives
 * the plain icon, half opacity and grey text.
 */
package com.zenlelor.trx.adapters;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelor.trx.R;
import com.zenlelor.trx.lists.GroupList;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {

        /**
         * Holds the caller's list by reference, so later changes to it show only after the adapter
         * is notified. This class never filters it.
         */
        private ArrayList<GroupList> mFilteredList;

        public GroupListAdapter(ArrayList<GroupList> arrayList) {

            mFilteredList = arrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.manage_group_list, viewGroup, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            viewHolder.groupName.setText(mFilteredList.get(i).getGroupName());

            // The plain icon is set first because holders are recycled. Without it, a holder last
            // bound to an active group would keep the active icon when rebound to an inactive one.
            viewHolder.groupICON.setImageResource(R.drawable.groups);

            // Throws NumberFormatException if the status is not an integer string, including null
            // or empty. For example, "1" gives the active look, while "0" or "-1" give the dimmed
            // one.
            int status = Integer.parseInt(mFilteredList.get(i).getGroupStatus());

            if (status > 0) {
                viewHolder.groupICON.setImageResource(R.drawable.groups_active);
                viewHolder.cardViewId.setAlpha( 1.0f );
                viewHolder.groupName.setTextColor(Color.DKGRAY);
            } else {
                viewHolder.cardViewId.setAlpha( 0.5f );
                viewHolder.groupName.setTextColor(Color.GRAY);
            }

        }

        @Override
        public int getItemCount() {

            return mFilteredList.size();
        }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardViewId;
        private TextView groupName;
        private ImageView groupICON;

        public ViewHolder(View view) {
            super(view);

            cardViewId = (CardView) view.findViewById(R.id.cardViewId);
            groupName = (TextView) view.findViewById(R.id.groupName);
            groupICON = (ImageView) view.findViewById(R.id.groupICON);
        }
    }
}
