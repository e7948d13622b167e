/*
 * Shows news details in a ViewPager of NewsDetailFragment pages, either one story given by id or a
 * list of ids starting at a given position, and reports which pages loaded. fetchArguments sets
 * the ids and whether swiping is allowed. The adapter records each page in mRefs as it is made,
 * and page changes and finish read mRefs to collect the positions whose fragment reports mSuccess.
 * finish returns those positions in "success_ids" with RESULT_OK.
 */
package com.norteren.mobile.foodSafety.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.view.NewsDetailFragment;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class HotSpotDetailActivity extends FragmentActivity {
    private View mView;
    private ImageView mIvBack;
    private ViewPager mViewPager = null;
    private NewsPagerAdapter mAdapter;

    /**
     * False for a single id or for a list of fewer than two, in which case the pager shows one
     * page.
     */
    private boolean mAllowSwipe;
    private int mType;
    private long[] mIds;
    /**
     * Page position to its fragment, held weakly; filled in instantiateItem.
     */
    private final HashMap<Integer, WeakReference<NewsDetailFragment>> mRefs =  new HashMap<Integer, WeakReference<NewsDetailFragment>>();
    /**
     * Start position from the intent and then the selected page; without swiping it picks the one
     * id shown.
     */
    private int mPosition = 0;

    /**
     * Positions whose fragment loaded; returned to the caller in finish.
     */
    private ArrayList<Integer> mSuccessIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(HotSpotDetailActivity.this).inflate(
                R.layout.hot_spot_detail_activity_layout, null, false);
        setContentView(mView);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can time each visit.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        fetchArguments(getIntent());

        mIvBack = (ImageView) findViewById(R.id.back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Set after setAdapter so the pager opens at the given entry.
        mViewPager.setCurrentItem(mPosition);

        mSuccessIds = new ArrayList<Integer>();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // instantiateItem has put every shown page in mRefs, restored pages included.
                WeakReference<NewsDetailFragment> ref = mRefs.get(position);
                NewsDetailFragment fragment = ref.get();
                if (null != fragment && fragment.mSuccess) {
                    mSuccessIds.add(position);
                }
                // The page left may have loaded after it was selected.
                addIfLoaded(mPosition);
                mPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    private void fetchArguments(Intent data) {
        long single_id = data.getLongExtra("single_id", 0);
        mType = data.getIntExtra("type", 0);
        // A non-zero single id wins over any list; 0 is also the value when the extra is missing.
        if (single_id != 0) {
            mAllowSwipe = false;
            mIds = new long[1];
            mIds[0] = single_id;
        } else {
            mAllowSwipe = true;
            mPosition = data.getIntExtra("position", 0);
            mIds = data.getLongArrayExtra("ids");
            // With ids of length 1, for example, one page shows mIds[mPosition].
            if (null == mIds || mIds.length < 2) {
                mAllowSwipe = false;
            }
        }
    }

    /** Records the page at position once its fragment has loaded, unless it is recorded. */
    private void addIfLoaded(int position) {
        WeakReference<NewsDetailFragment> ref = mRefs.get(position);
        // The contains check keeps repeated calls from recording a page twice.
        if (null != ref && null != ref.get() && ref.get().mSuccess && !mSuccessIds.contains(position)) {
            mSuccessIds.add(position);
        }
    }

    @Override
    public void finish() {
        // The page shown last counts too: it may have loaded after it was selected, and the first
        // page is never selected. The incoming intent is reused as the result, carrying the
        // positions the caller marks as read.
        addIfLoaded(mViewPager.getCurrentItem());
        setResult(RESULT_OK, getIntent().putIntegerArrayListExtra("success_ids", mSuccessIds));
        super.finish();
    }

    private class NewsPagerAdapter extends FragmentStatePagerAdapter {
        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            NewsDetailFragment fragment;
            // Without swiping there is one page, and it shows mIds[mPosition] rather than the
            // position 0 the pager asks for.
            if (!mAllowSwipe) {
                fragment = NewsDetailFragment.newInstance(mIds[mPosition], mType);
            } else {
                fragment = NewsDetailFragment.newInstance(mIds[position], mType);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Pages restored from saved state skip getItem, so each page is kept here. Weak
            // references let the state adapter drop fragments that are off screen without this
            // map keeping them alive.
            mRefs.put(position, new WeakReference<NewsDetailFragment>((NewsDetailFragment) fragment));
            return fragment;
        }

        @Override
        public int getCount() {
            // With no ids the pager has no pages.
            if (null == mIds) {
                return 0;
            }
            return mAllowSwipe ? mIds.length : 1;
        }
    }
}
