/*
 * Shows the vendor's precaution articles in a RecyclerView, filled first from the JSON array
 * cached in preferences and then from the server's reply. Both sources pass through
 * showPrecautions, which parses the array, sets the loading, empty and list views, and hands the
 * parsed list to the adapter. The adapter is created in onCreate and must exist before
 * loadPrecautions runs, because cached data is shown synchronously inside that call.
 */
package com.evtaNex;

import adapter.PrecautionAdapter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.model.Precaution;
import app.util2.ApiClient;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the vendor's precaution articles, drawing first from cached data and then refreshing it
 * from the server.
 */
public class PrecautionsActivity extends BaseActivity {

    RecyclerView precautionsList;
    PrecautionAdapter adapter;
    TextView loadingText;
    TextView noDataText;

    /**
     * Turns a JSON array string into Precaution objects. Parsing stops at the first error, so a
     * bad entry keeps the entries before it, and unparsable or null text gives an empty list.
     */
    private ArrayList<Precaution> parsePrecautions(String data) {
        ArrayList<Precaution> precautions = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                precautions.add(new Precaution(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return precautions;
    }

    private void showPrecautions(String data) {
        ArrayList<Precaution> precautions = parsePrecautions(data);
        loadingText.setVisibility(View.GONE);
        // An empty or unparsable array shows the no-data text instead of the list.
        if (precautions.size() > 0) {
            noDataText.setVisibility(View.GONE);
            precautionsList.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            precautionsList.setVisibility(View.GONE);
        }
        // The adapter gets the new list on each call, so a server reply replaces whatever the
        // cache showed.
        adapter.setPrecautions(precautions);
        adapter.notifyDataSetChanged();
    }

    private void loadPrecautions() {
        // Cached data lets the list appear right away; the loading text shows only when nothing
        // is cached.
        String storedData = preferences.getString("PRECAUTIONS_DATA");
        if (!StringUtils.isEmpty(storedData)) {
            showPrecautions(storedData);
        }

        // The request runs even when cached data was shown, so a changed list on the server
        // replaces the cached one when the reply arrives.
        apiClient.get("vendor/precautions/all", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A reply counts only when its "success" field is non-empty; otherwise the
                    // cache and the screen stay as they are, and with no cache the loading text
                    // stays visible.
                    if (!StringUtils.isEmpty(jsonObject.optString("success"))) {
                        // The raw "data" array is cached so the next visit can show it without
                        // waiting for the network.
                        preferences.putString("PRECAUTIONS_DATA", jsonObject.getString("data"));
                        showPrecautions(jsonObject.getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_precautions);
        setTitle(getResources().getString(R.string.precautions));

        loadingText = (TextView) findViewById(R.id.text_loading);
        noDataText = (TextView) findViewById(R.id.txt_no_data);
        precautionsList = (RecyclerView) findViewById(R.id.recycle_precautions);
        // Created before loadPrecautions, which may show cached data at once.
        adapter = new PrecautionAdapter(this);
        precautionsList.setAdapter(adapter);
        precautionsList.setLayoutManager(new LinearLayoutManager(this));

        loadPrecautions();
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
