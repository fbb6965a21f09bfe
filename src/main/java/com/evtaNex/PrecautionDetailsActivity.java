package com.evtaNex;

import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebView;

import app.model.Precaution;

import com.docalarm.sanganichildrenhospital.R;

import java.nio.charset.StandardCharsets;

/**
 * Shows one precaution article: its title in the action bar and its body as HTML.
 */
public class PrecautionDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_precaution_details);

        Precaution precaution = getIntent().getParcelableExtra("precaution");
        setTitle(precaution.getTitle());

        WebView bodyText = (WebView) findViewById(R.id.txt_body);
        // The body is inserted without escaping, so its markup is rendered as HTML; the wrapper
        // adds 16px of padding.
        String htmlBody = "<body style='padding:16px'>" + precaution.getBody() + "</body>";
        // Handed over as base64 of its UTF-8 bytes with the charset declared, so "%", "#" and
        // non-ASCII characters in the body decode correctly.
        bodyText.loadData(Base64.encodeToString(htmlBody.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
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
