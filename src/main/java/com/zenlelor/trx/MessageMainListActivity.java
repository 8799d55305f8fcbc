/*
 * Lists the conversations the current user can open and starts MessageListActivity for the chosen
 * one, with the message input and send button hidden. onCreate binds the views, stores the current
 * user's id in userList and sets up a reversed list, then onRefresh posts to api/user/admins for
 * non-admins or to api/message/retrieveUsers for admins. Both callbacks store rows, status and
 * message and go through validateCall, which builds an adapter from the rows or shows the error,
 * clears the status and ends the refresh. A click on an entry passes its sender id to
 * MessageListActivity in the "users" extra.
 */
package com.zenlelor.trx;

import android.content.Intent;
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

public class MessageMainListActivity extends BaseActivity implements MessageListAdapter.ListItemClickListener {
    @InjectView(R.id.input_message_text)
    TextView _messageText;
    @InjectView(R.id.send_message)
    Button _sendMessage;

    private RecyclerView messagesRecyclerView;
    private MessageListAdapter messagesAdapter;
    private String[][] messagesList;
    private String messagesListMessage;
    private String messagesListStatus;
    private String submitMessage;
    private String submitStatus;
    private ArrayList<MessageDetails> messagesListArray = null;
    private LinearLayoutManager layoutManager;
    /**
     * Created at declaration and never reassigned, so the null check in onRefresh always passes;
     * its id is rewritten by onRefresh, onSuccess and item clicks, and the same object serves as
     * request user and intent extra.
     */
    private User userList = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_overview);
        ButterKnife.inject(this);
        prepareToolbar(R.string.toolbarSelectUser);
        appBarLayout =  (AppBarLayout) findViewById(R.id.app_bar);
        prepareRefreshLayout();
        prepareInputs();
        userMessagesList();
    }

    private void prepareInputs(){
        // Starts as the current user; onRefresh sets it again before each load.
        userList.setUnique_id(_uniqueId);
        // INVISIBLE hides the views but keeps their space in the shared layout.
        _messageText.setVisibility(View.INVISIBLE);
        _sendMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Used only for non-admins: posts just the current user's id to api/user/admins, and the reply
     * goes through the same validateCall path, so its rows land in messagesList too.
     */
    private void retrieveAdmins(){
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
        serverRequest.setUser(user);
        Call<ServerResponse> response = request.operation(serverRequest, "api/user/admins");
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
                // Keeps the exception text for onResultFailed; the status is not "success", so the
                // failure branch runs.
                setMessagesListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    private void userMessagesList() {
        layoutManager = new LinearLayoutManager(this);
        // Reversed layout shows item 0 at the bottom.
        layoutManager.setReverseLayout(true);
        messagesRecyclerView = (RecyclerView) findViewById(R.id.message_list);
        messagesRecyclerView.setLayoutManager(layoutManager);
        messagesRecyclerView.setHasFixedSize(true);
        messagesRecyclerView.setItemAnimator(null);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resets userList to the current user first, undoing any id left by onSuccess or a click.
        super.onRefresh();
        if (userList != null) {
            userList.setUnique_id(_uniqueId);
            // isAdmin, from the base class, picks the endpoint.
            if (!isAdmin()) {
                retrieveAdmins();
            }
            else {
                populateUserMessagesList();
            }
        }
    }

    /**
     * Sends userList, just set to the current user by onRefresh, as the request user.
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
        serverRequest.setUser(userList);
        Call<ServerResponse> response = request.operation(serverRequest, "api/message/retrieveUsers");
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
                setMessagesListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    /**
     * Only an exact "success" status reaches onSuccess; anything else, including a missing body,
     * goes to onResultFailed, and resetData always runs afterwards.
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
        // Null when onSuccess received no rows.
        MessageListAdapter adapter = (MessageListAdapter) messagesRecyclerView.getAdapter();
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
            messagesRecyclerView.setAdapter(adapter);
        }
        messagesRecyclerView.refreshDrawableState();
        messagesRecyclerView.setNestedScrollingEnabled(false);
        // Cleared so the next load starts from a non-success status.
        setMessagesListStatus("");
        setMessagesListMessage("");
        onRefreshDone();
    }

    /**
     * Detaches the old adapter and rebuilds the list. Rows longer than two entries are read as
     * full messages and need eight (id, text, time, receiver, sender, receiver name, sender name,
     * status); shorter rows need two, read as sender id and sender name with all other fields
     * empty. Example: {"u7","Name"} gives sender "u7" and sender name "Name". With no rows the
     * adapter stays null and the list is empty.
     */
    private void onSuccess(){
        messagesListArray = new ArrayList<>();
        messagesAdapter = null;
        messagesRecyclerView.setAdapter(messagesAdapter);
        if(messagesList != null && messagesList.length > 0){
            for (String[] messageItem : messagesList) {
                MessageDetails messageDetails = new MessageDetails();
                if (messageItem.length > 2) {
                    messageDetails.setMessageID(messageItem[0]);
                    messageDetails.setMessageText(messageItem[1]);
                    messageDetails.setMessageTime(messageItem[2]);
                    messageDetails.setMessageReceiver(messageItem[3]);
                    messageDetails.setMessageSender(messageItem[4]);
                    messageDetails.setMessageReceiverName(messageItem[5]);
                    messageDetails.setMessageSenderName(messageItem[6]);
                    messageDetails.setMessageStatus(messageItem[7]);
                }
                else {
                    messageDetails.setMessageID("");
                    messageDetails.setMessageText("");
                    messageDetails.setMessageTime("");
                    messageDetails.setMessageReceiver("");
                    messageDetails.setMessageSender(messageItem[0]);
                    messageDetails.setMessageReceiverName("");
                    messageDetails.setMessageSenderName(messageItem[1]);
                    messageDetails.setMessageStatus("");
                }
                // For non-admins each row overwrites userList's id, so after the loop it holds the
                // last row's sender.
                if (!isAdmin()) {
                    userList.setUnique_id(messageDetails.getMessageSender());
                }
                messagesListArray.add(messageDetails);
            }
            // The adapter gets isAdmin() as its last argument, where the thread screen passes
            // false.
            messagesAdapter = new MessageListAdapter(this, messagesListArray, this, isAdmin());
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
        messagesAdapter = new MessageListAdapter(this, messagesListArray, this, isAdmin());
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
        // The close item and the up arrow both finish this screen.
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

    @Override
    public void onListItemClick(int clickedItemIndex, int id) {
        MessageDetails messageDetails = messagesAdapter.getItem(clickedItemIndex);
        if((messageDetails != null)) {
            switch (id) {
                case R.id.message_profile:
                case R.id.message_user:
                case R.id.linearLayout:
                    userList.setUnique_id(messageDetails.getMessageSender());
                    Intent userMessagesDetailsIntent = new Intent(this, MessageListActivity.class);
                    userMessagesDetailsIntent.putExtra("users", userList);
                    startActivityForResult(userMessagesDetailsIntent, 1);
                    break;
            }
        }
    }

}
