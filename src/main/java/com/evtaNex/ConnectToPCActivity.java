/*
 * Pairs a PC with the signed-in account. The scan button opens QrScanActivity for a result with
 * request code 1. onActivityResult reads the "scan_result" extra and toasts an error for an empty
 * code. A non-empty code is posted to profile/pc/connect behind a progress dialog, and a success
 * dialog confirms the pairing.
 */
package com.evtaNex;

import Views.MyButton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.docalarm.sanganichildrenhospital.R;
import com.google.zxing.BarcodeFormat;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.util2.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Connects a PC to the signed-in account: the code the PC shows is scanned and sent to the server,
 * which records the pairing.
 */
public class ConnectToPCActivity extends BaseActivity {

    MyButton scanButton;

    /**
     * Request code 1 is the value onActivityResult checks for, and SCAN_MODE asks the scanner for
     * QR codes.
     */
    public void scanCode(View view) {
        Intent intent = new Intent(context, QrScanActivity.class);
        intent.putExtra("SCAN_MODE", BarcodeFormat.QR_CODE.toString());
        startActivityForResult(intent, 1);
    }

    /**
     * The progress dialog is cancelled on both success and failure, so it never stays open once
     * the call returns.
     */
    private void connect(String code) {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // A refused code comes back as "error", which ApiClient already shows.
        apiClient.post("profile/pc/connect", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                try {
                    // A reply without a non-empty "success" shows nothing here, and a parse error
                    // is only logged.
                    if (!StringUtils.isEmpty(new JSONObject(response).optString("success"))) {
                        DialogUtils.showSuccessDialog(context, getResources().getString(R.string.success_pc_connected));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_pc);
        setTitle(getResources().getString(R.string.title_activity_connect_to_pc));

        scanButton = (MyButton) findViewById(R.id.btn_scan_code);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanCode(view);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other request code or result code, such as a cancelled scan, is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String code = intent.getStringExtra("scan_result");
            // An empty scanned string never reaches the server.
            if (StringUtils.isEmpty(code)) AppUtils.toastResource(R.string.err_invalid_pc_code);
            else connect(code);
        }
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
