/*
 * Runs a five-page intro pager with a dot indicator, and its behaviour depends on the referrer
 * extra. A missing or empty referrer is treated as "INIT", which records this as the last screen,
 * and finishing then starts MobileAddActivity. With "PATIENT", the skip button reads back, next is
 * hidden on the last page, and finishing returns to the previous screen.
 */
package com.evtaNex;

import adapter.IntroPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.prefs.AppPrefs;

import app.util2.StringUtils;

public class IntroductionActivity extends BaseActivity {

    ViewPager pager;
    TextView nextButton, skipButton;
    String referrer;
    int currentPage = 0;
    /**
     * pageCount is passed to the adapter and also sizes the dot row, so the two always match.
     */
    int pageCount = 5;


    /**
     * Rebuilds every dot on each page change, colouring the dot at currentPage light blue and the
     * rest in the primary colour.
     */
    private void updateDots() {
        TextView[] dots = new TextView[pageCount];
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setGravity(Gravity.BOTTOM);
            dots[i].setTextColor(getResources().getColor(currentPage == i ? R.color.colorLightBlue : R.color.colorPrimary));
            dotsLayout.addView(dots[i]);
        }
        if( referrer.equals("PATIENT") ) {
            nextButton.setVisibility((currentPage == pageCount - 1 ? View.INVISIBLE : View.VISIBLE));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        pager = (ViewPager) findViewById(R.id.view_pager);
        nextButton = (TextView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goToNext(view);
            }
        });
        skipButton = (TextView) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                skipIntro(view);
            }
        });
        referrer = getIntent().getStringExtra("referrer");
        // From here referrer is never null, so the equals checks below need no null guard.
        referrer = (StringUtils.isEmpty(referrer) ? "INIT" : referrer);
        if( referrer.equals("INIT") )
            new AppPrefs().setLastScreen("introduction");
        if( referrer.equals("PATIENT") )
            skipButton.setText(getResources().getString(R.string.back)) ;
        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(this);
        pagerAdapter.setPageCount(pageCount);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                currentPage = position;
                updateDots();
            }
            public void onPageScrolled(int i, float v, int i1) {
            }
            public void onPageScrollStateChanged(int i) {
            }
        });
        updateDots();
    }

    /**
     * On the last page, next acts like skip; for example, with five pages, index 4 calls
     * skipIntro.
     */
    public void goToNext(View view) {
        if( currentPage == pageCount-1 ) {
            skipIntro(view);
            return;
        }
        pager.setCurrentItem(currentPage+1);
    }

    /**
     * A patient referrer goes back, and any other referrer starts MobileAddActivity.
     */
    public void skipIntro(View view) {
        if( referrer.equals("PATIENT") ) {
            onBackPressed();
            return;
        }
        startActivity(new Intent(this, MobileAddActivity.class));
    }
}
