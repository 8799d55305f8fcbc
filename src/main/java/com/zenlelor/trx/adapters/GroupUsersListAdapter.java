/*
 * Shows a group's members, with search and click handling. Each row shows the user's name and a
 * profile photo that Picasso fetches from the server's uploads folder by unique id. When that load
 * fails, a placeholder is chosen from the user's sex and status. Filtering builds matches from the
 * full list mArrayList, and publishResults swaps them into mFilteredList, which binding, getItem
 * and getFilterCount read. Taps on a row or on its remove icon go through the ViewHolder to the
 * listener given at construction, along with the adapter position and the id of the tapped view.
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

public class GroupUsersListAdapter extends RecyclerView.Adapter<GroupUsersListAdapter.ViewHolder> implements Filterable {

        private ArrayList<User> mArrayList;
        private ArrayList<User> mFilteredList;
        /**
         * Receives every click from every row. It is stored as given, so a null listener fails on
         * the first tap.
         */
        final private ListItemClickListener mOnClickListener;

        public GroupUsersListAdapter(ArrayList<User> arrayList, ListItemClickListener listener) {
            mArrayList = arrayList;
            mOnClickListener = listener;
            mFilteredList = arrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.manage_group_users_list, viewGroup, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            viewHolder.userName.setText(mFilteredList.get(i).getName());

            // Status must be an integer string, and sex one or empty (male), or the bind throws
            // NumberFormatException.
            final int userStatus = Integer.parseInt(mFilteredList.get(i).getStatus());
            final int userSex = Constants.parseSex(mFilteredList.get(i).getSex());
            // Names the photo file. For example, unique id "abc" loads SERVER_URL +
            // "uploads/abc.jpg".
            final String _uniqueId = mFilteredList.get(i).getUnique_id();

            // Captured as a final local so the Picasso callback can still reach this ImageView
            // after the method returns.
            final ImageView imageProfile = viewHolder.imageICON;

            // Color and alpha are reset on each bind because holders are recycled. Members are
            // never dimmed here, whatever their status.
            viewHolder.userName.setTextColor(Color.DKGRAY);
            viewHolder.cardViewId.setAlpha( 1.0f );

            // The load is asynchronous and the callback runs later. userSex and userStatus are
            // read now, so any placeholder reflects the user as of this bind.
            Picasso.with(viewHolder.itemView.getContext()).load(Constants.SERVER_URL + "uploads/" + _uniqueId + ".jpg").into(imageProfile, new Callback() {

                @Override
                public void onSuccess() {
                    // Image loaded
                }

                @Override
                public void onError() {
                    // Image not found

                    if (userSex > 0) {

                        imageProfile.setImageResource(R.drawable.female_user_off);

                        if (userStatus > 0) {
                            imageProfile.setImageResource(R.drawable.female_user_on);
                        }

                    } else {

                        imageProfile.setImageResource(R.drawable.male_user_off);

                        if (userStatus > 0) {
                            imageProfile.setImageResource(R.drawable.male_user_on);
                        }
                    }
                }
            });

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

                    // An empty query shows the full list again. The shown list is only replaced
                    // in publishResults, on the UI thread, not here on the worker thread.
                    ArrayList<User> filteredList = new ArrayList<>();
                    if (charString.isEmpty()) {

                        filteredList = mArrayList;
                    } else {

                        // A user is kept if the query appears in the name, the phone or the id.
                        // For example, query "555" keeps anyone whose phone contains 555, whatever
                        // the name.
                        for (User userList : mArrayList) {

                            // Both the item fields and the query are lower-cased.
                            if (userList.getName().toLowerCase().contains(charString)
                                    || userList.getPhone().toLowerCase().contains(charString)
                                    || userList.getId().toLowerCase().contains(charString)) {

                                filteredList.add(userList);
                            }
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredList;

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast holds because performFiltering always stores an ArrayList of User
                    // in values.
                    mFilteredList = (ArrayList<User>) filterResults.values;
                    notifyDataSetChanged();

                }
            };
        }

        /**
         * Gives the same count as getItemCount, boxed: the number of rows now shown. It is 0 when
         * a search matches nobody.
         */
        public Integer getFilterCount() {

            return mFilteredList.size();
        }

        public User getItem(int i) {

            // The index refers to the filtered list, which matches the clickId passed to the
            // listener.
            return mFilteredList.get(i);
        }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView cardViewId;
        private TextView userName;
        private ImageView imageICON;
        private ImageView imageRemove;

        public ViewHolder(View view) {
            super(view);

            cardViewId = (CardView) view.findViewById(R.id.cardViewId);
            userName = (TextView) view.findViewById(R.id.userName);
            imageICON = (ImageView) view.findViewById(R.id.imageICON);
            imageRemove = (ImageView) view.findViewById(R.id.imageRemove);

            // Setup listener
            view.setOnClickListener(this);
            // The whole row and the remove icon share one handler. The listener tells them apart
            // by the view id it receives.
            imageRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) if the data changed before layout;
            // the listener receives it as is.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition, view.getId());
        }
    }

    public interface ListItemClickListener {

        /**
         * clickId is the tapped row's position in the filtered list, and viewId is the id of the
         * view that was tapped.
         */
        void onListItemClick(int clickId, int viewId);
    }
}
