/*
 * Lists vendor blog articles. The last cached JSON is drawn right away, and then the server list
 * replaces it. showBlogs is the single display path for both sources, and it writes whatever JSON
 * it shows back into the cache.
 */
package com.evtaNex;

import adapter.VendorBlogAdapter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Article;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorBlogsActivity extends BaseActivity {
    TextView loadingText;
    LinearLayout noDataLayout;
    RecyclerView blogsRecycler;
    VendorBlogAdapter blogAdapter;

    /**
     * Articles parsed before a JSON error are kept; the error is printed, not thrown.
     */
    private ArrayList<Article> parseBlogs(String blogsJson) {
        ArrayList<Article> blogs = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(blogsJson);
            for (int i = 0; i < data.length(); i++) {
                blogs.add(new Article(data.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return blogs;
    }

    /**
     * The loading text is hidden in both outcomes, and an empty or unparsable list shows the
     * no-data layout.
     */
    private void showBlogs(String blogsJson) {
        loadingText.setVisibility(View.GONE);
        ArrayList<Article> blogs = parseBlogs(blogsJson);
        if(blogs.size() > 0) {
            blogAdapter.setArticles(blogs);
            blogAdapter.notifyDataSetChanged();
            noDataLayout.setVisibility(View.GONE);
            blogsRecycler.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            blogsRecycler.setVisibility(View.GONE);
        }

        // Stored even when the JSON came from the cache or held no articles, so the next open
        // first shows this same state.
        appPreferences.putString("VENDOR_BLOGS_DATA", blogsJson);
    }

    private void loadBlogs() {
        loadingText.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        blogsRecycler.setVisibility(View.GONE);

        // Read after the loading state is set, so a present cache replaces that state at once.
        String cachedBlogs = appPreferences.getString("VENDOR_BLOGS_DATA");
        if(!StringUtils.isEmpty(cachedBlogs)) {
            showBlogs(cachedBlogs);
        }

        apiClient.get("vendor/blog/all", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // A reply without a success value leaves the current display unchanged.
                    if(!StringUtils.isEmpty(response.optString("success"))) {
                        showBlogs(response.getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.toastResource(R.string.server_error);
                }
            }

            @Override
            public void onFailure() {
                // On failure only a toast appears; any cached list stays, and with no cache the
                // loading text stays visible.
                AppUtils.toastResource(R.string.server_error);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_blogs);
        setTitle(getResources().getString(R.string.hospital_blogs));

        loadingText = (TextView) findViewById(R.id.text_loading);
        noDataLayout = (LinearLayout) findViewById(R.id.lyt_no_data);
        blogsRecycler = (RecyclerView) findViewById(R.id.recycle_blogs);

        // The adapter and layout manager are attached before loadBlogs, which may fill the adapter
        // straight away from the cache.
        blogAdapter = new VendorBlogAdapter(context);
        blogsRecycler.setLayoutManager(new LinearLayoutManager(context));
        blogsRecycler.setAdapter(blogAdapter);

        loadBlogs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        switch (item.getItemId()) {
            case android.R.id.home: onBackPressed(); return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
