/*
 * Binds ClassList items to RecyclerView cards. Each card shows the class name and an image that
 * Picasso loads from the server's media/images folder, and is styled bright or dim by the class
 * status. The adapter keeps the caller's list itself, so the caller must notify it after changing
 * that list.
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
import com.zenlelor.trx.lists.ClassList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

public class AdminClassListAdapter extends RecyclerView.Adapter<AdminClassListAdapter.ViewHolder> {

    private ArrayList<ClassList> mFilteredList;

    public AdminClassListAdapter(ArrayList<ClassList> arrayList) {
        mFilteredList = arrayList;
    }

    @Override
    public AdminClassListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.admin_classes_scrolling, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdminClassListAdapter.ViewHolder viewHolder, int i) {

        final Context inflaterContext = viewHolder.itemView.getContext();
        viewHolder.className.setText(mFilteredList.get(i).getClassName());
        // The URL is SERVER_URL, then "media/images/", then the stored file name; for example,
        // "yoga.png" gives SERVER_URL + "media/images/yoga.png".
        Picasso.with(inflaterContext).load(Constants.SERVER_URL + "media/images/" + mFilteredList.get(i).getClassIMG())
                .into(viewHolder.classIMG);

        // A positive status marks an active class; inactive ones are dimmed
        String classStatus = mFilteredList.get(i).getClassStatus();
        // Status must be an integer string: "1" gives the bright style, while "0" or "-3" give the
        // dim one; null or text such as "yes" makes parseInt throw NumberFormatException.
        Integer status = Integer.parseInt(classStatus);
        if (status > 0) {
            // Both branches set text colour, background and alpha because recycled holders keep
            // the last row's style; image alpha runs from 0 to 255, so 220 is nearly opaque and 50
            // mostly transparent.
            viewHolder.className.setTextColor(Color.WHITE);
            viewHolder.classIMG.setBackgroundColor(Color.WHITE);
            viewHolder.classIMG.setImageAlpha(220);
        } else {
            viewHolder.className.setTextColor(Color.DKGRAY);
            viewHolder.classIMG.setBackgroundColor(Color.BLACK);
            viewHolder.classIMG.setImageAlpha(50);
        }

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView className;
        private ImageView classIMG;

        public ViewHolder(View view) {
            super(view);
            className = (TextView) view.findViewById(R.id.className);
            classIMG = (ImageView) view.findViewById(R.id.classIMG);
        }
    }

    /**
     * Looks up a drawable by name in this app's package; getIdentifier returns 0 when no such
     * drawable exists.
     */
    private int getClassListImage(AdminClassListAdapter.ViewHolder viewHolder, String imageName) {
        Context inflaterContext = viewHolder.itemView.getContext();
        return inflaterContext.getResources().getIdentifier(imageName, "drawable", inflaterContext.getPackageName());
    }
}
