package com.evtaNex;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import app.model.Article2;

import com.docalarm.sanganichildrenhospital.R;

/**
 * Shows one precaution article: its title in the action bar and its body as HTML.
 */
public class PrecautionDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_precaution_details);

        Article2 precaution = getIntent().getParcelableExtra("precaution");
        setTitle(precaution.getTitle());

        WebView bodyText = (WebView) findViewById(R.id.txt_body);
        // The body is inserted without escaping, so its markup is rendered as HTML; the wrapper
        // adds 16px of padding.
        String htmlBody = "<body style='padding:16px'>" + precaution.getBody() + "</body>";
        bodyText.loadData(htmlBody, "text/html", "UTF-8");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
