/*
 * Shows a list of server image file names as pictures. Each row loads SERVER_URL + "media/images/"
 * + name with Picasso and tags its ImageView with that name. The list passed in is kept as given,
 * so the caller must notify the adapter after changing it.
 */
package com.zenlelor.trx.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenlelor.trx.R;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

public class AdminImagesListAdapter extends RecyclerView.Adapter<AdminImagesListAdapter.ViewHolder> {

    private ArrayList<String> mFilteredList;

    public AdminImagesListAdapter(ArrayList<String> arrayList) {
        mFilteredList = arrayList;
    }

    @Override
    public AdminImagesListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_list, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdminImagesListAdapter.ViewHolder viewHolder, int i) {

        final Context inflaterContext = viewHolder.itemView.getContext();
        // For a name such as "a.png", the request goes to SERVER_URL + "media/images/a.png".
        Picasso.with(inflaterContext).load(Constants.SERVER_URL + "media/images/" + mFilteredList.get(i).toString())
                .into(viewHolder.imageSource);

        // The image file name is kept as tag for later lookup
        viewHolder.imageSource.setTag(mFilteredList.get(i).toString());

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Holds the single ImageView, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageSource;
        public ViewHolder(View view) {
            super(view);
            imageSource = (ImageView) view.findViewById(R.id.image_source);
        }
    }

    /**
     * Resolves a drawable resource by name within this app's package; it returns 0 when none
     * matches.
     */
    private int getStringImage(AdminImagesListAdapter.ViewHolder viewHolder, String imageName) {
        Context inflaterContext = viewHolder.itemView.getContext();
        return inflaterContext.getResources().getIdentifier(imageName, "drawable", inflaterContext.getPackageName());
    }
}
