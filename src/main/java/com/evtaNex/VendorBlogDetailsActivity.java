/*
 * Shows one vendor blog article in a WebView by loading a page built from the article's slug. A
 * loader layout covers the view from page start until content first becomes visible. The activity
 * closes at once when no article is passed.
 */
package com.evtaNex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Article;

public class VendorBlogDetailsActivity extends BaseActivity {
    WebView webView;
    LinearLayout loaderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_blog_details);
        final Article blog = getIntent().getParcelableExtra("blog");
        if(blog == null) {
            onBackPressed();
            return;
        }

        loaderLayout = (LinearLayout) findViewById(R.id.lyt_loader);
        webView = (WebView) findViewById(R.id.txt_body);
        // Each page start, including a followed link, switches back to the loader. The view
        // reappears once the new page's content is committed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                loaderLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loaderLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });

        // JavaScript is enabled so that scripted page content runs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("https://clinicapp.example/vendor/"+blog.getSlug());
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
