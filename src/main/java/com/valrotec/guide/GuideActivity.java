/*
 * Shows the guide pages in a ViewPager. When the confirm view is tapped, it records that the guide
 * was seen, starts MainActivity and finishes itself, so Back does not return to the guide. The
 * pages are plain TextViews built in code from string resources, not inflated layouts.
 */
package com.valrotec.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.activity.MainActivity;
import com.valrotec.util.PrefUtils;

/**
 * 引导页: shown once after the first start-up. Its pages are swiped in viewpager_guide, and
 * tv_guide_i_know stores the guide flag that StartUpNavigator reads, then opens the main screen.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

    /**
     * Each entry yields one page, in order. Adding a string id here adds a page, because getCount
     * and instantiateItem both read this array.
     */
    private static final int[] PAGE_TEXTS = { R.string.guide_page_shelf, R.string.guide_page_write };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
        viewPager.setAdapter(new GuidePagerAdapter());
        findViewById(R.id.tv_guide_i_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is written before startActivity, so it is already set when the next screen
        // opens.
        PrefUtils.putBoolean(this, "isShowGuide", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * One centred text page per entry of PAGE_TEXTS.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TEXTS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key: instantiateItem returns the TextView itself, so the match
            // is by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(GuideActivity.this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(20);
            page.setText(PAGE_TEXTS[position]);
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page keeps the pager from holding views it no longer shows; a new
            // TextView is built when the page comes back.
            container.removeView((View) object);
        }
    }
}
