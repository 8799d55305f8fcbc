/*
 * Binds coach entries to card rows in a RecyclerView. Each card shows the coach name and an icon,
 * and is drawn at full or half opacity depending on the coach's status. The caller's list is kept
 * as given, so the caller must notify the adapter after changing it.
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
import com.zenlelor.trx.lists.CoachList;

import java.util.ArrayList;

public class CoachListAdapter extends RecyclerView.Adapter<CoachListAdapter.ViewHolder> {

    private ArrayList<CoachList> mFilteredList;

    public CoachListAdapter(ArrayList<CoachList> arrayList) {
        mFilteredList = arrayList;
    }

    @Override
    public CoachListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manage_coach_list, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CoachListAdapter.ViewHolder viewHolder, int i) {

        viewHolder.coachName.setText(mFilteredList.get(i).getCoachName());
        // The plain icon is set first so that a recycled row that last showed an active coach is
        // reset before the status check.
        viewHolder.coachICON.setImageResource(R.drawable.coach);

        // A positive status marks an active coach; inactive ones are faded
        String coachStatus = mFilteredList.get(i).getCoachStatus();
        // Status must be an integer string: "1" is active, while "0" or a negative value is
        // inactive; null or non-numeric text makes parseInt throw NumberFormatException.
        Integer status = Integer.parseInt(coachStatus);
        if (status > 0) {
            viewHolder.coachICON.setImageResource(R.drawable.coach_active);
            // Both branches set the card alpha and the name colour because holders are recycled;
            // an active card is opaque with dark grey text, and an inactive one is at half opacity
            // with grey text.
            viewHolder.cardViewId.setAlpha(1f);
            viewHolder.coachName.setTextColor(Color.DKGRAY);
        } else {
            viewHolder.cardViewId.setAlpha(0.5f);
            viewHolder.coachName.setTextColor(Color.GRAY);
        }

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Holds the card, name and icon views, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardViewId;
        private TextView coachName;
        private ImageView coachICON;

        public ViewHolder(View view) {
            super(view);
            cardViewId = (CardView) view.findViewById(R.id.cardViewId);
            coachName = (TextView) view.findViewById(R.id.coachName);
            coachICON = (ImageView) view.findViewById(R.id.coachICON);
        }
    }
}
