/*
 * Lists places in a RecyclerView, one card per PlaceList entry, and dims the cards of inactive
 * places. The adapter keeps the caller's list by reference and only reads it.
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
import com.zenlelor.trx.lists.PlaceList;

import java.util.ArrayList;

public class PlaceListAdapter extends RecyclerView.Adapter<PlaceListAdapter.ViewHolder> {

    private ArrayList<PlaceList> mFilteredList;

    public PlaceListAdapter(ArrayList<PlaceList> arrayList) {
        mFilteredList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manage_places_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceListAdapter.ViewHolder viewHolder, int i) {
        viewHolder.placeName.setText(mFilteredList.get(i).getPlaceName());
        // The plain icon is set first on every bind so that a recycled card from an active place
        // does not keep the active icon.
        viewHolder.placeICON.setImageResource(R.drawable.places);

        // The status must be an integer string, or parseInt throws a NumberFormatException during
        // bind; any value above zero counts as active, so "0" dims the card to half opacity and
        // "2" shows it fully.
        int placeStatus = Integer.parseInt(mFilteredList.get(i).getPlaceStatus());
        if(placeStatus>0) {
            viewHolder.placeICON.setImageResource(R.drawable.places_active);
            viewHolder.cardViewId.setAlpha(1);
            viewHolder.placeName.setTextColor(Color.DKGRAY);
        }
        else {
            viewHolder.cardViewId.setAlpha((float)0.5);
            viewHolder.placeName.setTextColor(Color.GRAY);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Holds the card, name and icon views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardViewId;
        private TextView placeName;
        private ImageView placeICON;

        public ViewHolder(View view) {
            super(view);
            cardViewId = (CardView)view.findViewById(R.id.cardViewId);
            placeName = (TextView)view.findViewById(R.id.placeName);
            placeICON = (ImageView)view.findViewById(R.id.placeICON);
        }
    }
}
