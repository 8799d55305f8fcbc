/*
 * Admin screen that lists places, each with coordinates and a status, and opens a detail screen
 * for one. onCreate prepares the toolbar and refresh layout, then placeListEvents wires taps and
 * calls onRefresh, which sends a "placeList" request. The reply's table, result and message go
 * into fields that validateCall reads to either build rows or show an error. resetData then clears
 * the status and message and ends the refresh. A successful save from the detail screen triggers
 * another load.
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

import butterknife.ButterKnife;

import com.zenlelor.trx.adapters.PlaceListAdapter;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.PlaceList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManagePlaces extends BaseActivity {

    private PlaceListAdapter placeAdapter;
    private RecyclerView placeRecyclerView ;
    /**
     * Rows shown by the adapter and indexed by tap position; null until the first successful load.
     */
    private ArrayList<PlaceList> placeListArray=null;
    /**
     * Raw server rows: id, name, latitude, longitude and status at indexes 0 to 4, all as strings.
     */
    private String[][] placeList;
    /**
     * Set from the reply's result; only "success" builds rows, and it is emptied again after every
     * reply.
     */
    private String placeListStatus;
    private String placeListMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() is not followed by a return, so setup and the first request continue for
        // non-admins.
        if(!isAdmin())
            finish();

        setContentView(R.layout.manage_places);

        ButterKnife.inject(this);
        prepareToolbar(R.string.toolbarPlaces);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareRefreshLayout();
        placeListEvents();
    }

    private void placeListEvents() {
        placeRecyclerView= (RecyclerView) findViewById(R.id.placesListView);
        placeRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        placeRecyclerView.setLayoutManager(layoutManager);

        // A tap opens PlacesListDetails with the place at that index under the "places" key and
        // request code 1.
        placeRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), placeRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        PlaceList placeList =placeListArray.get(position);
                        if(placeList!=null){
                            Intent appInfo = new Intent(ManagePlaces.this, PlacesListDetails.class);
                            appInfo.putExtra("places", placeList);
                            startActivityForResult(appInfo,1);
                        }
                    }

                    @Override public void onLongItemClick(View view, int position) {

                    }
                }));

        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Asynchronous: the list changes only when the Retrofit callback later runs validateCall.
        populatePlacesList();
    }

    /**
     * Follows every reply: redraws whatever adapter is attached, clears status and message, and
     * calls onRefreshDone so the refresh indicator stops.
     */
    private void resetData() {

        PlaceListAdapter adapter=(PlaceListAdapter) placeRecyclerView.getAdapter();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
            placeRecyclerView.setAdapter(adapter);
        }
        placeRecyclerView.refreshDrawableState();
        placeRecyclerView.setNestedScrollingEnabled(false);

        setPlaceListStatus("");
        setPlaceListMessage("");

        onRefreshDone();
    }


    /**
     * Builds one PlaceList per server row, with no placeholder entry, so 5 rows give 5 entries.
     * placeListStaticArray ends up as the same list object as placeListArray, because the new list
     * created just before is replaced at once. An empty or null table leaves the adapter null and
     * the list blank.
     */
    private void onSuccess() {

        placeListArray = new ArrayList<>();
        placeAdapter=null;
        placeRecyclerView.setAdapter(placeAdapter);

        if(placeList!=null && placeList.length>0){

            for (String[] strings : placeList) {
                PlaceList place = new PlaceList();

                place.setPlaceID(strings[0]);
                place.setPlaceName(strings[1]);
                place.setPlaceLatitude(strings[2]);
                place.setPlaceLongitude(strings[3]);
                place.setPlaceStatus(strings[4]);
                placeListArray.add(place);
            }
            placeListStaticArray=new ArrayList<>();
            placeListStaticArray=placeListArray;
            placeAdapter = new PlaceListAdapter(placeListArray);
        }
        placeRecyclerView.setAdapter(placeAdapter);
    }

    @Override
    public void onResultFailed() {
        setErrMsg(getPlaceListMessage());
        super.onResultFailed();
    }

    private void populatePlacesList() {
        // Uses a default Gson converter, without the lenient parsing the group and membership
        // requests use.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        request.setOperation("placeList");
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();
                // A missing body leaves status non-"success", so validateCall reports failure with
                // whatever message is stored.
                if (resp != null) {
                    setPlaceList(resp.getPlaceList());
                    setPlaceListStatus(resp.getResult());
                    setPlaceListMessage(resp.getMessage());
                }

                validateCall();
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // The failure's message is what onResultFailed will display.
                setPlaceListMessage(t.getMessage());
                Log.d(Constants.TAG,"failure");
                call.cancel();
                validateCall();
            }
        });

    }


    private void validateCall() {

        // Constant-first comparison keeps a null status from throwing and routes it to the failure
        // branch.
        if ("success".equals(getPlaceListStatus()))
            onSuccess();
        else
            onResultFailed();

        // Placed after both branches so the refresh always ends and the status fields are reset.
        resetData();
    }


    @Override
    protected void prepareToolbar(int title) {
        super.prepareToolbar(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_admin, menu);
        MenuItem searchAction = menu.findItem(R.id.action_search);
        searchAction.setVisible(false);
        MenuItem historyAction = menu.findItem(R.id.action_history);
        historyAction.setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();


        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_add) {
            // No "places" extra is passed, which opens the detail screen for a new place under
            // request code 1.
            Intent placeListDetailsIntent = new Intent(this, PlacesListDetails.class);
            startActivityForResult(placeListDetailsIntent,1);

        } else {
            result =super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    public String getPlaceListStatus() {
        return placeListStatus;
    }

    public void setPlaceListStatus(String placeListStatus) {
        this.placeListStatus = placeListStatus;
    }

    public String getPlaceListMessage() {
        return placeListMessage;
    }

    public void setPlaceListMessage(String placeListMessage) {
        this.placeListMessage = placeListMessage;
    }

    public void setPlaceList(String[][] placeList) {
        this.placeList = placeList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is same as what is passed, here it is 1
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Reloads only when the detail screen's action_save extra is exactly "success".
            String saveStatus = data.getStringExtra(getString(R.string.action_save));
            if("success".equals(saveStatus))
                onRefresh();
        }

    }
}
