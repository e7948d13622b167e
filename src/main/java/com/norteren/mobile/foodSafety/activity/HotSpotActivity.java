/*
 * Shows a list of hot-spot news entries under a swipeable header of up to three focus stories.
 * Entries come page by page from HotSpotClient through RetrieveHotSpotListTask or, in offline
 * mode, from MyDBAdapter. A pull to refresh or a footer click goes through doRetrieveInfoTask,
 * which runs one task at a time and moves page. The task builds new lists from copies taken on the
 * UI thread, stores a refresh in the database, and swaps the lists in onPostExecute before
 * redrawing the adapter and header. Read flags on entries are set from a detail screen's result
 * and cleared by a broadcast.
 */
package com.norteren.mobile.foodSafety.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.adapter.HotSpotAdapter;
import com.norteren.mobile.foodSafety.data.FocusNews;
import com.norteren.mobile.foodSafety.data.HotSpot;
import com.norteren.mobile.foodSafety.db.MyDBAdapter;
import com.norteren.mobile.foodSafety.http.HotSpotClient;
import com.norteren.mobile.foodSafety.utils.Constants;
import com.norteren.mobile.foodSafety.utils.Global;
import com.norteren.mobile.foodSafety.utils.ImageDownloader;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.norteren.mobile.foodSafety.view.FrameImageView;
import com.norteren.mobile.foodSafety.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSpotActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Title under the header pager; set to the first focus story after loading and to the selected
     * story on each page change.
     */
    public TextView mTvNewsTitle;
    private LinearLayout mLlLoading;
    private ViewPager mPageView;
    private ImageView mIvLoading;
    /**
     * Three views in the header pager, one per focus story; the view at index i shows
     * mFocusNewsList.get(i).
     */
    private FrameImageView[] mFvNews;
    /**
     * Indicator dots, one per pager view; the selected one gets the chosen background and the one
     * left gets the plain one.
     */
    private ImageView[] mIvDots;
    private HotSpotAdapter mHotSpotAdapter;

    private PullToRefreshListView mListView;
    private TextView mFootViewText;
    private View footerView;
    private View headView;
    private BroadcastReceiver mBroadcastReceiver;
    private RetrieveHotSpotListTask mRetrieveHotSpotListTask;
    /**
     * Entries per request; the request offset is page * ENTRY_NUM, so page 2 asks from entry 50.
     */
    private final int ENTRY_NUM = 25;
    /**
     * Zero-based page of the last request; a refresh resets it to 0, and a next-page load raises
     * it first and lowers it again if there is no network or the request fails.
     */
    private int page = 0;
    /**
     * Backing list of the adapter; onPostExecute replaces its contents on the UI thread, while the
     * task fills its own copy.
     */
    private ArrayList<HotSpot> mHotSpotList;
    private ArrayList<FocusNews> mFocusNewsList;
    private AnimationDrawable mLoadingAnimation;
    // First animation
    private boolean shouldLoadAnimation = true;
    private MyDBAdapter mMyDBAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_spot_activity_layout);
        init();

        // With no connection the no-network view stays visible and
        // nothing is loaded, unless offline mode reads the saved entries.
        if (Global.isOfflineMode || NetworkUtil.getNetworkType(this) != NetworkUtil.TYPE_NONE) {
            findViewById(R.id.no_network).setVisibility(View.GONE);
            if (!Global.isOfflineMode) {
                mListView.refresh();
            } else {
                initFromDB();
            }
        }
        // The receiver is registered whatever the network state, and onDestroy unregisters it.
        registerBroadcastReceiver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The AnimationDrawable is started once the window has focus, and only on an online start
        // where a load follows; the flag keeps later focus changes from restarting it.
        if (!Global.isOfflineMode && NetworkUtil.getNetworkType(this) != NetworkUtil.TYPE_NONE
                && shouldLoadAnimation) {
            mLoadingAnimation.start();
            shouldLoadAnimation = false;
        }
    }

    protected void init() {
        initLayout();
        mTvTitle.setBackgroundResource(R.drawable.bg_jike_logo);

        mListView = (PullToRefreshListView) findViewById(R.id.hot_spot_list);

        // addHeaderView is called before setAdapter, which older ListView versions require for the
        // header to show.
        addHeadView();
        mHotSpotList = new ArrayList<>();
        mFocusNewsList = new ArrayList<>();
        mHotSpotAdapter = new HotSpotAdapter(this, mHotSpotList);
        mListView.setAdapter(mHotSpotAdapter);

        // Pull to refresh always asks for the first page again.
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                doRetrieveInfoTask(Constants.GET);
            }
        });

        mBtnLeft.setBackgroundResource(R.drawable.bg_app);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(HotSpotActivity.this, AppActivity.class));
            }
        });
        mBtnRight.setBackgroundResource(R.drawable.bg_my_follow);
        mBtnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotSpotActivity.this, MyFollowingActivity.class);
                startActivity(intent);
            }
        });
        mLlLoading = (LinearLayout) findViewById(R.id.index_loading);
        mIvLoading = (ImageView) findViewById(R.id.loading_ani);
        mIvLoading.setBackgroundResource(R.anim.loading_animation);
        // The drawable is taken back from the background so it can be started and stopped later.
        mLoadingAnimation = (AnimationDrawable) mIvLoading.getBackground();
        mMyDBAdapter = MyDBAdapter.getInstance(this);
    }

    private void registerBroadcastReceiver() {
        // A "clear_readed_token" broadcast resets the read flag of every entry in the list.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                clearReadedToken();
            }
        };
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("clear_readed_token");
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    /**
     * Offline mode shows what a refresh stored, with no network request and no footer.
     */
    private void initFromDB() {
        mLlLoading.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        mHotSpotList.clear();
        mFocusNewsList.clear();
        mHotSpotList.addAll(mMyDBAdapter.getAllHotSpotNews());
        mHotSpotAdapter.refresh(mHotSpotList);
        mFocusNewsList.addAll(mMyDBAdapter.getAllFocusNews());
        initFocusNews();
    }

    private void clearReadedToken() {
        Iterator<HotSpot> iterator = mHotSpotList.iterator();
        while (iterator.hasNext()) {
            HotSpot temp = iterator.next();
            temp.readed = false;
        }
        // The adapter is redrawn with the same list so the read marks disappear.
        mHotSpotAdapter.refresh(mHotSpotList);
    }

    private void addFooterView() {
        // Created once, on the first successful load outside offline mode; clicking it loads the
        // next page.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view_layout, null);
        mFootViewText = (TextView) footerView.findViewById(R.id.footer_view);
        mFootViewText.setText(R.string.next_fifteen);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doRetrieveInfoTask(Constants.GET_MORE);
            }
        });
        mListView.addFooterView(footerView);
    }

    private void addHeadView() {
        headView = LayoutInflater.from(this).inflate(R.layout.focus_news_layout, null);
        mFvNews = new FrameImageView[3];
        mIvDots = new ImageView[3];

        mPageView = (ViewPager) headView.findViewById(R.id.pageview);
        mTvNewsTitle = (TextView) headView.findViewById(R.id.news_title);
        mFvNews[0] = new FrameImageView(this);
        mFvNews[0].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mFvNews[1] = new FrameImageView(this);
        mFvNews[1].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mFvNews[2] = new FrameImageView(this);
        mFvNews[2].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // mListViews is filled in this order, so a pager position modulo 3 picks the view and the
        // dot with the same index.
        mListViews.add(mFvNews[0]);
        mListViews.add(mFvNews[1]);
        mListViews.add(mFvNews[2]);
        mPageView.setAdapter(new MyPagerAdapter(mListViews));
        mPageView.setOnPageChangeListener(this);
        mIvDots[0] = (ImageView) headView.findViewById(R.id.dot1);
        mIvDots[1] = (ImageView) headView.findViewById(R.id.dot2);
        mIvDots[2] = (ImageView) headView.findViewById(R.id.dot3);
        mListView.addHeaderView(headView);
        // Starting at 3 * 100 = 300 lets the user swipe both ways; 300 % 3 = 0 shows the first
        // view.
        mPageView.setCurrentItem(mListViews.size() * 100);
    }

    private void initFocusNews() {
        // Each focus story loads its image into the view of the same index, and a click opens the
        // detail screen with that story's id as a single page of type 1.
        for (int i = 0; i < mFocusNewsList.size(); ++i) {
            ImageDownloader.getInstance(this).download(
                    Utils.getLegalImgUrl(mFocusNewsList.get(i).imgUrl), mFvNews[i]);
            final long id = mFocusNewsList.get(i).id;
            mFvNews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HotSpotActivity.this, HotSpotDetailActivity.class);
                    intent.putExtra("single_id", id);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });
        }
        // With no focus news the title is left as it was.
        if (mFocusNewsList.size() > 0) {
            mTvNewsTitle.setText(mFocusNewsList.get(0).title);
        }
    }

    /**
     * Only one load runs at a time; a refresh or next-page request made while a task is running is
     * dropped and leaves page as it is, and a dropped refresh ends its header at once.
     */
    private void doRetrieveInfoTask(int flag) {
        if (mRetrieveHotSpotListTask == null
                || mRetrieveHotSpotListTask.getStatus() != AsyncTask.Status.RUNNING) {
            // page moves before the task starts, so doInBackground reads the new value;
            // onPreExecute sets it to 0 for a refresh.
            if (flag == Constants.GET_MORE)
                page++;
            mRetrieveHotSpotListTask = new RetrieveHotSpotListTask(this, flag);
            mRetrieveHotSpotListTask.execute();
        } else if (flag == Constants.GET) {
            mListView.onRefreshComplete();
        }
    }

    /*
     * Removes the entries that have no image URL.
     */
    private void clearEmptyPic() {
        // The index advances only when the entry stays, since remove shifts the next entry into
        // slot i; an URL of "null" counts as empty, the same test doInBackground uses.
        int i = 0;
        while (i < mHotSpotList.size()) {
            HotSpot mHotSpot = mHotSpotList.get(i);
            if (mHotSpot.imgUrl != null && !mHotSpot.imgUrl.equals("")
                    && !mHotSpot.imgUrl.equals("null")) {
                i++;
                continue;
            }
            mHotSpotList.remove(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the returned positions and requestCode are used as indexes into mHotSpotList; a
        // negative requestCode leaves every flag as it is.
        if (resultCode == RESULT_OK && requestCode >= 0) {
            ArrayList<Integer> successIds = data
                    .getIntegerArrayListExtra("success_ids");

            for (int i : successIds) {
                mHotSpotList.get(i).readed = true;
            }
            mHotSpotList.get(requestCode).readed = true;
            mHotSpotAdapter.refresh(mHotSpotList);
        }
    }

    /**
     * Runs one request: onPreExecute sets page and footer on the UI thread, doInBackground fetches
     * and builds the lists, and onPostExecute publishes them.
     */
    class RetrieveHotSpotListTask extends AsyncTask<Void, Void, Void> {
        private JSONObject json = null;
        private int flag = -1;
        private Context mContext;
        // Filled off the UI thread from copies taken on it, and put in place on success.
        private ArrayList<HotSpot> hotSpots = new ArrayList<HotSpot>(mHotSpotList);
        private ArrayList<FocusNews> focusNews = new ArrayList<FocusNews>(mFocusNewsList);

        public RetrieveHotSpotListTask(Context context, int flag) {
            mContext = context;
            this.flag = flag;
        }

        /**
         * With no network the task is cancelled before doInBackground runs, so onPostExecute is
         * skipped as well; a next page gives its page back and a refresh ends its header.
         */
        @Override
        protected void onPreExecute() {
            if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
                cancel(true);
                if (flag == Constants.GET_MORE)
                    page--;
                else
                    mListView.onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            } else if (flag == Constants.GET_MORE) {// GET_MORE loads the next page
                mFootViewText.setText(R.string.loading_now);
            } else {
                // A refresh always starts at the first page.
                page = 0;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // page is read on the worker thread after being set on the UI thread before execute;
            // page 1, for example, asks for offset 25, count 25.
            json = HotSpotClient.getHotSpotList(page * ENTRY_NUM, ENTRY_NUM);
            // Status 0 is taken as success; no response or any other status leaves the copies
            // untouched and onPostExecute treats the load as failed.
            if (json != null && json.optInt("status") == 0) {
                if (flag == Constants.GET) {// GET refreshes the whole list
                    hotSpots.clear();
                    focusNews.clear();
                    // Stored data is cleared before the new first page is inserted, and initFromDB
                    // reads it back in offline mode.
                    mMyDBAdapter.deleteNews(4);
                    mMyDBAdapter.deleteAllFocusNews();
                    JSONArray list = json.optJSONArray("hottrace_list");
                    for (int i = 0; i < list.length(); i++) {
                        HotSpot mHotSpot = new HotSpot(list.optJSONObject(i));
                        // Until three focus stories are found, entries with an image become focus
                        // news and the rest go to the list. With images on entries 2, 3 and 5 of
                        // five, those three become focus news and entries 1 and 4 stay in
                        // hotSpots, which clearEmptyPic later drops for having no image.
                        if (focusNews.size() < 3) {
                            if (mHotSpot.imgUrl != null && !mHotSpot.imgUrl.equals("")
                                    && !mHotSpot.imgUrl.equals("null")) {
                                // The first entries with an image become focus news
                                FocusNews mFocusNews = new FocusNews(mHotSpot.id,
                                        mHotSpot.title, mHotSpot.imgUrl);
                                focusNews.add(mFocusNews);
                                if (mMyDBAdapter.isOpen()) {
                                    mMyDBAdapter.insertFocusNews(mFocusNews);
                                }
                            } else {
                                hotSpots.add(mHotSpot);
                                mMyDBAdapter.insertHotSpotNews(mHotSpot);
                            }
                        } else {
                            // Once three focus stories exist, every entry goes to the list, with
                            // or without an image.
                            hotSpots.add(mHotSpot);
                            if (mMyDBAdapter.isOpen()) {
                                mMyDBAdapter.insertHotSpotNews(mHotSpot);
                            }
                        }
                    }
                    // The first entry's topicId is saved under "hot_trace_id"; an empty page saves
                    // nothing.
                    if (list.length() > 0) {
                        Utils.writeNewsId(HotSpotActivity.this, list.optJSONObject(0).optLong("topicId"),
                                "hot_trace_id");
                    }
                } else {
                    // A next page is appended to the copy of the current list; focus news stay as
                    // they were.
                    JSONArray list = json.optJSONArray("hottrace_list");
                    for (int i = 0; i < list.length(); i++) {
                        HotSpot mHotSpot = new HotSpot(list.optJSONObject(i));
                        hotSpots.add(mHotSpot);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (json != null && json.optInt("status") == 0) {
                // The swap happens on the UI thread, so the adapter never sees a half-built list.
                mHotSpotList.clear();
                mHotSpotList.addAll(hotSpots);
                mFocusNewsList.clear();
                mFocusNewsList.addAll(focusNews);
                // Entries with no image are dropped from the shown list, though a refresh may have
                // stored them.
                clearEmptyPic();
                if (!Global.isOfflineMode) {
                    // The footer is added once, and never in offline mode.
                    if (footerView == null) {
                        addFooterView();
                    }
                }
                mHotSpotAdapter.refresh(mHotSpotList);
                // Rebinds the header views to the new focus news.
                initFocusNews();
            } else if (flag == Constants.GET_MORE) {
                // A next page that failed gives its page back, so the same page is asked again.
                page--;
            }
            // Success or not, a refresh ends its header and a next page restores the footer text.
            if (flag == Constants.GET) {
                mListView.onRefreshComplete();
            } else {
                mFootViewText.setText(R.string.next_fifteen);
            }

            // The full-screen loading view is swapped for the list after the first load, whether
            // or not its animation has started yet.
            if (mLlLoading.getVisibility() == View.VISIBLE) {
                mLoadingAnimation.stop();
                mLlLoading.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Once the scroll state changes, the parent list may take touches again.
        mPageView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // While the header pages, the parent list is kept from taking the touch stream, so a
        // sideways swipe is not read as a list scroll.
        mPageView.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Index, 0 to 2, of the dot last marked as chosen.
     */
    int previousPage = 0;

    @Override
    public void onPageSelected(int sel) {
        final int size = mListViews.size();
        // Position 301, for example, gives 301 % 3 = 1, the second view and dot.
        sel = sel % size;
        if (mIvDots != null) {
            mIvDots[sel].setBackgroundResource(R.drawable.bg_dot_choosed);
            if (previousPage != sel) {
                mIvDots[previousPage].setBackgroundResource(R.drawable.bg_dot);
            }
        }
        // With fewer than three focus stories, views with no story leave the title as it was.
        if (mFocusNewsList != null && mFocusNewsList.size() > sel) {
            mTvNewsTitle.setText(mFocusNewsList.get(sel).title);
        }
        previousPage = sel;
    }

    /**
     * Views the header pager cycles through; as a field initializer it exists before onCreate, so
     * addHeadView can fill it.
     */
    private List<View> mListViews = new ArrayList<View>();

    /**
     * Loops a fixed set of views over an endless count by taking each position modulo the number
     * of views.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Nothing is removed, so the three views stay attached to the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // An endless count lets the header wrap in both directions from its start at 300.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A view coming round again is still attached, since destroyItem removes nothing;
            // addView then throws, the exception is ignored, and the view stays in place.
            try {
                ((ViewPager) container).addView(mListViews.get(position % mListViews.size()));
            } catch (Exception e) {
            }
            return mListViews.get(position % (mListViews.size()));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
