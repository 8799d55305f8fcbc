/*
 * Lists strings in a RecyclerView, one per row, each shown with an icon chosen by its position.
 * The list is held by reference and never filtered.
 */
package com.zenlelor.trx.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelor.trx.R;

import java.util.ArrayList;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.ViewHolder> {

        private ArrayList<String> mFilteredList;

        public LanguageListAdapter(ArrayList<String> arrayList) {

            mFilteredList = arrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.settings_language_details, viewGroup, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            // Calling toString on a String returns the same text. A null entry throws here.
            viewHolder.langName.setText(mFilteredList.get(i).toString());

            // The icon depends on position, not content: index 0 gets id_card, 1 gets users, and
            // any later row the default icon.
            switch (i) {

                case 0:
                    viewHolder.langICON.setImageResource(R.drawable.id_card);
                    break;
                case 1:
                    viewHolder.langICON.setImageResource(R.drawable.users);
                    break;
                default:
                    // The default is set explicitly because holders are recycled. Without it, a
                    // holder reused from index 0 would keep id_card.
                    viewHolder.langICON.setImageResource(R.drawable.default_icon);
                    break;
            }
        }

        @Override
        public int getItemCount() {

            return mFilteredList.size();
        }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView langName;
        private ImageView langICON;

        public ViewHolder(View view) {
            super(view);

            // Both views are looked up once per inflated row and reused on every bind.
            langName = (TextView) view.findViewById(R.id.langName);
            langICON = (ImageView) view.findViewById(R.id.langICON);
        }
    }
}
