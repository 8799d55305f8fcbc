/*
 * Lists an event's users with search, selection and click reporting. The full list and the shown
 * list start as the same list; getFilter narrows the shown list by name, phone or ID, and
 * publishResults swaps it in. Tapping a row, its photo or its remove icon reports the adapter
 * position and the tapped view's ID to the ListItemClickListener, and the caller can toggle a
 * user's selection with changeImage. The count and lookup methods read the shown list, so their
 * results depend on the current query.
 */
package com.zenlelor.trx.adapters;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenlelor.trx.R;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

public class EventUsersListAdapter extends RecyclerView.Adapter<EventUsersListAdapter.ViewHolder> implements Filterable {
    /**
     * Enrollment value counted by getActiveCount; the comparison is on strings, so only exactly
     * "1" matches.
     */
    private static final String ACTIVE = "1";

    /**
     * mArrayList is the source that filtering searches; mFilteredList is what rows, counts,
     * selection and getItem use.
     */
    private ArrayList<User> mArrayList;
    private ArrayList<User> mFilteredList;
    private final ListItemClickListener mOnClickListener;

    public interface ListItemClickListener {
        void onListItemClick(int index, int id);
    }

    public EventUsersListAdapter(ArrayList<User> arrayList, ListItemClickListener listItemClickListener) {
        mArrayList = arrayList;
        mOnClickListener = listItemClickListener;
        mFilteredList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manage_event_users_list, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.userName.setText(mFilteredList.get(i).getName());
        // Status, enrollment and attendance must be numeric strings, and sex one or empty (male),
        // or parseInt throws and the bind fails.
        final int userStatus = Integer.parseInt(mFilteredList.get(i).getStatus());
        final int userEnrollment = Integer.parseInt(mFilteredList.get(i).getEnrollment());
        int eventAttendance = Integer.parseInt(mFilteredList.get(i).getEventAttendance());
        final int userSex = Constants.parseSex(mFilteredList.get(i).getSex());
        String _uniqueId = mFilteredList.get(i).getUnique_id();
        final ImageView imageProfile = viewHolder.imageICON;
        final boolean selectedImage = mFilteredList.get(i).isImageChanged();
        // The badge is hidden on every bind and shown only for positive attendance, so a recycled
        // row never keeps another user's badge.
        viewHolder.imageBadge.setImageResource(R.drawable.active);
        viewHolder.imageBadge.setVisibility(View.INVISIBLE);
        if (eventAttendance > 0) viewHolder.imageBadge.setVisibility(View.VISIBLE);
        viewHolder.imageRemove.setVisibility(View.VISIBLE);
        // Enrollment above 1 gives a 0.7 alpha card, exactly 1 a fully opaque card, and 0 or less
        // a 0.4 alpha card with gray name.
        if (userEnrollment > 0) {
            if (userEnrollment > 1) {
                viewHolder.cardViewId.setAlpha(0.7f);
                viewHolder.userName.setTextColor(Color.DKGRAY);
            } else {
                viewHolder.userName.setTextColor(Color.DKGRAY);
                viewHolder.cardViewId.setAlpha(1);
            }
        } else {
            viewHolder.cardViewId.setAlpha(0.4f);
            viewHolder.userName.setTextColor(Color.GRAY);
        }
        // A selected user shows a check mark instead of the photo; changeImage toggles this flag. A
        // photo still loading is cancelled, so that it doesn't cover the mark.
        if (selectedImage) {
            Picasso.with(viewHolder.itemView.getContext()).cancelRequest(imageProfile);
            imageProfile.setImageResource(R.drawable.ic_check);
        } else {
            // Loads SERVER_URL plus "app/uploads/" plus the unique ID plus ".jpg"; on success a
            // user with enrollment above 1 has the photo replaced by the waiting icon.
            Picasso.with(viewHolder.itemView.getContext())
                    .load(Constants.SERVER_URL + "app/uploads/" + _uniqueId + ".jpg").into(imageProfile, new Callback() {
                @Override
                public void onSuccess() {

                    if (userEnrollment > 1)
                        imageProfile.setImageResource(R.drawable.ic_waiting);
                }

                @Override
                public void onError() {
                    // With no photo, a positive parsed sex picks the female icons and status above
                    // 0 picks the "on" one; e.g. sex 1, status 0 gives female_user_off. Enrollment
                    // above 1 then overrides with the waiting icon.
                    if (userSex > 0) {
                        imageProfile.setImageResource(R.drawable.female_user_off);
                        if (userStatus > 0)
                            imageProfile.setImageResource(R.drawable.female_user_on);
                    } else {
                        imageProfile.setImageResource(R.drawable.male_user_off);
                        if (userStatus > 0)
                            imageProfile.setImageResource(R.drawable.male_user_on);
                    }
                    if (userEnrollment > 1)
                        imageProfile.setImageResource(R.drawable.ic_waiting);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString().toLowerCase();
                // This runs on the filter worker thread, so the shown list is only replaced in
                // publishResults, on the UI thread. An empty query restores the full list
                // reference.
                ArrayList<User> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    filteredList = mArrayList;
                } else {
                    // A user matches when name, phone or ID contains the query; e.g. "55" matches
                    // a phone of "555-0101".
                    for (User usr : mArrayList) {
                        // Both the query and the field values are lower-cased.
                        if (usr.getName().toLowerCase().contains(charString) || usr.getPhone().toLowerCase().contains(charString) || usr.getId().toLowerCase().contains(charString))
                            filteredList.add(usr);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mFilteredList = (ArrayList<User>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Counts users in the shown list whose enrollment string is exactly "1".
     */
    public Integer getActiveCount() {
        int count = 0;
        for (User usr : mFilteredList) {
            if (ACTIVE.equals(usr.getEnrollment()))
                count++;
        }
        return count;
    }

    /**
     * The index is a position in the shown list; flipping the flag and redrawing only that row
     * switches it between check mark and photo.
     */
    public void changeImage(int index) {
        mFilteredList.get(index).setImageChanged(!mFilteredList.get(index).isImageChanged());
        notifyItemChanged(index);
    }

    /**
     * Counts only selected users still in the shown list; a selected user hidden by the query
     * keeps its flag but is not counted.
     */
    public Integer getSelectedItems() {
        int count = 0;
        for (User usr : mFilteredList)
            if (usr.isImageChanged())
                count++;
        return count;
    }

    /**
     * Builds a new list of the selected users in shown-list order; users hidden by the query are
     * left out.
     */
    public ArrayList<User> getSelectedUserList() {
        ArrayList<User> userList = new ArrayList();
        for (User usr : mFilteredList) {
            if (usr.isImageChanged())
                userList.add(usr);
        }
        return userList;
    }

    public Integer getFilterCount() {
        return mFilteredList.size();
    }

    /**
     * The index is relative to the shown list, matching the positions sent to onListItemClick.
     */
    public User getItem(int index) {
        return mFilteredList.get(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardViewId;
        private TextView userName;
        private ImageView imageICON;
        private ImageView imageRemove;
        private ImageView imageBadge;

        public ViewHolder(View view) {
            super(view);
            cardViewId = (CardView) view.findViewById(R.id.cardViewId);
            userName = (TextView) view.findViewById(R.id.userName);
            imageICON = (ImageView) view.findViewById(R.id.imageICON);
            imageRemove = (ImageView) view.findViewById(R.id.imageRemove);
            imageBadge = (ImageView) view.findViewById(R.id.imageBadge);
            view.setOnClickListener(this);
            imageRemove.setOnClickListener(this);
            imageICON.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view ID tells the listener whether the row, the photo or the remove icon was
            // tapped. The position can be RecyclerView.NO_POSITION (-1) when the row is no longer
            // bound, and is passed on unchanged.
            int id = view.getId();
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition, id);
        }
    }
}
