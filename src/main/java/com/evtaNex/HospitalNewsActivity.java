/*
 * Lists hospital news posts in a paged, endlessly scrolling list, showing a cached copy of the
 * first page at once and then refreshing it from the server. loadNews requests a page by offset
 * and limit. showNews parses the JSON array into posts, replacing the list for page 0 and
 * appending for later pages; page 0 also caches the raw response and clears a refresh flag. With
 * the "BACK_END" referrer the screen also allows deleting a post after confirmation, which reloads
 * from page 0, and adding news through another screen. onResume reloads page 0 while the refresh
 * flag is set in preferences.
 */
package com.evtaNex;

import adapter.HospitalNewsAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scroll.EndlessScrollListener;
import app.model.Clinic;
import app.model.Post;
import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalNewsActivity extends BaseActivity {
    ArrayList<Clinic> hospitals;
    RecyclerView newsList;
    LinearLayout noDataLayout;
    LinearLayoutManager layoutManager;
    EndlessScrollListener scrollListener;
    HospitalNewsAdapter adapter;
    TextView loadingText;
    /**
     * Posts per request; it is both the limit and the step between page offsets.
     */
    int pageSize = 10;
    /**
     * "BACK_END" turns on deleting and the add button; onCreate defaults it to "FRONT_END".
     */
    String referrer;
    /**
     * Post id handed to the adapter as the selected one; 0 when the intent has no
     * "select_news_id".
     */
    Integer selectNewsId;

    private ArrayList<Post> parseNews(String response) {
        ArrayList<Post> newsItems = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);
            // Each array element becomes one Post; if an element fails to parse, the posts read
            // before it are kept and the rest dropped, and a response that is not an array gives
            // an empty list.
            for (int i = 0; i < jsonArray.length(); i++) {
                newsItems.add(new Post(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newsItems;
    }

    private void showNews(String newsResponse, int pageIndex) {
        ArrayList<Post> newsItems = parseNews(newsResponse);
        // Page 0 replaces the whole list, so it also decides between showing the list and the
        // empty-state layout.
        if (pageIndex == 0) {
            loadingText.setVisibility(View.GONE);

            if (newsItems.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                newsList.setVisibility(View.VISIBLE);
                adapter.setNewsItems(newsItems);
                adapter.notifyDataSetChanged();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                newsList.setVisibility(View.GONE);
            }

            // The raw first page is cached even when empty, so initData can show it on the next
            // start before the server answers.
            prefs.putString("VENDOR_NEWS_DATA", newsResponse);

            // Reset the news flag
            prefs.removeAndApply("REFRESH_HOSPITAL_NEWS");
        } else {
            // For example, with 10 posts shown and 10 new ones, the count becomes 20 and the range
            // starts at 20 - 10 = 10 with length 10.
            adapter.addNewsItems(newsItems);
            // The items just appended are notified as inserted at the end of the list.
            adapter.notifyItemRangeInserted(adapter.getItemCount() - newsItems.size(), newsItems.size());
        }
    }

    private void confirmDelete(final int position) {
        // Deleting is offered only on the back-end screen; for any other referrer the request is
        // ignored.
        if(referrer.equals("BACK_END")) {
            AlertDialog.Builder removeAlertDeleteBuilder = new AlertDialog.Builder(context);
            removeAlertDeleteBuilder.setTitle(StringUtils.getStringRes(R.string.remove_news))
                    .setMessage(StringUtils.getStringRes(R.string.remove_news_message))
                    .setPositiveButton(StringUtils.getStringRes(R.string.yes_remove), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNews(position);
                        }
                    })
                    .setNegativeButton(StringUtils.getStringRes(R.string.no), null)
                    .show();
        }
    }

    private void deleteNews(int position) {
        Post newsItem = adapter.getNewsItem(position);
        progressDialog.setMessage(StringUtils.getStringRes(R.string.please_wait));
        progressDialog.show();

        // The id of the post at the tapped position forms the delete path; the progress dialog is
        // closed on both success and failure.
        String url = "vendor/feed/delete/" + newsItem.getId();

        apiClient.postEmpty(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                progressDialog.cancel();
                try {
                    JSONObject response = new JSONObject(result);
                    // A non-empty "success" value reloads from page 0 so that the list and the
                    // cache reflect the deletion; otherwise the list is left as it is.
                    if(!StringUtils.isEmpty(response.optString("success"))) {
                        loadNews(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
            }
        });
    }

    private void loadNews(final int pageIndex) {
        // A fresh first page scrolls back to the top and resets the scroll listener, so its page
        // counting restarts in step with the new data.
        if (pageIndex == 0) {
            loadingText.setVisibility(View.VISIBLE);
            newsList.getLayoutManager().scrollToPosition(0);
            scrollListener.reset();
        }

        // The offset is pageSize times the page index, so page 2 requests "vendor/feed/all/20/10".
        String url = "vendor/feed/all/" + (pageSize * pageIndex) + "/" + pageSize;

        apiClient.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // The posts are in the "data" string and are shown only when "success" is
                    // non-empty; a parse error or a failed request shows a server-error toast
                    // instead.
                    if (!StringUtils.isEmpty(response.optString("success"))) {
                        showNews(response.getString("data"), pageIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.toastResource(R.string.server_error);
                }
            }

            @Override
            public void onFailure() {
                AppUtils.toastResource(R.string.server_error);
            }
        });
    }

    private void setupList() {
        layoutManager = new LinearLayoutManager(context);
        // The page number the listener reports is used directly as loadNews's page index.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNews(page);
            }
        };

        newsList = (RecyclerView) findViewById(R.id.recycle_news);
        newsList.setHasFixedSize(true);
        newsList.setLayoutManager(layoutManager);
        newsList.addOnScrollListener(scrollListener);

        adapter = new HospitalNewsAdapter(context, referrer, new HospitalNewsAdapter.OnNewsRemoveListener() {
            @Override
            public void onItemRemove(final int position) {
                confirmDelete(position);
            }
        });
        adapter.setSelectedId(selectNewsId);
        newsList.setAdapter(adapter);

        // initData runs last because showNews and loadNews use the adapter and the scroll listener
        // created above.
        initData();
    }

    private void initData() {
        String responseString = prefs.getString("VENDOR_NEWS_DATA");

        // If there is locally saved data, show it
        if (!StringUtils.isEmpty(responseString))
            showNews(responseString, 0);

        // Update data from server
        loadNews(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.hospital_news));

        Intent intent = getIntent();
        hospitals = intent.getParcelableArrayListExtra("hospitals");
        this.referrer = StringUtils.isEmpty(intent.getStringExtra("referrer")) ? "FRONT_END" : intent.getStringExtra("referrer");
        this.selectNewsId = intent.getIntExtra("select_news_id", 0);

        // These views are looked up before setupList, because its initData call may show cached
        // news and toggle them at once.
        loadingText = (TextView) findViewById(R.id.text_loading);
        noDataLayout = (LinearLayout) findViewById(R.id.lyt_no_data);

        setupList();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The add button appears only on the back-end screen and opens the add screen with the
        // hospital list from this screen's intent.
        if(this.referrer.equals("BACK_END")) {
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(context, HospitalNewsAddActivity.class);
                    in.putParcelableArrayListExtra("hospitals", hospitals);
                    startActivity(in);
                }
            });
        }else {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hospital_news, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.action_refresh: {
                loadNews(0);
                return true;
            }

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is removed only when a first page is shown, so while it remains present each
        // resume fetches page 0 again.
        if (prefs.hasKey("REFRESH_HOSPITAL_NEWS"))
            loadNews(0);
    }
}
