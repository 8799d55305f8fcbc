/*
 * Shows membership subscriptions in a RecyclerView as cards with a name and an icon, styled by
 * status. A positive status, parsed from the subscription's status string, gives the active
 * id-card icon, full opacity and dark grey text. Zero or a negative value gives the plain icon,
 * half opacity and grey text.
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
import com.zenlelor.trx.lists.MembershipList;

import java.util.ArrayList;

public class MemberShipListAdapter extends RecyclerView.Adapter<MemberShipListAdapter.ViewHolder> {

        /**
         * Holds the caller's list by reference, and this class never filters it. Changes to the
         * list show only after the adapter is notified.
         */
        private ArrayList<MembershipList> mFilteredList;

        public MemberShipListAdapter(ArrayList<MembershipList> arrayList) {

            mFilteredList = arrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.manage_membership_list, viewGroup, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            viewHolder.subName.setText(mFilteredList.get(i).getSubName());

            // The plain icon is set before the status check because holders are recycled. Without
            // it, an inactive row could keep an active icon from an earlier bind.
            viewHolder.subICON.setImageResource(R.drawable.id_card);

            // Throws NumberFormatException for a non-integer status string. For example, "2"
            // counts as active and "0" as inactive.
            int status = Integer.parseInt(mFilteredList.get(i).getSubStatus());

            if (status > 0) {
                viewHolder.subICON.setImageResource(R.drawable.id_card_active);
                viewHolder.cardViewId.setAlpha( 1.0f );
                viewHolder.subName.setTextColor(Color.DKGRAY);
            } else {
                viewHolder.cardViewId.setAlpha( 0.5f );
                viewHolder.subName.setTextColor(Color.GRAY);
            }

        }

        @Override
        public int getItemCount() {

            return mFilteredList.size();
        }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardViewId;
        private TextView subName;
        private ImageView subICON;

        public ViewHolder(View view) {
            super(view);

            cardViewId = (CardView) view.findViewById(R.id.cardViewId);
            subName = (TextView) view.findViewById(R.id.subName);
            subICON = (ImageView) view.findViewById(R.id.subICON);
        }
    }
}
