/*
 * Doctor-side home screen that lists the doctor's hospitals and sends drawer choices on to other
 * screens. loadHospitals resets the adapter and starts a fetch; each callback passes its list to
 * showHospitals, which stores it in the hospitals field that drawer handlers forward as an extra.
 * Two cache keys act as one-shot flags. onResume reloads the list or the drawer profile when
 * "REFRESH_VENDOR_HOSPITALS" or "PROFILE_UPDATED" is present, and the reload removes that key. A
 * back press closes an open drawer first; otherwise leaving takes a second press within two
 * seconds.
 */
package com.evtaNex;

import Views.MyButton;

import adapter.HospitalDoctorListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.model.Profile;

import app.util2.AppUtils;
import app.util2.HospitalListLoader;
import app.util2.StringUtils;

import java.util.ArrayList;

/**
 * Doctor home screen with a navigation drawer, a profile header and the hospital list. Drawer
 * selections arrive in onNavigationItemSelected(MenuItem).
 */
public class DoctorMainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{
    RecyclerView hospitalsList;
    TextView loadingText;
    HospitalDoctorListAdapter hospitalsAdapter;

    NavigationView navigationView;
    ImageView profileImage;
    TextView userNameText;
    TextView mobileNumberText;

    /**
     * Null until the first fetch callback runs. Drawer items used before then pass a null extra,
     * and DoctorQrCodeActivity responds to that by loading the list itself.
     */
    ArrayList<Clinic> hospitals;

    private Handler handler = new Handler();
    /**
     * True for two seconds after a first back press; resetBackPressRunnable sets it back to false.
     */
    private boolean backPressedOnce;
    Toast exitToast;
    private final Runnable resetBackPressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            backPressedOnce = false;
        }
    };

    /**
     * Swaps the loading label for the list and hands the adapter both the hospitals and the
     * weekday cached under "MY_ALL_HOSPITALS_SHIFTS_DAY". notifyDataSetChanged then redraws the
     * rows.
     */
    private void showHospitals(ArrayList<Clinic> hospitalList)
    {
        loadingText.setVisibility(View.GONE);
        hospitalsList.setVisibility(View.VISIBLE);
        hospitals = hospitalList;

        hospitalsAdapter.setHospitals(hospitals);
        hospitalsAdapter.setWeekday(cache.getString("MY_ALL_HOSPITALS_SHIFTS_DAY"));
        hospitalsAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up the toolbar, the drawer toggle and the navigation header. The header views are taken
     * from header 0 of the navigation view, and loadProfile is called only after they are
     * assigned, because it writes into them.
     */
    private void setupDrawer()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerLayout = navigationView.getHeaderView(0);
        profileImage = (ImageView) headerLayout.findViewById(R.id.profile_image);
        userNameText = (TextView) headerLayout.findViewById(R.id.txt_user_name);
        mobileNumberText = (TextView) headerLayout.findViewById(R.id.txt_mobile_number);

        // The image, the name and the number in the drawer header all open the profile screen.
        profileImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openProfile();
            }
        });

        userNameText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openProfile();
            }
        });

        mobileNumberText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openProfile();
            }
        });

        loadProfile();

        MyButton switchUserTypeBtn = (MyButton) findViewById(R.id.btn_go_to_patient_area);
        switchUserTypeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // CLEAR_TOP closes any activities above an existing patient home in the task, and
                // finish removes this screen, so switching user type leaves no doctor home behind.
                Intent intent = new Intent(activity, PatientMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Redraws the drawer header from stored user data. It then clears the "PROFILE_UPDATED" flag
     * so onResume does not reload the header again.
     */
    private void loadProfile()
    {
        Profile user = new Profile(storage.getUser());

        // Loads the thumbnail URL, or the bundled empty-user drawable when the URL is empty. The
        // same drawable also covers the loading and error states.
        Glide.with(activity)
                .load(!StringUtils.isEmpty(user.getProfilePicThumb())? user.getProfilePicThumb(): R.drawable.empty_user_male)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.empty_user_male)
                        .error(R.drawable.empty_user_male))
                .into(profileImage);

        userNameText.setText(storage.getDisplayName());
        mobileNumberText.setText(storage.getMobileNumber());
        cache.removeAndApply("PROFILE_UPDATED");
    }

    private void openProfile()
    {
        // Closes the drawer before launching, so it is shut when the user returns.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);

        Intent intent = new Intent(activity, PatientProfileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Shows the loading label and attaches a new adapter on every call, refreshes included, so the
     * old rows are gone until a callback delivers the new list. The refresh flag is cleared as
     * soon as the fetch starts, not when it finishes.
     */
    private void loadHospitals()
    {
        loadingText.setVisibility(View.VISIBLE);
        hospitalsList.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        hospitalsAdapter = new HospitalDoctorListAdapter(activity, "BACK_END");
        hospitalsList.setLayoutManager(layoutManager);
        hospitalsList.setAdapter(hospitalsAdapter);

        // Both callbacks render the same way, so whichever result arrives, local or remote,
        // replaces the list on screen.
        HospitalListLoader.fetchHospitals(new HospitalListLoader.HospitalsCallback()
        {
            @Override
            public void onLocalHospitals(ArrayList<Clinic> hospitals)
            {
                showHospitals(hospitals);
            }

            @Override
            public void onRemoteHospitals(ArrayList<Clinic> hospitals)
            {
                showHospitals(hospitals);
            }
        }, true);

        cache.removeAndApply("REFRESH_VENDOR_HOSPITALS");
    }

    /**
     * Most entries forward the current hospitals list to the screen they open; share, send and
     * rate call AppUtils instead. Every item, matched or not, closes the drawer and returns true
     * so it is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        Intent intent;
        switch (item.getItemId())
        {

            case R.id.nav_appointment_qr_code:
                intent = new Intent(activity, DoctorQrCodeActivity.class);
                intent.putParcelableArrayListExtra("hospitals", hospitals);
                startActivity(intent);
                break;

            case R.id.nav_appointment_history:
                intent = new Intent(activity, DrAppointmentHistoryFilterActivity.class);
                intent.putParcelableArrayListExtra("hospitals", hospitals);
                startActivity(intent);
                break;

            case R.id.nav_availability:
                intent = new Intent(activity, DoctorAvailabilityActivity.class);
                intent.putParcelableArrayListExtra("hospitals", hospitals);
                startActivity(intent);
                break;

            case R.id.nav_news:
                intent = new Intent(activity, HospitalNewsActivity.class);
                intent.putParcelableArrayListExtra("hospitals", hospitals);
                intent.putExtra("referrer", "BACK_END");
                startActivity(intent);
                break;

            case R.id.nav_send:
                AppUtils.shareOnWhatsApp();
                break;

            case R.id.nav_notification:
                intent = new Intent(activity, SendNotificationActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_vaccination:
                intent = new Intent(activity, VaccinePatientsActivity.class);
                intent.putExtra("referrer", "BACK_END");
                startActivity(intent);
                break;

            case R.id.nav_rate:
                AppUtils.openInPlayStore();
                break;

            case R.id.nav_share:
                AppUtils.shareApp();
                break;

            case R.id.nav_connect_to_pc:
                intent = new Intent(activity, ConnectToPCActivity.class);
                startActivity(intent);
                break;
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Trace: with the drawer shut, a first press sets backPressedOnce, shows the toast and
     * schedules a reset after 2000 ms. A second press within that time cancels the toast and
     * leaves through super.onBackPressed. A press after the reset starts the cycle again.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            if (backPressedOnce)
            {
                if (exitToast != null)
                {
                    exitToast.cancel();
                }

                super.onBackPressed();
                return;
            }

            backPressedOnce = true;
            exitToast = Toast.makeText(this,
                    getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT);
            exitToast.show();
            // Posted on the field handler so onDestroy can remove a reset that is still pending.
            handler.postDelayed(resetBackPressRunnable, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_main);
        setTitle(getResources().getString(R.string.app_name));
        setupDrawer();

        // These views must be found before loadHospitals, which toggles their visibility and
        // attaches the adapter.
        loadingText = (TextView) findViewById(R.id.text_loading);
        hospitalsList = (RecyclerView) findViewById(R.id.recycle_hospitals);

        loadHospitals();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_doctor_main, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // Drops a pending reset so it cannot run after the screen is gone.
            handler.removeCallbacks(resetBackPressRunnable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Refresh reruns the whole load, including a new adapter.
            case R.id.action_refresh:
                loadHospitals();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Marks home as the checked drawer item again, because selecting another entry checks that
        // entry before its screen opens.
        navigationView.setCheckedItem(R.id.nav_home);

        // onCreate's own load has already cleared this flag, so the first onResume does not fetch
        // a second time.
        if (cache.hasKey("REFRESH_VENDOR_HOSPITALS"))
        {
            loadHospitals();
        }

        if (cache.hasKey("PROFILE_UPDATED"))
        {
            loadProfile();
        }
    }
}
