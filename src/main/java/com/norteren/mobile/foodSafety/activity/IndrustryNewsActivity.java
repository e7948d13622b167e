/*
 * Shows news from four channels, each in its own pull-to-refresh list paged inside a ViewPager
 * that only the channel tabs can move. Every per-channel field comes in a set of four suffixed 1
 * to 4 and chosen by mCurrentPos, while mCurrentType holds the matching server type code (1, 0, 2,
 * 3 for tabs 1 to 4). A pull or a footer tap calls doRetrieveInfoTask, whose
 * RetrieveIndrustryNewsListTask asks the server for 25 entries at mCurrentPage and then fills the
 * list and its database copy; offline mode fills lists from the database instead. The tabs stay
 * locked while a task runs, so the shared current fields stay fixed until it ends.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.adapter.IndrustryNewsAdapter;
import com.norteren.mobile.foodSafety.data.IndrustryNews;
import com.norteren.mobile.foodSafety.db.MyDBAdapter;
import com.norteren.mobile.foodSafety.http.IndrusrtyNewsClient;
import com.norteren.mobile.foodSafety.utils.Constants;
import com.norteren.mobile.foodSafety.utils.Global;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.norteren.mobile.foodSafety.view.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndrustryNewsActivity extends BaseActivity{	
	private BroadcastReceiver mBroadcastReceiver;
	private TextView mTv1, mTv2, mTv3, mTv4;
	private ImageView mIv1, mIv2, mIv3, mIv4;
	/**
	 * Server type codes. Their order differs from the tab order: tab 1 is type 1 and tab 2 is type
	 * 0. They also index NEWS_ID_KEYS.
	 */
	private final int TYPE_CONSUMPTION_ALERT = 1, TYPE_CHECK_EXPO = 0, TYPE_AUTHORITY_PUB = 2, TYPE_ALIAN_FOOD = 3;
	/**
	 * Page size: page n starts at entry n * 25, so page 2 asks for entries 50 to 74.
	 */
	private final int ENTRY_NUM = 25;
	/** Preference keys of each type's newest id, indexed by type. */
	private final String[] NEWS_ID_KEYS = {Constants.CHECK_EXPO_ID, Constants.CONSUMPTION_ALERT_ID, Constants.AUTHORITY_PUB_ID, Constants.ALIAN_FOOD_ID};
	private ViewPager mViewPager;
	private PullToRefreshListView mListView1, mListView2, mListView3, mListView4;
	private IndrustryNewsAdapter mIndrustryNewsAdapter1, mIndrustryNewsAdapter2, mIndrustryNewsAdapter3, mIndrustryNewsAdapter4;
	/**
	 * Footer label and footer view per list, indexed 0 to 3 (mCurrentPos - 1); a null slot means
	 * that list has no footer yet.
	 */
	private TextView mFootViewText[];
	private View[] mFooterView;
	/**
	 * mCurrentPos is the 1-based tab shown and mCurrentType is its server code; both start on the
	 * first tab.
	 */
	private int mCurrentType = TYPE_CONSUMPTION_ALERT, mCurrentPos = 1;
	/**
	 * Rows backing each adapter; they are changed in place and handed back through the adapter's
	 * refresh.
	 */
	private ArrayList<IndrustryNews> mIndrustryNewsList1, mIndrustryNewsList2, mIndrustryNewsList3, mIndrustryNewsList4;
	/**
	 * Kept so doRetrieveInfoTask can check whether the last fetch is still running.
	 */
	private RetrieveIndrustryNewsListTask mRetrieveIndrustryNewsListTask;
	/**
	 * Page counters per channel, plus mCurrentPage, the counter the task actually sends; a tab
	 * switch copies the channel's counter into it. mCurrentPage starts as mPage1, which is 0 at
	 * that point.
	 */
	private int mPage1 = 0, mPage2 = 0, mPage3 = 0, mPage4 = 0, mCurrentPage = mPage1;
	/**
	 * Set once a channel has rows, from the server or the database; a tap on a loaded tab then
	 * only switches the page.
	 */
	private boolean mDidGet1 = false, mDidGet2 = false, mDidGet3 = false, mDidGet4 = false;
	/**
	 * Local cache of the news, written on each successful fetch and read in offline mode.
	 */
	private MyDBAdapter mMyDBAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is registered after init because its callback touches the lists and
		// adapters that init creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indrusrty_news_activity_layout);
		init();
		registerBroadcastReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if registration got as far as setting the receiver.
		if (mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Wires the tabs, builds the four lists and their adapters, and starts the first load. The
	 * lists must exist before initViewPager hands them to the pager, and the adapters before any
	 * load fills them.
	 */
	private void init() {
		initLayout();
		mTvTitle.setBackgroundResource(R.drawable.bg_jike_logo);
		mBtnRight.setBackgroundResource(R.drawable.bg_search);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndrustryNewsActivity.this, NewsSearchActivity.class));
			}
		});
		mTv1 = (TextView) findViewById(R.id.consumption_alert_list);
		mTv1.setTextColor(Color.rgb(14, 66, 194));
		mTv2 = (TextView) findViewById(R.id.check_expo_list);
		mTv3 = (TextView) findViewById(R.id.authority_pub_list);
		mTv4 = (TextView) findViewById(R.id.alian_food_list);
		mIv1 = (ImageView) findViewById(R.id.iv1);
		mIv2 = (ImageView) findViewById(R.id.iv2);
		mIv3 = (ImageView) findViewById(R.id.iv3);
		mIv4 = (ImageView) findViewById(R.id.iv4);
		findViewById(R.id.channel1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tab listener sets highlight, type code, restored page counter and position
				// before loading, then moves the pager; getNews and initFromDB read these fields,
				// so they must be set first.
				changeChannel(1);
				mCurrentType = TYPE_CONSUMPTION_ALERT;
				mCurrentPage = mPage1;
				mCurrentPos = 1;
				mViewPager.setCurrentItem(0);
				// A loaded channel keeps its rows; only an empty one triggers a fetch or a
				// database read.
				if (mDidGet1) return;
				if (!Global.isOfflineMode)
					getNews();
				else
					initFromDB(TYPE_CONSUMPTION_ALERT);
			}
		});
		findViewById(R.id.channel2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeChannel(2);
				mCurrentType = TYPE_CHECK_EXPO;
				mCurrentPage = mPage2;
				mCurrentPos = 2;
				mViewPager.setCurrentItem(1);
				if (mDidGet2) return;
				if (!Global.isOfflineMode)
					getNews();
				else
					initFromDB(TYPE_CHECK_EXPO);
			}
		});
		findViewById(R.id.channel3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeChannel(3);
				mCurrentType = TYPE_AUTHORITY_PUB;
				mCurrentPage = mPage3;
				mCurrentPos = 3;
				mViewPager.setCurrentItem(2);
				if (mDidGet3) return;
				if (!Global.isOfflineMode)
					getNews();
				else
					initFromDB(TYPE_AUTHORITY_PUB);
			}
		});
		findViewById(R.id.channel4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeChannel(4);
				mCurrentType = TYPE_ALIAN_FOOD;
				mCurrentPage = mPage4;
				mCurrentPos = 4;
				mViewPager.setCurrentItem(3);
				if (mDidGet4) return;
				if (!Global.isOfflineMode)
					getNews();
				else
					initFromDB(TYPE_ALIAN_FOOD);
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.page_view);
		LayoutInflater mLi = LayoutInflater.from(this);
		mListView1 = (PullToRefreshListView)mLi.inflate(R.layout.indrustry_news_pager_item, null);
		// Every list refreshes the channel named by mCurrentPos rather than its own index; the
		// pager shows one list at a time and swipes are blocked.
		mListView1.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRetrieveInfoTask(mCurrentPos, Constants.GET);
			}
		});
		mListView2 = (PullToRefreshListView)mLi.inflate(R.layout.indrustry_news_pager_item, null);
		mListView2.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRetrieveInfoTask(mCurrentPos, Constants.GET);
			}
		});
		mListView3 =(PullToRefreshListView) mLi.inflate(R.layout.indrustry_news_pager_item, null);
		mListView3.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRetrieveInfoTask(mCurrentPos, Constants.GET);
			}
		});
		mListView4 = (PullToRefreshListView)mLi.inflate(R.layout.indrustry_news_pager_item, null);
		mListView4.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doRetrieveInfoTask(mCurrentPos, Constants.GET);
			}
		});
		initViewPager();
		
		// Sized for the four lists; footers are created later, after a list's first successful
		// fetch.
		mFootViewText = new TextView[4];
		mFooterView = new View[4];
		mIndrustryNewsList1 = new ArrayList<IndrustryNews>();
		mIndrustryNewsList2 = new ArrayList<IndrustryNews>();
		mIndrustryNewsList3 = new ArrayList<IndrustryNews>();
		mIndrustryNewsList4 = new ArrayList<IndrustryNews>();
		mIndrustryNewsAdapter1 = new IndrustryNewsAdapter(this, mIndrustryNewsList1);
		mIndrustryNewsAdapter2 = new IndrustryNewsAdapter(this, mIndrustryNewsList2);
		mIndrustryNewsAdapter3 = new IndrustryNewsAdapter(this, mIndrustryNewsList3);
		mIndrustryNewsAdapter4 = new IndrustryNewsAdapter(this, mIndrustryNewsList4);
		mListView1.setAdapter(mIndrustryNewsAdapter1);
		mListView2.setAdapter(mIndrustryNewsAdapter2);
		mListView3.setAdapter(mIndrustryNewsAdapter3);
		mListView4.setAdapter(mIndrustryNewsAdapter4);
		
		// Must be set before the first load below, which reads from or writes to the database.
		mMyDBAdapter = MyDBAdapter.getInstance(this);
		// offline mode reads the saved news even with no connection
		if (Global.isOfflineMode || NetworkUtil.getNetworkType(this) != NetworkUtil.TYPE_NONE){
			findViewById(R.id.no_network).setVisibility(View.GONE);
			// Online, list 1's refresh() is called; offline, channel 1 is filled from the
			// database. With no network outside offline mode nothing loads and the no-network view
			// stays shown.
			if (!Global.isOfflineMode)
				mListView1.refresh();
			else
				initFromDB(TYPE_CONSUMPTION_ALERT);
		}
				
	}
	
	/**
	 * Pages are the four fixed list views in tab order, so pager item n is tab n + 1.
	 */
	private void initViewPager() {
		final ArrayList<PullToRefreshListView> views = new ArrayList<PullToRefreshListView>();
		views.add(mListView1);
		views.add(mListView2);
		views.add(mListView3);
		views.add(mListView4);
		PagerAdapter mAdapter = new PagerAdapter() {
			// Removes the same view that instantiateItem added for this position.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Adds the page view itself to the pager and returns it as the page key, which is why
			// isViewFromObject compares by identity.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}			

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			// No pager state is saved, so restoreState has nothing to read.
			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}			
		};
		mViewPager.setAdapter(mAdapter);
		// swiping between pages is disabled; channels switch via the tabs
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}
	
	/**
	 * Locks or unlocks all four tabs; the task locks them while it runs so mCurrentType,
	 * mCurrentPage and mCurrentPos cannot change under it.
	 */
	private void enable(boolean flag) {
		findViewById(R.id.channel1).setClickable(flag);
		findViewById(R.id.channel2).setClickable(flag);
		findViewById(R.id.channel3).setClickable(flag);
		findViewById(R.id.channel4).setClickable(flag);
	}
	
	/**
	 * Highlights tab pos in blue with the selected indicator and greys the other three. Any pos
	 * other than 1 to 3 selects tab 4.
	 */
	private void changeChannel(int pos) {
		int res1 = R.drawable.bg_news_pos_hint, res2 = R.drawable.bg_news_pos_hint_default;
		if (pos == 1) {
			mTv1.setTextColor(Color.rgb(14, 66, 194));
			mTv2.setTextColor(Color.rgb(33, 33, 33));
			mTv3.setTextColor(Color.rgb(33, 33, 33));
			mTv4.setTextColor(Color.rgb(33, 33, 33));
			mIv1.setImageResource(res1);
			mIv2.setImageResource(res2);
			mIv3.setImageResource(res2);
			mIv4.setImageResource(res2);
		} else if (pos == 2) {
			mTv1.setTextColor(Color.rgb(33, 33, 33));
			mTv2.setTextColor(Color.rgb(14, 66, 194));
			mTv3.setTextColor(Color.rgb(33, 33, 33));
			mTv4.setTextColor(Color.rgb(33, 33, 33));
			mIv1.setImageResource(res2);
			mIv2.setImageResource(res1);
			mIv3.setImageResource(res2);
			mIv4.setImageResource(res2);
		} else if (pos == 3) {
			mTv1.setTextColor(Color.rgb(33, 33, 33));
			mTv2.setTextColor(Color.rgb(33, 33, 33));
			mTv3.setTextColor(Color.rgb(14, 66, 194));
			mTv4.setTextColor(Color.rgb(33, 33, 33));
			mIv1.setImageResource(res2);
			mIv2.setImageResource(res2);
			mIv3.setImageResource(res1);
			mIv4.setImageResource(res2);
		} else {
			mTv1.setTextColor(Color.rgb(33, 33, 33));
			mTv2.setTextColor(Color.rgb(33, 33, 33));
			mTv3.setTextColor(Color.rgb(33, 33, 33));
			mTv4.setTextColor(Color.rgb(14, 66, 194));
			mIv1.setImageResource(res2);
			mIv2.setImageResource(res2);
			mIv3.setImageResource(res2);
			mIv4.setImageResource(res1);
		}
	}
	
	/**
	 * Listens for the clear_readed_token broadcast while the activity lives; onDestroy removes it.
	 */
	private void registerBroadcastReceiver() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				clearReadedToken();
			}
			
		};
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("clear_readed_token");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	/**
	 * Clears the read flag on every item of all four lists, not only the shown one, and redraws
	 * each adapter.
	 */
	private void clearReadedToken() {
		for (IndrustryNews mIndrustryNews : mIndrustryNewsList1)
			mIndrustryNews.readed = false;
		for (IndrustryNews mIndrustryNews : mIndrustryNewsList2)
			mIndrustryNews.readed = false;
		for (IndrustryNews mIndrustryNews : mIndrustryNewsList3)
			mIndrustryNews.readed = false;
		for (IndrustryNews mIndrustryNews : mIndrustryNewsList4)
			mIndrustryNews.readed = false;
		mIndrustryNewsAdapter1.refresh(mIndrustryNewsList1);
		mIndrustryNewsAdapter2.refresh(mIndrustryNewsList2);
		mIndrustryNewsAdapter3.refresh(mIndrustryNewsList3);
		mIndrustryNewsAdapter4.refresh(mIndrustryNewsList4);
	}
	
	/**
	 * Marks items read after a child activity returns RESULT_OK. requestCode and each success_ids
	 * entry are indexes into the list of the tab shown now, so a requestCode of 3 marks the fourth
	 * item. Other result codes change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<Integer> successIds = data.getIntegerArrayListExtra("success_ids");
			if (mCurrentPos == 1) {
				for (int i : successIds)
					mIndrustryNewsList1.get(i).readed = true;
				mIndrustryNewsList1.get(requestCode).readed = true;
				mIndrustryNewsAdapter1.refresh(mIndrustryNewsList1);
			} else if (mCurrentPos == 2) {
				for (int i : successIds)
					mIndrustryNewsList2.get(i).readed = true;
				mIndrustryNewsList2.get(requestCode).readed = true;
				mIndrustryNewsAdapter2.refresh(mIndrustryNewsList2);
			} else if (mCurrentPos == 3) {
				for (int i : successIds)
					mIndrustryNewsList3.get(i).readed = true;
				mIndrustryNewsList3.get(requestCode).readed = true;
				mIndrustryNewsAdapter3.refresh(mIndrustryNewsList3);
			} else if (mCurrentPos == 4) {
				for (int i : successIds)
					mIndrustryNewsList4.get(i).readed = true;
				mIndrustryNewsList4.get(requestCode).readed = true;
				mIndrustryNewsAdapter4.refresh(mIndrustryNewsList4);
			}
		}
	}
	
	/**
	 * Appends all stored rows of a type code to its list and ends that list's refresh header. It
	 * appends rather than replaces; each caller reaches it only while that channel's loaded flag
	 * is still false, so rows are not added twice. Type codes other than 1, 0 and 2 go to list 4.
	 */
	private void initFromDB(int type) {
		if (type == TYPE_CONSUMPTION_ALERT) {
			mDidGet1 = true;
			mIndrustryNewsList1.addAll(mMyDBAdapter.getAllIndrustryNews(type));
			mIndrustryNewsAdapter1.refresh(mIndrustryNewsList1);
			mListView1.onRefreshComplete();
		} else if (type == TYPE_CHECK_EXPO) {
			mDidGet2 = true;
			mIndrustryNewsList2.addAll(mMyDBAdapter.getAllIndrustryNews(type));
			mIndrustryNewsAdapter2.refresh(mIndrustryNewsList2);
			mListView2.onRefreshComplete();
		} else if (type == TYPE_AUTHORITY_PUB) {
			mDidGet3 = true;
			mIndrustryNewsList3.addAll(mMyDBAdapter.getAllIndrustryNews(type));
			mIndrustryNewsAdapter3.refresh(mIndrustryNewsList3);
			mListView3.onRefreshComplete();
		} else {
			mDidGet4 = true;
			mIndrustryNewsList4.addAll(mMyDBAdapter.getAllIndrustryNews(type));
			mIndrustryNewsAdapter4.refresh(mIndrustryNewsList4);
			mListView4.onRefreshComplete();
		}
	}
	
	private void getNews() {
		// Calls refresh() on the list of the shown tab; any position other than 1 to 3 means list
		// 4.
		if (mCurrentPos == 1)
			mListView1.refresh();
		else if (mCurrentPos == 2)
			mListView2.refresh();
		else if (mCurrentPos == 3)
			mListView3.refresh();
		else
			mListView4.refresh();
	}
	
	/**
	 * Builds the next-25 footer for list slot pos (0-based) and stores its view and label so the
	 * task can relabel it while loading. A tap on it loads the next page of the shown tab.
	 */
	private void addFooterView(ListView lv, int pos) {
		mFooterView[pos] = LayoutInflater.from(this).inflate(R.layout.footer_view_layout, null);
		mFootViewText[pos] = (TextView)mFooterView[pos].findViewById(R.id.footer_view);
		mFootViewText[pos].setText(R.string.next_twenty_five);
		mFooterView[pos].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRetrieveInfoTask(mCurrentPos, Constants.GET_MORE);
			}
		});
		lv.addFooterView(mFooterView[pos]);
	}
	
	/**
	 * pos is the 1-based tab; flag is Constants.GET for a refresh from page 0 or
	 * Constants.GET_MORE for the next page.
	 */
	private void doRetrieveInfoTask(int pos, int flag) {
		// Only one fetch may run at a time. A refresh or "next" request made while a task is
		// RUNNING is dropped silently rather than queued, and leaves the page counters as they are;
		// a dropped refresh ends its header at once.
		if (mRetrieveIndrustryNewsListTask == null 
				|| mRetrieveIndrustryNewsListTask.getStatus() != AsyncTask.Status.RUNNING) {
			// For "next", both the shared page counter and the per-channel counter are advanced.
			// This lets a later tab switch restore the channel's page into mCurrentPage.
			if (flag == Constants.GET_MORE) {
				// Example: with mPage1 at 0, a footer tap on tab 1 raises both counters to 1, so
				// the request starts at entry 25.
				mCurrentPage++;
				if (pos == 1)
					mPage1++;
				else if (pos == 2)
					mPage2++;
				else if (pos == 3)
					mPage3++;
				else if (pos == 4)
					mPage4++;
			}
			// A new task object each time, since an AsyncTask executes only once; its onPreExecute
			// runs inside execute() before it returns.
			mRetrieveIndrustryNewsListTask = new RetrieveIndrustryNewsListTask(IndrustryNewsActivity.this, pos, flag);
			mRetrieveIndrustryNewsListTask.execute();
		} else if (flag == Constants.GET) {
			getListView(pos).onRefreshComplete();
		}
	}

	/**
	 * Maps a 1-based tab to its list; anything but 1, 2 or 3 gives list 4.
	 */
	private PullToRefreshListView getListView(int pos) {
		return pos == 1 ? mListView1 : pos == 2 ? mListView2 : pos == 3 ? mListView3 : mListView4;
	}
	
	/**
	 * Fetches one page for tab pos, then merges it into that channel's list and database cache on
	 * the UI thread. It reads mCurrentType and mCurrentPage from the activity rather than storing
	 * them, which holds because the tabs stay locked from onPreExecute to onPostExecute.
	 */
	class RetrieveIndrustryNewsListTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;
		/**
		 * Server reply; stays null if the client returned none, which onPostExecute treats as a
		 * failure.
		 */
		private JSONObject json;
		private int pos, flag;
		
		public RetrieveIndrustryNewsListTask(Context context, int pos, int flag) {
			mContext = context;
			this.pos = pos;
			this.flag = flag;
		}
		
		@Override
		protected void onPreExecute() {		
			// With no connection, the task is cancelled before doInBackground. The footer text and
			// the clickable state of the tabs are then left as they were, a refresh ends its
			// header, and the page counters raised by the footer are stepped back, so the refused
			// page is asked again.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				// Once cancelled here, doInBackground and onPostExecute do not run, and
				// enable(false) below is never reached, so nothing needs unlocking.
				cancel(true);
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				if (flag == Constants.GET_MORE)
					givePageBack();
				else
					getListView(pos).onRefreshComplete();
				return;
			}
			// GET_MORE appends the next page, so only the footer label changes. GET is a pull
			// refresh that restarts the channel at page 0.
			if (flag == Constants.GET_MORE) 
				mFootViewText[mCurrentPos - 1].setText(R.string.loading_now);
			else {
				// Resetting here, on the UI thread before doInBackground starts, makes the request
				// ask for offset 0.
				if (pos == 1)
					mCurrentPage = mPage1 = 0;
				else if (pos == 2)
					mCurrentPage = mPage2 = 0;
				else if (pos == 3)
					mCurrentPage = mPage3 = 0;
				else if (pos == 4)
					mCurrentPage = mPage4 = 0;
			}
			// Locks the tabs until onPostExecute unlocks them.
			enable(false);
		}
		
		/** Steps back the page counters that a "next" tap raised. */
		private void givePageBack() {
			// Example: a failed footer tap on tab 2 that raised mPage2 to 3 puts it and
			// mCurrentPage back to 2.
			mCurrentPage--;
			if (pos == 1)
				mPage1--;
			else if (pos == 2)
				mPage2--;
			else if (pos == 3)
				mPage3--;
			else if (pos == 4)
				mPage4--;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread: the offset is mCurrentPage * 25 and the count is 25, so
			// page 0 asks for entries 0 to 24.
			json = IndrusrtyNewsClient.getIndrusrtyNewsList(mCurrentType, mCurrentPage * ENTRY_NUM, ENTRY_NUM);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Rows are merged only when a reply arrived with status 0; any other reply leaves the
			// list and the cache untouched.
			if (json != null) {
				if (json.optInt("status") == 0) {
					// A refresh empties the in-memory list first, so the new page replaces what
					// was shown.
					if (flag == Constants.GET) {
						if (pos == 1)
							mIndrustryNewsList1.clear();
						else if (pos == 2)
							mIndrustryNewsList2.clear();
						else if (pos == 3)
							mIndrustryNewsList3.clear();
						else if (pos == 4)
							mIndrustryNewsList4.clear();	
						// The channel's cached rows are replaced by a refresh; "next page" loads
						// add their rows, so the database holds every page loaded since.
						if (pos == 1)
							mMyDBAdapter.deleteNews(TYPE_CONSUMPTION_ALERT);
						else if (pos == 2)
							mMyDBAdapter.deleteNews(TYPE_CHECK_EXPO);
						else if (pos == 3)
							mMyDBAdapter.deleteNews(TYPE_AUTHORITY_PUB);
						else if (pos == 4)
							mMyDBAdapter.deleteNews(TYPE_ALIAN_FOOD);
					}
					// Each entry is added to the list and saved under the channel's type code. The
					// loaded flag is set only if the page had at least one entry, so after an
					// empty reply the next tap on that tab fetches again.
					JSONArray list = json.optJSONArray("news_list");
					for (int i = 0; i < list.length(); i++) {
						IndrustryNews mIndrustryNews = new IndrustryNews(list.optJSONObject(i));
						if (pos == 1) {	
							mDidGet1 = true;
							mIndrustryNewsList1.add(mIndrustryNews);
							mMyDBAdapter.insertIndrustryNews(mIndrustryNews, TYPE_CONSUMPTION_ALERT);
						} else if (pos == 2) {
							mDidGet2 = true;
							mIndrustryNewsList2.add(mIndrustryNews);
							mMyDBAdapter.insertIndrustryNews(mIndrustryNews, TYPE_CHECK_EXPO);
						} else if (pos == 3) {
							mDidGet3 = true;
							mIndrustryNewsList3.add(mIndrustryNews);
							mMyDBAdapter.insertIndrustryNews(mIndrustryNews, TYPE_AUTHORITY_PUB);
						} else if (pos == 4) {
							mDidGet4 = true;
							mIndrustryNewsList4.add(mIndrustryNews);
							mMyDBAdapter.insertIndrustryNews(mIndrustryNews, TYPE_ALIAN_FOOD);
						}
					}
					// The newest id of the channel is kept for the new-item notifications.
					if (flag == Constants.GET && list.length() > 0)
						Utils.writeNewsId(mContext, list.optJSONObject(0).optLong("topicId"), NEWS_ID_KEYS[mCurrentType]);
					// The footer is added once per list on its first successful load and never in
					// offline mode; tab 4 redraws before adding it, the others after.
					if (mCurrentPos == 1) {
						if (!Global.isOfflineMode && mFooterView[0] == null)
							addFooterView(mListView1, 0);
						mIndrustryNewsAdapter1.refresh(mIndrustryNewsList1);
					} else if (mCurrentPos == 2) {
						if (!Global.isOfflineMode && mFooterView[1] == null)
							addFooterView(mListView2, 1);
						mIndrustryNewsAdapter2.refresh(mIndrustryNewsList2);
					} else if (mCurrentPos == 3) {
						if (!Global.isOfflineMode && mFooterView[2] == null)
							addFooterView(mListView3, 2);
						mIndrustryNewsAdapter3.refresh(mIndrustryNewsList3);
					} else if (mCurrentPos == 4) {
						mIndrustryNewsAdapter4.refresh(mIndrustryNewsList4);
						if (!Global.isOfflineMode && mFooterView[3] == null)
							addFooterView(mListView4, 3);
					}
				}
			}
			// A "next" load that failed steps its page counters back, so the same page is asked
			// again.
			if (flag == Constants.GET_MORE && (json == null || json.optInt("status") != 0))
				givePageBack();
			// Tabs unlock after every finished task, whether it loaded rows or not.
			enable(true);
			// A refresh ends its header with a last-update time; a next-page load restores the
			// footer label that onPreExecute set to loading.
			if (flag == Constants.GET) {
				if (mCurrentPos == 1)
					mListView1.onRefreshComplete(mContext.getString(R.string.last_update) + Utils.getComplexTimeString(System.currentTimeMillis()));
				else if (mCurrentPos == 2)
					mListView2.onRefreshComplete(mContext.getString(R.string.last_update) + Utils.getComplexTimeString(System.currentTimeMillis()));
				else if (mCurrentPos == 3)
					mListView3.onRefreshComplete(mContext.getString(R.string.last_update) + Utils.getComplexTimeString(System.currentTimeMillis()));
				else
					mListView4.onRefreshComplete(mContext.getString(R.string.last_update) + Utils.getComplexTimeString(System.currentTimeMillis()));
			} else 
				mFootViewText[mCurrentPos - 1].setText(R.string.next_twenty_five);
		}
	}
}
