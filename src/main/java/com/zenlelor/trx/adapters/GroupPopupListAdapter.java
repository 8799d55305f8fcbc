/*
 * Lists groups for picking, with a text search. Two list references are kept: mArrayList is the
 * full source and mFilteredList is what the RecyclerView shows, and both start as the same list.
 * The filter builds a match list from mArrayList on a worker thread, then publishResults swaps it
 * into mFilteredList and redraws. Because of this, positions passed to getItem and used in binding
 * refer to the current filtered rows, not to the source.
 */
package com.zenlelor.trx.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelor.trx.R;
import com.zenlelor.trx.lists.GroupList;

import java.util.ArrayList;

public class GroupPopupListAdapter extends RecyclerView.Adapter<GroupPopupListAdapter.ViewHolder> implements Filterable {

        /**
         * The full source list. Filtering only reads it, so clearing the query can always return
         * to it.
         */
        private ArrayList<GroupList> mArrayList;
        /**
         * The rows currently shown. publishResults replaces it as a whole.
         */
        private ArrayList<GroupList> mFilteredList;

        public GroupPopupListAdapter(ArrayList<GroupList> arrayList) {
            mArrayList = arrayList;
            mFilteredList = arrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.manage_groups_list, viewGroup, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            viewHolder.groupName.setText(mFilteredList.get(i).getGroupName());

            // Throws NumberFormatException for a status that is not an integer string.
            int status = Integer.parseInt(mFilteredList.get(i).getGroupStatus());

            // The plain icon is reset before the status check, because a recycled holder may still
            // show the active icon from an earlier row.
            viewHolder.imageICON.setImageResource(R.drawable.groups);
            if (status > 0) {
                viewHolder.imageICON.setImageResource(R.drawable.groups_active);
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

                    // An empty query restores the full list rather than matching everything one
                    // item at a time. The shown list is only replaced in publishResults, on the
                    // UI thread, not here on the worker thread.
                    ArrayList<GroupList> filteredList = new ArrayList<>();
                    if (charString.isEmpty()) {

                        filteredList = mArrayList;
                    } else {

                        // A group is kept, in source order, when its name or its id contains the
                        // query as a substring. For example, query "fin" keeps a group named
                        // "Finance" and also one whose id is "fin-02".
                        for (GroupList userGroupList : mArrayList) {

                            // Both the item text and the query are lower-cased.
                            if (userGroupList.getGroupName().toLowerCase().contains(charString)
                                    || userGroupList.getGroupID().toLowerCase().contains(charString)) {

                                filteredList.add(userGroupList);
                            }
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredList;

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast holds because performFiltering always stores an ArrayList of
                    // GroupList in values.
                    mFilteredList = (ArrayList<GroupList>) filterResults.values;
                    notifyDataSetChanged();

                }
            };
        }

        /**
         * The index refers to the filtered list. While a query is active, index 0 is the first
         * match, not the first group.
         */
        public GroupList getItem(int i) {

            return mFilteredList.get(i);
        }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardViewId;
        private TextView groupName;
        private ImageView imageICON;

        public ViewHolder(View view) {
            super(view);

            cardViewId = (CardView) view.findViewById(R.id.cardViewId);
            groupName = (TextView) view.findViewById(R.id.groupName);
            imageICON = (ImageView) view.findViewById(R.id.imageICON);
        }
    }
}
