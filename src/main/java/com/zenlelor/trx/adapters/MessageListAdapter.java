/*
 * Shows a chat conversation in a RecyclerView, with one row layout for messages the current user
 * sent and another for everyone else's. The constructor reads the current user's id from default
 * shared preferences and, when isAdmin is set, filters the list. getItemViewType compares each
 * message's sender with that id, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder passes the message to that holder's bind. Received rows also load the other
 * party's photo with Picasso and report taps to the ListItemClickListener.
 */
package com.zenlelor.trx.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenlelor.trx.R;
import com.zenlelor.trx.lists.MessageDetails;
import com.zenlelor.trx.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageListAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch on
     * these same two values.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    /**
     * Rows in display order: a new filtered list for an admin, otherwise the caller's list itself.
     */
    private ArrayList<MessageDetails> mMessageList;
    /**
     * Current user's id from shared preferences, or empty when none is stored; it decides sent
     * versus received for every row.
     */
    private String _uniqueId = "";
    /**
     * Id whose photo a received row loads; each ReceivedMessageHolder.bind overwrites it just
     * before building the photo URL, so it holds the value from the most recently bound row.
     */
    private String _uniqueProfile = "";
    private int dpV = 0;
    private Context mContext;

    // Define the listener interface
    public interface ListItemClickListener {
        /**
         * Called with the adapter position of the tapped received row and the id of the view that
         * was tapped (row, photo, name or bubble), so the listener can tell them apart.
         */
        void onListItemClick(int clickedItemIndex, int viewId);
    }
    // Listener
    private final ListItemClickListener mOnClickListener;

    private SharedPreferences sharedPreferences;

    // Constructor of the class
    public MessageListAdapter(Context context, ArrayList<MessageDetails> messageDetails, ListItemClickListener listener, boolean isAdmin) {
        mContext = context;

        float d = mContext.getResources().getDisplayMetrics().density;
        // The cast truncates: density 2.0 gives 16 px, 1.5 gives 12 px and 0.75 gives 6 px.
        dpV = (int) (8 * d); // 8 dp to pixels

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing key yields an empty id, which then matches only messages whose sender is also
        // empty.
        _uniqueId = sharedPreferences.getString("unique_id","");
        _uniqueProfile = _uniqueId;
        // Admins only see messages sent by other users
        if(true == isAdmin) {
            // A new list is built so the caller's list stays as it was; since every kept message
            // has a sender other than the current user, all admin rows bind as received.
            ArrayList<MessageDetails> finalList = new ArrayList<>();
            for (MessageDetails message : messageDetails) {
                if(!message.getMessageSender().equals(_uniqueId)) {
                    finalList.add(message);
                                                              }
                                                          }
            mMessageList =  finalList;
        }else{
            mMessageList = messageDetails;
        }
        mOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        MessageDetails message = mMessageList.get(position);

        // The sender must be non-null, or equals throws a NullPointerException; the same holds in
        // the constructor's admin loop.
        if (message.getMessageSender().equals(_uniqueId)) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Stays null only for a type other than the two constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder returnView = null;
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent, parent, false);
            returnView = new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_received, parent, false);
            returnView = new ReceivedMessageHolder(view);
        }

        return returnView;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageDetails message = mMessageList.get(position);

        // Uses the holder's own type, fixed when onCreateViewHolder built it from getItemViewType,
        // so each cast matches the holder class.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
        }
    }

    /**
     * The position indexes the shown list, which for an admin is the filtered one, so positions
     * from the click listener map straight to it.
     */
    public MessageDetails getItem(int position) { return mMessageList.get(position);}

    /**
     * Row for messages the current user sent: a text bubble and a time, with no name, photo or
     * click handling.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {

        TextView messageText;
        TextView timeText;
        LinearLayout linearLayout;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.message_text);
            timeText = (TextView) itemView.findViewById(R.id.message_time);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }

        void bind(MessageDetails message) {
            // Reset visibility, as recycled views may have hidden parts
            messageText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);

            // resource for background
            linearLayout.setBackgroundResource(R.drawable.rounded_rectangle_receiver);
            // Background and padding are set on every bind because the empty-text branch below
            // removes them from a view that may be recycled.
            linearLayout.setPadding(dpV, dpV, dpV, dpV);

            // Text
            String msgText = message.getMessageText();
            if (!Constants.isStringEmpty(msgText)) {
                messageText.setText(msgText);
            }
            else {
                // With no text the bubble loses its background and padding and turns INVISIBLE, so
                // it still takes up its layout space; the reset at the top undoes this on the next
                // bind.
                messageText.setVisibility(View.INVISIBLE);
                linearLayout.setBackgroundResource(0);
                linearLayout.setPadding(0, 0, 0, 0);
                linearLayout.setVisibility(View.INVISIBLE);
            }

            // time
            String msgTime = message.getMessageTime();
            if (!Constants.isStringEmpty(msgTime)) {
                // Formatted time
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date date = df.parse(msgTime);
                    String currentDate = df.format(date);
                    timeText.setText(currentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // shown as it came, in place of a recycled row's time
                    timeText.setText(msgTime);
                }
            }
            else {
                timeText.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Row for messages from other users: bubble, time, the other party's name and photo; taps on
     * the row and on each of its parts all go to onClick.
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        TextView messageText;
        TextView nameText;
        TextView timeText;
        ImageView profileImage;
        LinearLayout linearLayout;
        /**
         * Name size in pixels as inflated, kept so bind can restore it after the empty-text branch
         * enlarges it.
         */
        float nameTextSize;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.message_text);
            timeText = (TextView) itemView.findViewById(R.id.message_time);
            nameText = (TextView) itemView.findViewById(R.id.message_user);
            nameTextSize = nameText.getTextSize();
            profileImage = (ImageView) itemView.findViewById(R.id.message_profile);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);

            // Attach on Click Listener
            itemView.setOnClickListener(this);
            profileImage.setOnClickListener(this);
            nameText.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the row is no longer
            // bound to a position; that value is passed on unchanged.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition, view.getId());
        }

        /**
         * Binds a received row and loads the counterpart's profile picture.
         */
        void bind(MessageDetails message) {
            // Reset visibility and the name's size, as recycled views may have hidden parts
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
            messageText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);

            // resource for background
            linearLayout.setBackgroundResource(R.drawable.rounded_rectangle_sender);
            linearLayout.setPadding(dpV, dpV, dpV, dpV);

            // Text
            String msgText = message.getMessageText();
            if (!Constants.isStringEmpty(msgText)) {
                messageText.setText(msgText);
            }
            else {
                // The next bind sets this 18 sp size back.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                messageText.setVisibility(View.INVISIBLE);
                linearLayout.setBackgroundResource(0);
                linearLayout.setPadding(0, 0, 0, 0);
                linearLayout.setVisibility(View.INVISIBLE);
            }

            // time
            String msgTime = message.getMessageTime();
            if (!Constants.isStringEmpty(msgTime)) {
                // Formatted time
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date date = df.parse(msgTime);
                    String currentDate = df.format(date);
                    timeText.setText(currentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // shown as it came, in place of a recycled row's time
                    timeText.setText(msgTime);
                }
            }
            else {
                timeText.setVisibility(View.INVISIBLE);
            }

            // Name
            if (message.getMessageSender().equals(_uniqueId)) {
                _uniqueProfile = message.getMessageReceiver();
                nameText.setText(message.getMessageReceiverName());
            }
            else {
                _uniqueProfile = message.getMessageSender();
                nameText.setText(message.getMessageSenderName());
            }

            // Profile Image
            Picasso.with(mContext).load(Constants.SERVER_URL + "conanco/uploads/"+_uniqueProfile+".jpg").into(profileImage, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError() {
                    profileImage.setImageResource(R.mipmap.ic_cycle_launcher);
                }
            });

        }
    }

}
