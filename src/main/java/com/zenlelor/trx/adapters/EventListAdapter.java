/*
 * Shows events for management as cards with date, class, place, start and end time, styled by each
 * event's status. A positive status gives the active icon, a fully opaque card and dark gray class
 * text; zero or a negative status gives the plain icon, a half-transparent card and gray class
 * text.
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
import com.zenlelor.trx.lists.EventList;

import java.util.ArrayList;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {
    private ArrayList<EventList> mFilteredList;

    public EventListAdapter(ArrayList<EventList> arrayList) {
        mFilteredList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manage_events_list, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.eventDate.setText(mFilteredList.get(i).getEventDate());
        viewHolder.eventClass.setText(mFilteredList.get(i).getClassName());
        viewHolder.eventPlace.setText(mFilteredList.get(i).getPlaceName());
        viewHolder.eventStartTime.setText(mFilteredList.get(i).getEventStartTime());
        viewHolder.eventEndTime.setText(mFilteredList.get(i).getEventEndTime());
        // The plain icon is set first, so a recycled holder that last showed an active event is
        // reset before the status check.
        viewHolder.eventICON.setImageResource(R.drawable.event);
        // The status must be an integer string, or parseInt throws and the bind fails; for example
        // "1" takes the active branch, while "0" or "-1" takes the inactive one.
        int eventStatus = Integer.parseInt(mFilteredList.get(i).getEventStatus());
        if (eventStatus > 0) {
            viewHolder.eventICON.setImageResource(R.drawable.event_active);
            // Both branches set the alpha and text color, so a recycled card never keeps the
            // previous event's look.
            viewHolder.cardViewId.setAlpha(1);
            viewHolder.eventClass.setTextColor(Color.DKGRAY);
        } else {
            viewHolder.cardViewId.setAlpha(0.5f);
            viewHolder.eventClass.setTextColor(Color.GRAY);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Holds the card and its views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardViewId;
        private TextView eventDate;
        private TextView eventClass;
        private TextView eventPlace;
        private TextView eventStartTime;
        private TextView eventEndTime;
        private ImageView eventICON;

        public ViewHolder(View view) {
            super(view);
            cardViewId = (CardView) view.findViewById(R.id.cardViewId);
            eventDate = (TextView) view.findViewById(R.id.eventDate);
            eventClass = (TextView) view.findViewById(R.id.eventClass);
            eventPlace = (TextView) view.findViewById(R.id.eventPlace);
            eventStartTime = (TextView) view.findViewById(R.id.eventStartTime);
            eventEndTime = (TextView) view.findViewById(R.id.eventEndTime);
            eventICON = (ImageView) view.findViewById(R.id.eventICON);
        }

    }
}
