/*
 * Binds a list of past events into RecyclerView rows, each showing date, class, place, start time
 * and a class image that Picasso fetches from the server's images folder. Every row gets the same
 * white text and dimmed image, whatever the event's data. The list passed in is kept by reference,
 * so changes to it show only after the caller notifies the adapter.
 */
package com.zenlelor.trx.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenlelor.trx.R;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

public class EventHistoryListAdapter extends RecyclerView.Adapter<EventHistoryListAdapter.ViewHolder> {
    private ArrayList<EventList> mFilteredList;

    public EventHistoryListAdapter(ArrayList<EventList> arrayList) {
        mFilteredList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.classes_scrolling_history, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Context context = viewHolder.itemView.getContext();
        viewHolder.eventDate.setText(mFilteredList.get(i).getEventDate());
        viewHolder.eventClass.setText(mFilteredList.get(i).getClassName());
        viewHolder.eventPlace.setText(mFilteredList.get(i).getPlaceName());
        viewHolder.eventTime.setText(mFilteredList.get(i).getEventStartTime());
        // The URL is SERVER_URL plus "app/images/" plus the event's image name; Picasso loads it
        // asynchronously into the row's image view.
        Picasso.with(context).load(Constants.SERVER_URL + "app/images/" + mFilteredList.get(i).getClassIMG()).into(viewHolder.classIMG);
        viewHolder.eventDate.setTextColor(Color.WHITE);
        viewHolder.eventPlace.setTextColor(Color.WHITE);
        viewHolder.eventTime.setTextColor(Color.WHITE);
        viewHolder.eventClass.setTextColor(Color.WHITE);
        viewHolder.classIMG.setBackgroundColor(Color.DKGRAY);
        // Alpha 170 of 255 lets the dark gray background show through the picture behind the white
        // text.
        viewHolder.classIMG.setImageAlpha(170);
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Looks up a drawable by name in the app's package; getIdentifier returns 0 when no drawable
     * has that name.
     */
    private int getClassListImage(ViewHolder viewHolder, String imageName) {
        Context context = viewHolder.itemView.getContext();
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * Holds the row's views, found once when the row is inflated and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView eventDate;
        private TextView eventClass;
        private TextView eventPlace;
        private TextView eventTime;
        private ImageView classIMG;

        public ViewHolder(View view) {
            super(view);
            eventDate = (TextView) view.findViewById(R.id.eventDate);
            eventClass = (TextView) view.findViewById(R.id.eventClass);
            eventPlace = (TextView) view.findViewById(R.id.eventPlace);
            eventTime = (TextView) view.findViewById(R.id.eventTime);
            classIMG = (ImageView) view.findViewById(R.id.classIMG);
        }

    }
}
