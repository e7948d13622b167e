/*
 * Shows paged search results for the query and categories passed in the start intent's "q", "cat1"
 * and "cat2" extras, fifteen per page. A search (GET) replaces the list, and tapping the footer
 * loads the next page (GET_MORE) and appends it. Both requests go through
 * doRetrieveUnqualifiedFoodInfoTask, which manages the page counter, and
 * UnqualifiedFoodSearchTask, which reads mQuery, page, mCat1 and mCat2 in the background. The
 * search box can replace mQuery and restart at page zero, while the categories keep their received
 * values. When a page comes back empty the footer is removed, and the count label shows the
 * server's "max" value.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.adapter.DynamicExpoAdapter;
import com.norteren.mobile.foodSafety.data.DynamicExpo;
import com.norteren.mobile.foodSafety.http.FoodSearchClient;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends Activity {
	private ListView mListView;
	private DynamicExpoAdapter mUnqualityFoodAdapter;
	private ArrayList<DynamicExpo> mUnqulityFoodList;
	private TextView mTvCount;
	private Button mBtnBack, mBtnSearch;
	private EditText mEtWord;
	private ImageView mIvClear;
	private View footerView;
	private UnqualifiedFoodSearchTask mUnqualifiedFoodSearchTask;
	/**
	 * ENTRY_NUM is both the page size and the multiplier for the request offset. GET and GET_MORE
	 * tell the task whether to replace or append results.
	 */
	private final int ENTRY_NUM = 15, GET = 0, GET_MORE = 1;
	/**
	 * Zero-based page index; the request offset is page * ENTRY_NUM.
	 */
	private int page = 0;
	private String mCat1, mCat2, mQuery;
	private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity_layout);
		init();
		doRetrieveUnqualifiedFoodInfoTask(GET);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		mIntent = getIntent();
		mCat1 = mIntent.getStringExtra("cat1");
		mCat2 = mIntent.getStringExtra("cat2");
		mQuery = mIntent.getStringExtra("q");

		mBtnBack = (Button) findViewById(R.id.back);
		mBtnSearch = (Button) findViewById(R.id.search);
		mEtWord = (EditText) findViewById(R.id.query_input);
		// The box shows the query if there is one, else the second category, else the first. The
		// "q" and "cat2" extras must be non-null, or equals fails here.
		if (!mQuery.equals("")) {
			mEtWord.setText(mQuery);
		} else if (!mCat2.equals("")) {
			mEtWord.setText(mCat2);
		} else {
			mEtWord.setText(mCat1);
		}
		mIvClear = (ImageView) findViewById(R.id.clear_input);

		mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Utils.hideSoftKeyBoard(SearchResultActivity.this);
				finish();
			}
		});

		mBtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyBoard(SearchResultActivity.this);
				String query = mEtWord.getText().toString().trim();
				if (!query.equals("")) {
					// A new term resets to page 0 but keeps mCat1 and mCat2, so typed queries are
					// still sent with the categories received at start.
					mQuery = query;
					page = 0;
					doRetrieveUnqualifiedFoodInfoTask(GET);
				}
			}
		});

		mIvClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mEtWord.setText("");
			}
		});

		mTvCount = (TextView) findViewById(R.id.result_count);
		mListView = (ListView) findViewById(R.id.unqualified_food_list);
		mUnqulityFoodList = new ArrayList<DynamicExpo>();
		// The adapter is not attached yet; the first successful GET adds the footer and only then
		// calls setAdapter, the order older Android versions require for ListView footers.
		mUnqualityFoodAdapter = new DynamicExpoAdapter(this,
				mUnqulityFoodList, 0);

	}

	private void addFooterView() {
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_view_layout, null);
		TextView tv = (TextView) footerView.findViewById(R.id.footer_view);
		tv.setText(R.string.next_fifteen);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer always asks for the next page;
				// doRetrieveUnqualifiedFoodInfoTask drops the request if a fetch is already
				// running.
				doRetrieveUnqualifiedFoodInfoTask(GET_MORE);
			}
		});
		mListView.addFooterView(footerView);
	}

	private void initResultCount(int count) {
		mTvCount.setText(String.valueOf(count));
		// The result header stays hidden until the first successful response.
		findViewById(R.id.result).setVisibility(View.VISIBLE);
	}

	private void doRetrieveUnqualifiedFoodInfoTask(int type) {
		// Only one search runs at a time: a next page asked while another is running is dropped,
		// and a new search cancels the running one, whose result is then dropped. A next page
		// increments page just before its request so the fetch uses the next offset.
		if (type == GET && mUnqualifiedFoodSearchTask != null) {
			mUnqualifiedFoodSearchTask.cancel(true);
		}
		if (type == GET || mUnqualifiedFoodSearchTask == null
				|| mUnqualifiedFoodSearchTask.getStatus() != Status.RUNNING) {
			if (type == GET_MORE)
				page++;
			mUnqualifiedFoodSearchTask = new UnqualifiedFoodSearchTask(this,
					type);
			mUnqualifiedFoodSearchTask.execute();
		}
	}

	class UnqualifiedFoodSearchTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private JSONObject json = null;
		private int type;

		public UnqualifiedFoodSearchTask(Context context, int type) {
			mContext = context;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// with no network connection a next page gives its page back
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				if (type == GET_MORE)
					page--;
				Toast.makeText(mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg) {
			// For example, page 2 requests entries from offset 30, fifteen of them. mQuery and
			// page are read at run time, not captured when the task was created.
			json = FoodSearchClient.queryUnqulaityFoodList(mQuery, page
					* ENTRY_NUM, ENTRY_NUM, mCat1, mCat2, 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (json != null && json.optInt("status") == 0) {
				// The list is cleared only after a successful new search, so earlier results stay
				// visible when the fetch fails.
				if (type == GET) {
					mUnqulityFoodList.clear();
				}
				JSONArray list = json.optJSONArray("food_list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject object = list.optJSONObject(i);
					DynamicExpo entity = new DynamicExpo(object);
					mUnqulityFoodList.add(entity);
				}

				if (type == GET) {
					// footerView is null on the first search and after an empty page removed it,
					// so a later search adds the footer back and attaches the adapter again.
					if (footerView == null) {
						addFooterView();
						mListView.setAdapter(mUnqualityFoodAdapter);
					}
				}

				mUnqualityFoodAdapter.refresh(mUnqulityFoodList);
				// An empty page removes the footer, so no further next-page requests can be made
				// until a new search restores it.
				if (list.length() == 0) {
					mListView.removeFooterView(footerView);
					footerView = null;
					Toast.makeText(SearchResultActivity.this,
							R.string.no_more, Toast.LENGTH_SHORT).show();
				}
				// The count label shows the server's "max" value, not the number of rows loaded so
				// far.
				initResultCount(json.optInt("max"));
			} else if (type == GET_MORE) {
				// A next page that failed is given back, so it is asked again.
				page--;
			}
		}
	}
}
