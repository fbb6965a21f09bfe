/*
 * Shows the live token list for one shift of a doctor at a clinic, for today. onCreate resolves
 * the shift from intent positions, fills the header and wires the booking button. It then calls
 * loadShift, which registers a listener through ShiftTokenLoader. Each update replaces the shift
 * and calls refreshView. refreshView sets the button opacity and the status text and colour,
 * builds the list on its first call, and later only hands the adapter the new shift. onDestroy
 * removes the listener registration.
 */
package com.evtaNex;

import app.adapters.lists.DoctorTokenListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.docalarm.sanganichildrenhospital.R;
import com.google.firebase.firestore.ListenerRegistration;

import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;

import app.util2.DateUtils;
import app.util2.ShiftStatusHelper;
import app.util2.ShiftTokenLoader;

import java.util.Map;

public class DrTokensListActivity extends BaseActivity {
    Clinic hospital;
    int departmentDoctorPosition;
    ClinicDoctor departmentDoctor;

    int shiftPosition;
    Shift shift;

    RecyclerView tokensRecycler;
    DoctorTokenListAdapter tokensAdapter;

    TextView shiftStatusText;
    /**
     * Set by loadShift in onCreate and removed in onDestroy, which stops further shift updates.
     */
    ListenerRegistration shiftListener;

    FloatingActionButton bookFab;

    /**
     * Token number to scroll to on first display; it defaults to the shift's current token at
     * launch.
     */
    int selectedTokenNo;

    private void loadShift() {
        refreshView();
        shiftListener = ShiftTokenLoader.loadShiftTokens(shift, new ShiftTokenLoader.ShiftTokenCallback() {
            @Override
            public void onSuccess(Shift updatedShift) {
                shift = updatedShift;
                refreshView();
            }

            @Override
            public void onFailure() { }
        });
    }

    private void refreshView() {
        // The button is dimmed to 0.4 unless the shift is started or not yet started, the same
        // states in which the click opens booking.
        float alpha = (float) 0.4;
        if (shift.isStarted() || shift.isUnstarted()) {
            alpha = 1;
        }
        bookFab.setAlpha(alpha);

        // The map holds resource ids under "text" and "color" for the shift's current status.
        Map<String, Integer> attrs = ShiftStatusHelper.getStatusAttributes(shift);
        shiftStatusText.setText(getResources().getString(attrs.get("text")).replaceAll("( )?+,( )?+", " "));
        shiftStatusText.setTextColor(getResources().getColor(attrs.get("color")));

        // A null recycler means this is the first call, so the list is built once here.
        if (tokensRecycler == null) {
            tokensRecycler = (RecyclerView) findViewById(R.id.list_tokens);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            tokensRecycler.setLayoutManager(layoutManager);
            tokensAdapter = new DoctorTokenListAdapter(context, "DR_CURRENT_TOKENS");
            tokensAdapter.setDaySchedule(hospital, departmentDoctorPosition);
            tokensAdapter.setEntry(shift);
            tokensRecycler.setAdapter(tokensAdapter);

            // scroll to position
            if (shift.isStarted() && selectedTokenNo != 0) {
                // Rows are token number minus one, so token 5 scrolls to row 4; this happens only
                // on the first build and only for a started shift.
                layoutManager.scrollToPosition(selectedTokenNo - 1);
            }
            // Later updates skip this branch, so the list does not jump back to the selected
            // token.
            return;
        }
        tokensAdapter.setEntry(shift);
        tokensAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_tokens_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        hospital = intent.getParcelableExtra("hospital");

        departmentDoctorPosition = intent.getIntExtra("department_doctor_position", 0);
        departmentDoctor = hospital.getDoctors().get(departmentDoctorPosition);

        shiftPosition = intent.getIntExtra("shift_position", 0);
        shift = departmentDoctor.getShifts().get(shiftPosition);

        // The launching screen can pass a token to focus on; otherwise the shift's current token
        // is used.
        selectedTokenNo = intent.getIntExtra("selected_token_no", shift.getCurrentTokenNo());

        ((TextView) findViewById(R.id.txt_hosp_name)).setText(hospital.getName());
        ((TextView) findViewById(R.id.txt_doc_name)).setText(departmentDoctor.getDoctor().getName());
        ((TextView) findViewById(R.id.txt_date)).setText(DateUtils.getTodayFormatted());
        ((TextView) findViewById(R.id.txt_day_label)).setText(DateUtils.getCurrentWeekdayDisplay());
        ((TextView) findViewById(R.id.txt_shift_label)).setText(shift.getLabel().replaceAll("( )?+,( )?+", " "));

        shiftStatusText = (TextView) findViewById(R.id.txt_shift_status);

        bookFab = (FloatingActionButton) findViewById(R.id.fab);
        bookFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shift.isUnstarted() || shift.isStarted()) {
                    Intent nextIntent = new Intent(DrTokensListActivity.this, TokenSelectActivity.class);
                    nextIntent.putExtra("hospital", hospital);
                    nextIntent.putExtra("department_doctor_position", departmentDoctorPosition);
                    nextIntent.putExtra("shift_position", shiftPosition);
                    startActivity(nextIntent);
                    return;
                }
                // please_wait is the fallback for any status that is neither finished nor
                // cancelled.
                int messageId = R.string.please_wait;
                if (shift.isFinished()) {
                    messageId = R.string.err_disable_book_shift_finished;
                } else if (shift.isCancelled()) {
                    messageId = R.string.err_disable_book_shift_cancelled;
                }
                Toast.makeText(DrTokensListActivity.this,
                        getResources().getString(messageId), Toast.LENGTH_SHORT).show();
            }
        });

        loadShift();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registration stops updates from calling refreshView after the screen is
        // destroyed.
        shiftListener.remove();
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
