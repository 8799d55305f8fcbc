/*
 * Shows the message thread with one other user, read from the "users" intent extra, and lets the
 * current user send that user a message. onCreate binds the views, reads the extra and sets up a
 * reversed list, then onRefresh posts to api/message/retrieve with the current user's id and the
 * other user's id as sender. The callback stores the rows, status and message in fields;
 * validateCall then builds an adapter from the rows or shows the error, clears the status and ends
 * the refresh. Sending posts to api/message/send, then clears the input, re-enables the button and
 * reloads only on a "success" result.
 */
package com.zenlelor.trx;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.MessageListAdapter;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.MessageDetails;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessageListActivity extends BaseActivity implements MessageListAdapter.ListItemClickListener {
    /**
     * Filled by ButterKnife.inject in onCreate through the matching view injector, which fails if
     * either id is missing from the layout.
     */
    @InjectView(R.id.input_message_text)
    TextView _messageText;
    @InjectView(R.id.send_message)
    Button _sendMessage;

    private RecyclerView messagesRecyclerView;
    private MessageListAdapter messagesAdapter;
    /**
     * Rows from the last retrieve response; onSuccess reads each row by position, indexes 0 to 7.
     */
    private String[][] messagesList;
    /**
     * Written by the retrieve callback and cleared to empty by resetData once handled.
     */
    private String messagesListMessage;
    private String messagesListStatus;
    /**
     * submitStatus changes only when a send response carries a body, so otherwise it keeps its
     * earlier value.
     */
    private String submitMessage;
    private String submitStatus;
    private ArrayList<MessageDetails> messagesListArray = null;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null when the intent has no extras, and then onRefresh loads nothing.
     */
    private User userList;
    private Bundle bundleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_overview);
        // Must run before prepareInputs, which sets listeners on the injected views.
        ButterKnife.inject(this);
        prepareToolbar(R.string.toolbarMessages);
        appBarLayout =  (AppBarLayout) findViewById(R.id.app_bar);
        prepareRefreshLayout();
        prepareInputs();
        // Runs after prepareInputs because its onRefresh call needs userList.
        userMessagesList();
    }

    private void prepareInputs(){
        // getExtras returns null when the intent carries no extras.
        bundleData = getIntent().getExtras();
        if (bundleData != null)
            userList = (User)bundleData.getSerializable("users");

        _messageText.setVisibility(View.VISIBLE);
        _sendMessage.setVisibility(View.VISIBLE);

        _messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus, including through the clearFocus calls in validate and
                // validateMessageCall, hides the keyboard.
                if(!hasFocus) hideSoftKeyboard(v);
            }
        });

        _sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                sendMessage();
            }
        });
    }

    /**
     * Returns early on empty text; otherwise the button is disabled so a second tap cannot send
     * while the request is pending, and validateMessageCall re-enables it on both response and
     * failure.
     */
    protected void sendMessage() {
        if (!validate()) {
            return;
        }
        _sendMessage.setEnabled(false);
        submitMessage();
    }

    /**
     * Posts the current user's id with a MessageDetails holding the text, status "1", push and
     * email status "0", and a one-entry recipient list containing userList.
     */
    private void submitMessage(){
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        ServerRequest serverRequest = new ServerRequest();
        User user = new User();
        user.setUnique_id(_uniqueId);
        ArrayList<User> selectedUser = new ArrayList<>();
        selectedUser.add(userList);
        MessageDetails messageDetails = new MessageDetails();
        messageDetails.setMessageText(_messageText.getText().toString());
        messageDetails.setMessageStatus("1");
        messageDetails.setPushMessageStatus("0");
        messageDetails.setEmailStatus("0");
        messageDetails.setUserList(selectedUser);
        serverRequest.setUser(user);
        serverRequest.setMessageDetails(messageDetails);
        Call<ServerResponse> response = request.operation(serverRequest, "api/message/send");
        // Retrofit runs the call in the background and delivers these callbacks on the Android
        // main thread.
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // Retrofit gives a null body for unsuccessful HTTP codes, so then no submit field
                // changes.
                if (resp != null) {
                    setSubmitStatus(resp.getResult());
                    setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                }
                validateMessageCall();
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateMessageCall();
            }
        });
    }

    /**
     * Clears the text, error and focus and re-enables sending; the thread reloads only when the
     * stored submit status equals "success" exactly.
     */
    private void validateMessageCall(){
        setSubmitMessage("");
        _messageText.setError(null);
        _messageText.clearFocus();
        _messageText.setText("");
        _sendMessage.setEnabled(true);
        if ("success".equals(getSubmitStatus())) {
            onRefresh();
        }
    }

    /**
     * Clears any error and focus first, then returns false when Constants.isStringEmpty reports
     * the text empty.
     */
    protected boolean validate() {
        String messageText = _messageText.getText().toString();
        _messageText.setError(null);
        _messageText.clearFocus();
        return (!Constants.isStringEmpty(messageText));
    }

    private void userMessagesList() {
        layoutManager = new LinearLayoutManager(this);
        // Reversed layout puts item 0 at the bottom with later items stacked above it.
        layoutManager.setReverseLayout(true);
        messagesRecyclerView = (RecyclerView) findViewById(R.id.message_list);
        messagesRecyclerView.setLayoutManager(layoutManager);
        messagesRecyclerView.setHasFixedSize(true);
        // Without an item animator, the adapter swaps in onSuccess and resetData redraw with no
        // change animations.
        messagesRecyclerView.setItemAnimator(null);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (userList != null) {
            populateUserMessagesList();
        }
    }

    /**
     * The request user is the current user and the details carry only the partner's id as
     * messageSender, so the query names both sides of the thread.
     */
    private void populateUserMessagesList(){
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        ServerRequest serverRequest = new ServerRequest();
        User user = new User();
        user.setUnique_id(_uniqueId);
        MessageDetails messageDetails = new MessageDetails();
        messageDetails.setMessageSender(userList.getUnique_id());
        serverRequest.setUser(user);
        serverRequest.setMessageDetails(messageDetails);
        Call<ServerResponse> response = request.operation(serverRequest, "api/message/retrieve");
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    setMessagesList(resp.getMessagesList());
                    setMessagesListStatus(resp.getResult());
                    setMessagesListMessage(resp.getMessage());
                }
                validateCall();
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Keeps the exception text for onResultFailed; the status is not "success" here,
                // so validateCall takes the failure branch.
                setMessagesListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    @Override
    public void onListItemClick(int clickedItemIndex, int id) {}

    /**
     * Chooses only by an exact "success" status, then always runs resetData, so status and message
     * never carry over to the next load.
     */
    private void validateCall(){
        if ("success".equals(getMessagesListStatus())) {
            onSuccess();
        } else {
            onResultFailed();
        }
        resetData();
    }

    private void resetData(){
        // The adapter just installed by onSuccess or resetListAdapter; null when onSuccess
        // received no rows.
        MessageListAdapter adapter = (MessageListAdapter) messagesRecyclerView.getAdapter();
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
            messagesRecyclerView.setAdapter(adapter);
        }
        messagesRecyclerView.refreshDrawableState();
        messagesRecyclerView.setNestedScrollingEnabled(false);
        setMessagesListStatus("");
        setMessagesListMessage("");
        // Reports the end of the refresh to the base class in both branches.
        onRefreshDone();
    }

    /**
     * Detaches the current adapter, then rebuilds the list. Each row must have at least eight
     * entries in the order id, text, time, receiver, sender, receiver name, sender name, status,
     * or indexing throws. With a null or empty row set the adapter stays null and the list shows
     * nothing.
     */
    private void onSuccess(){
        messagesListArray = new ArrayList<>();
        messagesAdapter = null;
        messagesRecyclerView.setAdapter(messagesAdapter);
        if(messagesList != null && messagesList.length > 0){
            for (String[] messageItem : messagesList) {
                MessageDetails messageDetails = new MessageDetails();
                messageDetails.setMessageID(messageItem[0]);
                messageDetails.setMessageText(messageItem[1]);
                messageDetails.setMessageTime(messageItem[2]);
                messageDetails.setMessageReceiver(messageItem[3]);
                messageDetails.setMessageSender(messageItem[4]);
                messageDetails.setMessageReceiverName(messageItem[5]);
                messageDetails.setMessageSenderName(messageItem[6]);
                messageDetails.setMessageStatus(messageItem[7]);
                messagesListArray.add(messageDetails);
            }
            messagesAdapter = new MessageListAdapter(this, messagesListArray, this, false);
        }
        messagesRecyclerView.setAdapter(messagesAdapter);
    }

    @Override
    public void onResultFailed() {
        resetListAdapter();
        setErrMsg(getMessagesListMessage());
        super.onResultFailed();
    }

    private void resetListAdapter(){
        messagesListArray = new ArrayList<>();
        messagesAdapter = new MessageListAdapter(this, messagesListArray, this, false);
        messagesAdapter.notifyDataSetChanged();
        messagesRecyclerView.setAdapter(messagesAdapter);
    }

    public String getMessagesListStatus() {
        return messagesListStatus;
    }

    public void setMessagesListStatus(String messagesListStatus) {
        this.messagesListStatus = messagesListStatus;
    }

    public String getMessagesListMessage() {
        return messagesListMessage;
    }

    public void setMessagesListMessage(String messagesListMessage) {
        this.messagesListMessage = messagesListMessage;
    }

    public void setMessagesList(String[][] messagesList) {
        this.messagesList = messagesList;
    }

    @Override
    protected void prepareToolbar(int title){
        super.prepareToolbar(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The close item and the up arrow both finish the activity and consume the event.
        if (id == R.id.closeMenu || id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public String getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(String submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getSubmitMessage() {
        return submitMessage;
    }

    public void setSubmitMessage(String submitMessage) {
        this.submitMessage = submitMessage;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }
}
