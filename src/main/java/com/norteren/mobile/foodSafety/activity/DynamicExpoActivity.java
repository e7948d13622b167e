package com.norteren.mobile.foodSafety.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.adapter.DynamicExpoAdapter;
import com.norteren.mobile.foodSafety.data.DynamicExpo;
import com.norteren.mobile.foodSafety.db.MyDBAdapter;
import com.norteren.mobile.foodSafety.http.DynamicExpoClient;
import com.norteren.mobile.foodSafety.http.FoodSearchClient;
import com.norteren.mobile.foodSafety.utils.Constants;
import com.norteren.mobile.foodSafety.utils.Global;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.norteren.mobile.foodSafety.view.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 动态曝光
 */
public class DynamicExpoActivity extends BaseActivity {

	/**
	 * Page size for both lists; the request offset is the page index times this, so page 2 starts
	 * at item 50.
	 */
	private final int ENTRY_NUM = 25;
	private int page1 = 0;
	private int page2 = 0;
	private PullToRefreshListView mListView1;
	private PullToRefreshListView mListView2;

	private View mFooterView1;
	private View mFooterView2;
	private TextView mFootViewText1;
	private TextView mFootViewText2;

	private DynamicExpoAdapter mEnterpriseDynamicExpoAdapter;
	private DynamicExpoAdapter mFoodDynamicExpoAdapter;

	private ArrayList<DynamicExpo> mFoodDynamicExpoList;
	private ArrayList<DynamicExpo> mEnterpriseDynamicExpoList;

	private ImageView mIv1;
	private ImageView mIv2;
	private TextView mTv1;// 商品动态曝光
	private TextView mTv2;// 企业违规曝光

	private MyDBAdapter mMyDBAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_expo_activity_layout);
		init();

	}

	protected void init() {
		initLayout();
		mTvTitle.setBackgroundResource(R.drawable.bg_jike_logo);
		mBtnRight.setBackgroundResource(R.drawable.bg_search);

		mBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DynamicExpoActivity.this,
						SearchActivity.class));
			}
		});

		mTv1 = (TextView) findViewById(R.id.food_expo);
		mTv2 = (TextView) findViewById(R.id.enterprise_expo);
		mIv1 = (ImageView) findViewById(R.id.iv1);
		mIv2 = (ImageView) findViewById(R.id.iv2);

		mTv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mListView1.setVisibility(View.VISIBLE);
				mListView2.setVisibility(View.GONE);
				mTv1.setTextColor(Color.rgb(14, 66, 194));
				mTv2.setTextColor(Color.rgb(33, 33, 33));
				mIv1.setImageResource(R.drawable.bg_news_pos_hint);
				mIv2.setImageResource(R.drawable.bg_news_pos_hint_default);
			}
		});

		mTv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView1.setVisibility(View.GONE);
				mListView2.setVisibility(View.VISIBLE);
				mTv2.setTextColor(Color.rgb(14, 66, 194));
				mTv1.setTextColor(Color.rgb(33, 33, 33));
				mIv2.setImageResource(R.drawable.bg_news_pos_hint);
				mIv1.setImageResource(R.drawable.bg_news_pos_hint_default);
				// The enterprise list is loaded lazily, only on the first switch to its tab while
				// it is still empty.
				if (mEnterpriseDynamicExpoList.size() == 0) {
					// Offline mode reads the cached rows for type 1 instead of calling the server.
					if (!Global.isOfflineMode) {
						mListView2.refresh();
					} else {
						initFromDB(1);
					}
				}
			}
		});

		mListView1 = (PullToRefreshListView) findViewById(R.id.food_dynamic_expo_list);
		mListView1
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						doRetrieveFoodInfoTask(Constants.GET);
					}
				});

		mListView2 = (PullToRefreshListView) findViewById(R.id.enterprise_dynamic_expo_list);
		mListView2
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						doRetrieveEnterpriseInfoTask(Constants.GET);
					}
				});

		mFoodDynamicExpoList = new ArrayList<DynamicExpo>();
		mFoodDynamicExpoAdapter = new DynamicExpoAdapter(
				DynamicExpoActivity.this, mFoodDynamicExpoList, 0);
		mEnterpriseDynamicExpoList = new ArrayList<DynamicExpo>();
		mEnterpriseDynamicExpoAdapter = new DynamicExpoAdapter(
				DynamicExpoActivity.this, mEnterpriseDynamicExpoList, 1);

		mListView1.setAdapter(mFoodDynamicExpoAdapter);
		mListView2.setAdapter(mEnterpriseDynamicExpoAdapter);
		
		mMyDBAdapter = MyDBAdapter.getInstance(this);

		// With no network nothing is loaded and the no-network view stays visible,
		// unless offline mode reads the saved entries.
		if (Global.isOfflineMode || NetworkUtil.getNetworkType(this) != NetworkUtil.TYPE_NONE) {
			findViewById(R.id.no_network).setVisibility(View.GONE);
			if (!Global.isOfflineMode) {
				mListView1.refresh();
			} else {
				initFromDB(0);
			}
		}
	}

	/**
	 * 增加 商品动态曝光 底部按钮
	 */
	private void addFooterViewFood() {
		mFooterView1 = LayoutInflater.from(this).inflate(
				R.layout.footer_view_layout, null);
		mFootViewText1 = (TextView) mFooterView1.findViewById(R.id.footer_view);
		mFootViewText1.setText(R.string.next_twenty_five);
		mFooterView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRetrieveFoodInfoTask(Constants.GET_MORE);
			}
		});
		mListView1.addFooterView(mFooterView1);
	}

	/**
	 * 增加 企业违规曝光 底部按钮
	 */
	private void addFooterViewEnterprise() {
		mFooterView2 = LayoutInflater.from(this).inflate(
				R.layout.footer_view_layout, null);
		mFootViewText2 = (TextView) mFooterView2.findViewById(R.id.footer_view);
		mFootViewText2.setText(R.string.next_twenty_five);
		mFooterView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRetrieveEnterpriseInfoTask(Constants.GET_MORE);
			}
		});
		mListView2.addFooterView(mFooterView2);
	}

	/**
	 * 商品动态曝光
	 * 
	 * @param flag
	 */
	private RetrieveFoodDynamicExpoListTask mRetrieveFoodDynamicExpoListTask;

	private void doRetrieveFoodInfoTask(int flag) {
		// At most one food task runs at a time; a refresh or footer tap during a running task is
		// dropped, not queued, and a dropped refresh ends its header at once. A footer tap
		// advances the page counter only when its task starts; a task cancelled for lack of
		// network or a failed request steps it back.
		if (mRetrieveFoodDynamicExpoListTask == null
				|| mRetrieveFoodDynamicExpoListTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (flag == Constants.GET_MORE)
				page1++;
			mRetrieveFoodDynamicExpoListTask = new RetrieveFoodDynamicExpoListTask(
					this, flag);
			mRetrieveFoodDynamicExpoListTask.execute();
		} else if (flag == Constants.GET) {
			mListView1.onRefreshComplete();
		}
	}

	/**
	 * 企业违规曝光
	 * 
	 * @param flag
	 */
	private RetrieveEnterpriseDynamicExpoListTask mRetrieveEnterpriseDynamicExpoListTask;

	private void doRetrieveEnterpriseInfoTask(int flag) {
		// One enterprise task at a time; later requests are dropped while one is running, and a
		// dropped refresh ends its header at once.
		if (mRetrieveEnterpriseDynamicExpoListTask == null
				|| mRetrieveEnterpriseDynamicExpoListTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (flag == Constants.GET_MORE)
				page2++;
			mRetrieveEnterpriseDynamicExpoListTask = new RetrieveEnterpriseDynamicExpoListTask(
					this, flag);
			mRetrieveEnterpriseDynamicExpoListTask.execute();
		} else if (flag == Constants.GET) {
			mListView2.onRefreshComplete();
		}
	}
	
	/**
	 * Type 0 is the food list, 1 the enterprise list; rows are appended, so calling this twice for
	 * a type duplicates them.
	 */
	private void initFromDB(int type) {
		if (type == 0) {
			mFoodDynamicExpoList.addAll(mMyDBAdapter.getAllDynamicExpo(type));
			mFoodDynamicExpoAdapter.refresh(mFoodDynamicExpoList);
		} else if (type == 1) {
			mEnterpriseDynamicExpoList.addAll(mMyDBAdapter
					.getAllDynamicExpo(type));
			mEnterpriseDynamicExpoAdapter.refresh(mEnterpriseDynamicExpoList);
		}
	}

	/**
	 * 商品动态曝光异步线程
	 *
	 */
	class RetrieveFoodDynamicExpoListTask extends
			AsyncTask<Void, Void, Void> {

		private int flag = -1;
		private Context mContext;
		private JSONObject json;

		public RetrieveFoodDynamicExpoListTask(Context context, int flag  ) {
			this.mContext = context;
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// With no network the task cancels itself, so doInBackground and onPostExecute are
			// skipped and no list or cache changes; a footer load gives its page back and a
			// refresh ends its header.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				this.cancel(true);
				Toast.makeText(mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
				if (flag == Constants.GET_MORE)
					page1--;
				else
					mListView1.onRefreshComplete();
				return;
			}
			if (flag == Constants.GET_MORE) {
				mFootViewText1.setText(R.string.loading_now);
			} else {
				// A pull-to-refresh (GET) restarts paging from the first page, so the next
				// footer tap asks for page 1 again.
				page1 = 0;
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			json = DynamicExpoClient.getDynamicExpoList(page1 * ENTRY_NUM,
					ENTRY_NUM);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (json != null) {
				int status = json.optInt("status");
				if (status == 0) {
					JSONArray list = json.optJSONArray("food_list");
					// Only a refresh replaces the list and wipes the cached rows for type 0; a footer
					// load (GET_MORE) appends the new page to what is already shown and adds it to
					// the cache of the whole list.
					if (flag == Constants.GET) {
						mMyDBAdapter.deleteAllDynamicExpo(0);
						mFoodDynamicExpoList.clear();
					}
					// The returned list is read without a null check, so a response with status 0
					// must carry a food_list array.
					for (int i = 0; i < list.length(); i++) {
						DynamicExpo dynamicExpo = new DynamicExpo(list
								.optJSONObject(i));
						mFoodDynamicExpoList.add(dynamicExpo);
						mMyDBAdapter.insertDynamicExpo(dynamicExpo, 0);
					}

					// The footer is added once, after the first successful load, and never in
					// offline mode, so offline lists have no paging button.
					if (!Global.isOfflineMode && mFooterView1 == null) {
						addFooterViewFood();
					}
					mFoodDynamicExpoAdapter.refresh(mFoodDynamicExpoList);
				}
			}
			// A footer load that failed gives its page back, so the same page is asked again.
			if (flag == Constants.GET_MORE && (json == null || json.optInt("status") != 0))
				page1--;
			// The refresh header or the footer text is reset even when the request failed or
			// returned a nonzero status, so the loading state never sticks.
			if (flag == Constants.GET) {
				mListView1
						.onRefreshComplete(mContext
								.getString(R.string.last_update)
								+ Utils.getComplexTimeString(System
										.currentTimeMillis()));
			} else {
				mFootViewText1.setText(R.string.next_twenty_five);
			}
		}
	}

	/**
	 * 企业违规曝光异步线程
	 *
	 */
	class RetrieveEnterpriseDynamicExpoListTask extends
			AsyncTask<Void, Void, Void>  {

		private int flag = -1;
		private Context mContext;
		private JSONObject json;

		public RetrieveEnterpriseDynamicExpoListTask(Context context, int flag) {
			this.mContext = context;
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				this.cancel(true);
				Toast.makeText(mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
				if (flag == Constants.GET_MORE)
					page2--;
				else
					mListView2.onRefreshComplete();
				return;
			}
			if (flag == Constants.GET_MORE) {
				mFootViewText2.setText(R.string.loading_now);
			} else {
				page2 = 0;
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The enterprise tab draws from the unqualified-food query with its own offset, page2
			// times the page size.
			json = FoodSearchClient.queryUnqulaityFoodList("", page2 * ENTRY_NUM,
					ENTRY_NUM, "", "", 1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (json != null) {
				int status = json.optInt("status");
				if (status == 0) {
					JSONArray list = json.optJSONArray("food_list");
					// Same caching rule as the food task: a refresh replaces the type 1 rows and
					// footer loads add to them.
					if (flag == Constants.GET) {
						mMyDBAdapter.deleteAllDynamicExpo(1);
						mEnterpriseDynamicExpoList.clear();
					}
					for (int i = 0; i < list.length(); i++) {
						DynamicExpo dynamicExpo = new DynamicExpo(list
								.optJSONObject(i));
						mEnterpriseDynamicExpoList.add(dynamicExpo);
						mMyDBAdapter.insertDynamicExpo(dynamicExpo, 1);
					}

					if (!Global.isOfflineMode && mFooterView2 == null) {
						addFooterViewEnterprise();
					}
					mEnterpriseDynamicExpoAdapter
							.refresh(mEnterpriseDynamicExpoList);
				}
			}

			if (flag == Constants.GET_MORE && (json == null || json.optInt("status") != 0))
				page2--;
			// The header or footer text is reset whatever the response, as in the food task.
			if (flag == Constants.GET) {
				mListView2
						.onRefreshComplete(mContext
								.getString(R.string.last_update)
								+ Utils.getComplexTimeString(System
										.currentTimeMillis()));
			} else {
				mFootViewText2.setText(R.string.next_twenty_five);
			}
		}
	}
}
