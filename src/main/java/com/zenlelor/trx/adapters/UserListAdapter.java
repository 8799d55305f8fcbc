/*
 * Shows users as cards in a RecyclerView, searchable through a Filter and selectable by tapping.
 * mArrayList keeps every user and mFilteredList is what is shown; they start as the same list,
 * filtering swaps in a new one, and an empty query swaps the full list back. Selection lives on
 * the User objects themselves as their image-changed flag: changeImage toggles it, bind shows a
 * check mark for it, and getSelectedItems and getSelectedUserList read it from the shown list
 * only. Taps reach the ListItemClickListener with the row position and the tapped view's id.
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

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> implements Filterable {

    private ArrayList<User> mArrayList;
    /**
     * Every position used by bind, clicks, changeImage and getItem indexes this list, not
     * mArrayList.
     */
    private ArrayList<User> mFilteredList;

    // Define the listener interface
    public interface ListItemClickListener {
        /**
         * Both the row and its photo use this holder as their click listener, so viewId tells a
         * tap on the photo from a tap elsewhere on the row.
         */
        void onListItemClick(int clickedItemIndex, int viewId);
    }

    // Listener
    private final ListItemClickListener mOnClickListener;

    // Constructor
    public UserListAdapter(ArrayList<User> arrayList, ListItemClickListener listener) {
        mArrayList = arrayList;
        mOnClickListener = listener;
        mFilteredList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manage_users_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.userName.setText(mFilteredList.get(i).getName());

        // Status must be an integer string, and sex one or empty (male). Another value throws
        // during bind.
        int userStatus = Integer.parseInt(mFilteredList.get(i).getStatus());
        int userSex    = Constants.parseSex(mFilteredList.get(i).getSex());
        String _uniqueId  = mFilteredList.get(i).getUnique_id();
        final ImageView imageProfile = viewHolder.imageICON;
        boolean selectedImage = mFilteredList.get(i).isImageChanged();

        if(userStatus>0) {
            viewHolder.userName.setTextColor(Color.DKGRAY);
            viewHolder.cardViewId.setAlpha(1);
        }
        else {
            viewHolder.userName.setTextColor(Color.GRAY);
            viewHolder.cardViewId.setAlpha((float)0.5);
        }

        // The image-changed flag marks a selected user, shown as a check mark instead of the
        // photo; a photo still loading is cancelled, so that it doesn't cover the mark.
        if(selectedImage==true) {
            Picasso.with(viewHolder.itemView.getContext()).cancelRequest(imageProfile);
            viewHolder.imageICON.setImageResource(R.drawable.ic_check);
        }
        else {
            // When the load fails, a placeholder is picked from sex and status: sex above zero
            // uses the female drawables, otherwise the male ones, and status above zero swaps the
            // off icon for the on one, so sex 1 with status 0 ends on female_user_off.
            Picasso.with(viewHolder.itemView.getContext()).load(Constants.SERVER_URL + "conanco/uploads/" + _uniqueId + ".jpg").into(imageProfile, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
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
                // Matching is a case-insensitive substring test on name, phone or id, so the query
                // "55" keeps every user whose phone contains 55.
                String charString = charSequence.toString().toLowerCase();
                // This runs on the filter worker thread, so the shown list is only replaced in
                // publishResults, on the UI thread.
                ArrayList<User> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // An empty query hands back mArrayList itself, so after the search is cleared
                    // both fields point to the same list again.
                    filteredList = mArrayList;
                } else {
                    for (User usr : mArrayList) {
                        if (usr.getName().toLowerCase().contains(charString) || usr.getPhone().toLowerCase().contains(charString) || usr.getId().toLowerCase().contains(charString)) {
                            filteredList.add(usr);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replacing the list only changes which users are shown; the selection flags stay
                // on the User objects, so a user who is selected, hidden and then shown again is
                // still checked.
                mFilteredList = (ArrayList<User>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

  // UI Componentes
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private CardView cardViewId;
        private TextView userName;
        private ImageView imageICON;
        public ViewHolder(View view) {
            super(view);
            cardViewId = (CardView)view.findViewById(R.id.cardViewId);
            userName = (TextView)view.findViewById(R.id.userName);
            imageICON = (ImageView)view.findViewById(R.id.imageICON);

            // Attach the listener to the itemview
            view.setOnClickListener(this);
            imageICON.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) is passed on unchanged when the row is no longer bound to the
            // adapter.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition, view.getId());
        }

    }

    /**
     * Flips the flag on the user at this shown position and rebinds only that row, which switches
     * it between the check mark and the photo.
     */
    public void changeImage(int clickedPosition) {
        mFilteredList.get(clickedPosition).setImageChanged(!mFilteredList.get(clickedPosition).isImageChanged());
        notifyItemChanged(clickedPosition);
    }

    /**
     * Counts flagged users in the shown list only, so a selected user hidden by the current filter
     * is not counted; getSelectedUserList applies the same rule.
     */
    public Integer getSelectedItems(){
        Integer selected = 0;
        for (User usr : mFilteredList) {
            if (usr.isImageChanged() == true ) {
                selected++;
            }
        }
        return selected;
    }

    public ArrayList<User> getSelectedUserList() {
        ArrayList<User> filteredList = new ArrayList<>();
        for (User usr : mFilteredList) {
            if (usr.isImageChanged() == true ) {
                filteredList.add(usr);
            }
        }

        return filteredList;
    }

    /**
     * Size of the shown list, the same value as getItemCount.
     */
    public Integer getFilterCount(){
        return mFilteredList.size();
    }

    public User getItem(int position) { return mFilteredList.get(position);}

}
