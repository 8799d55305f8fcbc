/*
 * Lets the user pick one image name from a list and hands that name back to the calling activity.
 * On creation it wires the recycler view and then loads names. The first time, the names come from
 * a Retrofit "load_images" request. After that they come from the inherited imageListArray, which
 * the first successful response filled. Both paths end in a delayed post that builds a fresh
 * adapter and stops the refresh indicator. A tap finishes the activity with the chosen name in the
 * "classIMG" extra, and a pull to refresh re-enters the same load path.
 */
package com.zenlelor.trx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.zenlelor.trx.adapters.AdminImagesListAdapter;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ImagesListActivity extends BaseActivity {

    private RecyclerView imageRecyclerView;
    private AdminImagesListAdapter imageAdapter;

    /**
     * Raw names from the last server response; it stays null until a response body carries a list,
     * and validateCall tests exactly that.
     */
    private String [] imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_scrolling);
        ButterKnife.inject(this);
        prepareToolbar(R.string.toolbarSelectImage);
        appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
        prepareRefreshLayout();
        imageListEvents();
        // Runs after imageListEvents because both load paths end in fillImagesData, which sets an
        // adapter on imageRecyclerView.
        loadImagesFromServer();
    }

    /**
     * Chooses between network and cache by whether the inherited imageListArray is set, so once
     * one load succeeds, later refreshes only rebuild the adapter from that list and never ask the
     * server again.
     */
    private void loadImagesFromServer() {
        if (imageListArray == null) {
            loadImagesProcess();
        }
        else {
            loadImages();
        }
    }

    private void loadImagesProcess() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        request.setOperation("load_images");
        // The request body carries only the operation name; the image list is read from the
        // ServerResponse in the callback.
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                final ServerResponse resp = response.body();
                if (resp != null) {
                    // A response with no body leaves imageList as it was, so validateCall then
                    // decides on any earlier value.
                    setImageList(resp.getImageList());
                }
                validateCall();
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                // Both callbacks funnel into validateCall, so the refresh indicator is stopped
                // whether the call succeeds or fails.
                validateCall();
            }
        });
    }

    private void validateCall() {
        // without a loaded list, leave imageListArray unset so a refresh retries the request
        if (imageList != null) {
            // Arrays.asList is only a fixed-size view of the array, so it is copied into an
            // ArrayList of its own; a reply of three names becomes a three-element list that both
            // the adapter and the click handler index by position.
            imageListArray = new ArrayList<>(Arrays.asList(imageList));
            loadImages();
        }
        else {
            onRefreshDone();
        }
    }

    private void loadImages() {
        // The Handler is tied to the looper of the thread that calls loadImages, and the Runnable
        // touches the views only after Constants.THREAD_DELAY milliseconds.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillImagesData();
                onRefreshDone();
            }
        }, Constants.THREAD_DELAY);
    }

    private void fillImagesData() {
        // A new adapter is built over the whole list on every load rather than the old one being
        // updated.
        imageAdapter = new AdminImagesListAdapter(imageListArray);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    private void getImagesIdentifiers() {
        String imageStr;
        int res;
        int i = 1;
        while (true) {
            imageStr = getString(R.string.IMG_PREFIX_) + i;
            res = getResources().getIdentifier(imageStr, "drawable", getPackageName());
            if (res != 0){
                imageListArray.add(imageStr);
            }
            else {
                break;
            }
            i++;
        }
    }

    private void imageListEvents() {
        imageRecyclerView = (RecyclerView) findViewById(R.id.imageListView);
        imageRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        imageRecyclerView.setLayoutManager(layoutManager);

        imageRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), imageRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The click position indexes imageListArray directly, which lines up because the
                // adapter was built over that same list.
                intent.putExtra("classIMG", imageListArray.get(position));
                // The caller receives RESULT_OK with the selected name; leaving through back or
                // the toolbar finishes without setResult, so the caller gets the default canceled
                // result.
                setResult(RESULT_OK, intent);
                finish();
            }

            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    @Override
    protected void prepareToolbar(int resnId) {
        super.prepareToolbar(resnId);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected handles the
            // same way as the close item.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean processed = false;

        //noinspection SimplifiableIfStatement
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            processed = true;
        }
        else {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }
    @Override
    public void onRefresh() {
        // The reload must end in onRefreshDone to stop the indicator, and every branch of
        // loadImagesFromServer reaches it.
        super.onRefresh();
        loadImagesFromServer();
    }
    public void setImageList(String[] imageList) {
        this.imageList = imageList;
    }
}
