/*
 * Shows a swipeable gallery of clinic media, taken from the intent's hospital gallery or else from
 * a media list passed in the intent, with a horizontal thumbnail strip that moves the pager to the
 * tapped item. A FragmentStatePagerAdapter builds one HospitalMediaFragment per page and records
 * it in the static map by position. The page listener, onPause and onResume look fragments up in
 * that map to release, pause or resume their players. A caption under the pager follows the
 * current item, and the download menu item hands the current item's media to a FileDownloadTask.
 */
package com.evtaNex;

import adapter.HospitalMediaAdapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.doctor.shift.HospitalMediaFragment;
import app.model.Clinic;
import app.model.ClinicMedia;
import app.task.FileDownloadTask;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;

public class MediaViewerActivity extends BaseActivity {

    TextView label;
    ViewPager pager;
    RecyclerView recyclerView;

    /**
     * Static, so the list and the fragment map outlive this instance; the map is emptied when a
     * viewer is opened anew and kept when one is recreated.
     */
    static ArrayList<ClinicMedia> mediaList;
    static SimpleArrayMap<Integer, HospitalMediaFragment> fragments = new SimpleArrayMap<>();

    /**
     * Shows the caption of the item at position, or hides the view with GONE when the label is
     * empty so no blank row is left; position must be a valid index into mediaList.
     */
    private void updateLabel(int position) {
        if (!StringUtils.isEmpty(mediaList.get(position).getLabel())) {
            label.setVisibility(View.VISIBLE);
            label.setText(mediaList.get(position).getLabel());
        } else {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * On each page selection, asks the fragment stored for that position to release its player and
     * then refreshes the caption; this relies on getItem having already put a fragment into the
     * map for that position.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            fragments.get(position).releasePlayer();
            updateLabel(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Downloads whatever page is showing now, by passing that item's media value to a new
     * FileDownloadTask.
     */
    private void downloadCurrent() {
        int position = pager.getCurrentItem();
        ClinicMedia media = mediaList.get(position);
        FileDownloadTask fileDownloadTask = new FileDownloadTask(context);
        fileDownloadTask.execute(media.getMedia());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_viewer);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(
                    R.color.black_overlay));
            actionBar.setBackgroundDrawable(colorDrawable);
        }


        Intent intent = getIntent();
        // Falls back to the first item when no position extra was sent.
        int position = intent.getIntExtra("position", 0);

        Clinic hospital = intent.getParcelableExtra("hospital");
        // A hospital extra wins; only without one is the plain media list extra read, and the
        // title then falls back to the app name.
        if (hospital != null) {
            mediaList = hospital.getGallery();
            setTitle(hospital.getName());
        } else {
            setTitle(getResources().getString(R.string.app_name));
            mediaList = intent.getParcelableArrayListExtra("hospital_media");
        }

        pager = (ViewPager) findViewById(R.id.mediaPager);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_hospital_media);
        label = (TextView) findViewById(R.id.media_label);

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a fresh launch clears the map, so entries from an earlier gallery are not looked up
        // by position; a recreated activity keeps the fragments already built for this one.
        if (savedInstanceState == null) {
            fragments.clear();
        }

        pager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return mediaList.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // No fixed position, so pages are rebuilt when the data changes
                return POSITION_NONE;
            }

            @Override
            public Fragment getItem(int position) {
                // Each call builds a new fragment and overwrites the map entry at that position,
                // so the map always holds the most recently built fragment for each page.
                HospitalMediaFragment fragment = new HospitalMediaFragment();
                ClinicMedia clinicMedia = mediaList.get(position);
                fragment.setMedia(position, clinicMedia);
                fragments.put(position, fragment);
                return fragment;
            }
        });
        // The start position is set before the listener is added, so this first jump does not
        // reach onPageSelected; that is why updateLabel is called directly afterwards.
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new PageChangeListener());
        updateLabel(position);

        // Setup Recycler View.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);

        HospitalMediaAdapter hospitalMediaAdapter = new HospitalMediaAdapter(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        hospitalMediaAdapter.setMediaItemsWithListener(mediaList,
                new HospitalMediaAdapter.OnMediaClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Moving the pager from a thumbnail tap goes through onPageSelected, so
                        // the caption and player release follow the same path as a swipe.
                        pager.setCurrentItem(position);
                    }
                });
        recyclerView.setAdapter(hospitalMediaAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_media_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home acts like Back; the download item starts a download of the current page; other
        // items go to the superclass.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_download:
                downloadCurrent();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        int index = pager.getCurrentItem();
        // Pauses playback only when the list is non-empty, the current item is a video and a
        // fragment has been built for it; for example an image at index 2 is skipped.
        if (mediaList != null && mediaList.size() > 0
                && mediaList.get(index).isVideo()
                && fragments.get(index) != null) {
            fragments.get(index).updatePlayback(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int index = pager.getCurrentItem();
        // Mirrors onPause, resuming the player of the current video page when its fragment exists.
        if (mediaList != null && mediaList.size() > 0
                && mediaList.get(index).isVideo()
                && fragments.get(index) != null) {
            fragments.get(index).updatePlayback(true);
        }
    }
}
