/*
 * Binds the main event list: each row shows date, class, place, start time, class image and an
 * optional coach, and is styled by spots left, expiry, cancellation and the user's own enrollment.
 * Numeric fields arrive as strings and go through Constants.convertStringToInteger; the code
 * treats a null result as unknown. Each bind first resets the coach row, the availability badge
 * and the icon, then picks one of three styles: unavailable, cancelled with spots left, or open.
 */
package com.zenlelor.trx.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenlelor.trx.R;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

public class EventMainListAdapter extends RecyclerView.Adapter<EventMainListAdapter.ViewHolder> {
    private ArrayList<EventList> mFilteredList;

    public EventMainListAdapter(ArrayList<EventList> arrayList) {
        mFilteredList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.classes_scrolling, viewGroup, false);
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
        Picasso.with(context).load(Constants.SERVER_URL + "app/images/" + mFilteredList.get(i).getClassIMG()).into(viewHolder.classIMG);

        // show coach name if available, else empty
        String coachName=mFilteredList.get(i).getCoachName();
        // The coach row is hidden and cleared before the check; INVISIBLE keeps its space in the
        // layout.
        viewHolder.eventCoachLayout.setVisibility(View.INVISIBLE);
        viewHolder.eventCoach.setText("");
        if (!Constants.isStringEmpty(coachName)) {
            viewHolder.eventCoachLayout.setVisibility(View.VISIBLE);
            viewHolder.eventCoach.setText(coachName);
        }

        // enrolled events
        Integer enrolled = Constants.convertStringToInteger(context, mFilteredList.get(i).getEventEnrolled());
        // left available
        String itemAvailable = mFilteredList.get(i).getEventAvailability();
        String itemEnrolled = mFilteredList.get(i).getEventEnrolledCount();
        // Spots left are available minus enrolled count; for example "12" and "9" give 3, and
        // either value failing to convert gives null.
        Integer enrollLeft = getEnrolledLeft(context, itemAvailable, itemEnrolled);
        // A negative difference, such as 10 available with 12 enrolled, shows as 0 and leads into
        // the unavailable branch.
        if (enrollLeft != null && enrollLeft < 0) enrollLeft = 0;
        // event status
        Integer eventStatus = Constants.convertStringToInteger(context, mFilteredList.get(i).getEventStatus());
        // event expiry status
        Integer expiryStatus = Constants.convertStringToInteger(context, mFilteredList.get(i).getExpiryStatus());
        // check if it a scheduled event
        Integer scheduledEvent = 0;
        // An event counts as scheduled only when both a scheduled date and time are present; this
        // flag only picks the schedule or cancelled icon for cancelled events.
        if (!Constants.isStringEmpty(mFilteredList.get(i).getEventScheduledDate()) && !Constants.isStringEmpty(mFilteredList.get(i).getEventScheduledTime()))
            scheduledEvent = 1;

        // show available enrollment, nothing when it is unknown
        viewHolder.eventAvailability.setText(enrollLeft == null ? "" : String.valueOf(enrollLeft));
        // A recycled holder may show another row's badge and icon; only the available branch
        // below sets the badge, and only an enrolled or cancelled event an icon.
        viewHolder.eventAvailability.setBackground(null);
        viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.default_icon);

        // Taken when spots left or expiry status are unknown or not positive, e.g. 0 spots with
        // expiry 1, or 5 spots with expiry 0. Cancellation is checked inside only for enrolled
        // users, so an unenrolled user sees a cancelled full event with gray styling and no icon.
        if (enrollLeft == null || expiryStatus == null || enrollLeft <= 0 || expiryStatus <= 0) {
            // event is full, over or expired
            viewHolder.eventDate.setTextColor(context.getResources().getColor(R.color.eventGray));
            viewHolder.eventPlace.setTextColor(context.getResources().getColor(R.color.eventGray));
            viewHolder.eventTime.setTextColor(context.getResources().getColor(R.color.eventGray));
            viewHolder.eventAvailability.setTextColor(context.getResources().getColor(R.color.eventGray));
            viewHolder.eventClass.setTextColor(context.getResources().getColor(R.color.eventGray));
            viewHolder.eventCoach.setTextColor(context.getResources().getColor(R.color.eventGray));
            viewHolder.classIMG.setBackgroundColor(Color.BLACK);
            // Alpha 60 dims the image most; the cancelled branch uses 90 and the open branch 170.
            viewHolder.classIMG.setImageAlpha(60);

            // show enrolled icon if already enrolled
            if (enrolled != null && enrolled > 0) {
                // A status below 1 marks a cancelled event: the spots count is cleared and the
                // icon follows the scheduled flag.
                if (eventStatus != null && eventStatus < 1) {
                    // event manually cancelled
                    viewHolder.eventAvailability.setText("");
                    if (scheduledEvent != null && scheduledEvent>0) viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.ic_schedule);
                    else viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.ic_cancelled);
                } else {
                    // Enrolled value 1 shows the active icon; any higher value, such as 2, shows
                    // the waiting icon.
                    if (enrolled == 1)
                        viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.active);
                    else
                        viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.ic_waiting);
                }
            }

        } else if (eventStatus != null && eventStatus < 1) {
            // event has left spots but is manually cancelled
            viewHolder.eventDate.setTextColor(Color.GRAY);
            viewHolder.eventPlace.setTextColor(Color.GRAY);
            viewHolder.eventTime.setTextColor(Color.GRAY);
            viewHolder.eventAvailability.setTextColor(Color.GRAY);
            viewHolder.eventClass.setTextColor(Color.GRAY);
            viewHolder.eventCoach.setTextColor(Color.GRAY);
            viewHolder.classIMG.setBackgroundColor(Color.BLACK);
            viewHolder.classIMG.setImageAlpha(90);
            // Here the icon is set whether or not the user is enrolled, and the spots count is
            // cleared, leaving only the schedule or cancelled icon.
            viewHolder.eventAvailability.setText("");
            if (scheduledEvent != null && scheduledEvent>0) viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.ic_schedule);
            else viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.ic_cancelled);
        } else {
            // event is available with left spots
            viewHolder.eventDate.setTextColor(Color.WHITE);
            viewHolder.eventPlace.setTextColor(Color.WHITE);
            viewHolder.eventTime.setTextColor(Color.WHITE);
            // Only the spots count uses dark orange; the other texts turn white.
            viewHolder.eventAvailability.setTextColor(context.getResources().getColor(R.color.darkOrange));
            // Only this branch sets the rounded background; every bind clears it first.
            viewHolder.eventAvailability.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner));
            viewHolder.eventClass.setTextColor(Color.WHITE);
            viewHolder.eventCoach.setTextColor(Color.WHITE);
            viewHolder.classIMG.setBackgroundColor(Color.DKGRAY);
            viewHolder.classIMG.setImageAlpha(170);

            // if event already enrolled, set the icon
            if (enrolled != null && enrolled > 0) {
                // Same rule as above: 1 is active, higher is waiting, and an unenrolled user keeps
                // the default icon set before the branches.
                if (enrolled == 1)
                    viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.active);
                else
                    viewHolder.eventAvailabilityIcon.setImageResource(R.drawable.ic_waiting);
            }
        }
    }

    /**
     * Returns available minus enrolled without clamping, or null when either string fails to
     * convert; the caller raises negatives to 0.
     */
    private Integer getEnrolledLeft(Context context, String itemAvailable, String itemEnrolled) {
        Integer available = Constants.convertStringToInteger(context, itemAvailable);
        Integer enrolled = Constants.convertStringToInteger(context, itemEnrolled);
        if (available == null || enrolled == null)
            return null;
        else
            return (available - enrolled);
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Looks up a drawable by name in the app's package; getIdentifier returns 0 when none matches.
     */
    private int getClassListImage(ViewHolder viewHolder, String imageName) {
        Context context = viewHolder.itemView.getContext();
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * Holds the row's views, including the coach layout whose visibility each bind sets.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView eventDate;
        private TextView eventClass;
        private TextView eventPlace;
        private TextView eventTime;
        private ImageView classIMG;
        private TextView eventAvailability;
        private ImageView eventAvailabilityIcon;
        private LinearLayout eventCoachLayout;
        private TextView eventCoach;

        public ViewHolder(View view) {
            super(view);
            eventDate = (TextView) view.findViewById(R.id.eventDate);
            eventClass = (TextView) view.findViewById(R.id.eventClass);
            eventPlace = (TextView) view.findViewById(R.id.eventPlace);
            eventTime = (TextView) view.findViewById(R.id.eventTime);
            classIMG = (ImageView) view.findViewById(R.id.classIMG);
            eventAvailability = (TextView) view.findViewById(R.id.eventAvailability);
            eventAvailabilityIcon = (ImageView) view.findViewById(R.id.eventAvailabilityIcon);
            eventCoachLayout=(LinearLayout)view.findViewById(R.id.eventCoachLayout);
            eventCoach=(TextView)view.findViewById(R.id.eventCoach);
        }

    }
}
