/*
 * Shows the device's followed news articles and followed restaurants in two tabs that share one
 * list area and one empty-state image. onCreate binds the views and, when a network is present,
 * starts two AsyncTasks. Each task fetches its list using the device identifier and refills the
 * ArrayList its adapter draws from. Both adapters get one Handler, which reads msg.what as a row
 * position and starts a news delete or a restaurant unfollow depending on the tab showing at that
 * moment. A "new_following" broadcast reloads the news list, and every task cancels itself before
 * running when there is no network.
 */
package com.norteren.mobile.foodSafety.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.adapter.MyFollowingNewsAdapter;
import com.norteren.mobile.foodSafety.adapter.MyFollowingResAdapter;
import com.norteren.mobile.foodSafety.data.MyFollowingNews;
import com.norteren.mobile.foodSafety.data.MyFollowingRes;
import com.norteren.mobile.foodSafety.http.MyFollowingClient;
import com.norteren.mobile.foodSafety.utils.Constants;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFollowingActivity extends BaseActivity {
	
	/**
	 * Cleared in onDestroy only while it still refers to that same instance, so a newer activity's
	 * reference is kept.
	 */
	public static MyFollowingActivity activity;
	
	private Button mBtnEdit;
	private Button mBtnBack;
	private ImageView mIvEmptyFollow;
	
	private ImageView mIv1;
	private TextView mTv1;
	
	private ImageView mIv2;
	private TextView mTv2;
	
	private ListView mListView1;
	private ArrayList<MyFollowingNews> mMyFollowingNewsList;
	private MyFollowingNewsAdapter mMyFollowingNewsAdapter;
	
	private ListView mListView2;
	private ArrayList<MyFollowingRes> mMyFollowingResList;
	private MyFollowingResAdapter mMyFollowingResAdapter;
	
	/**
	 * 0 means the news tab and 1 the restaurant tab; the edit button, the Handler and the news
	 * reload all read it to pick which list to act on.
	 */
	private int current = 0;
	/**
	 * Each tab keeps its own editing flag, so switching tabs redraws the edit button from that
	 * tab's flag rather than a shared one.
	 */
	private boolean mIsNewsEditing = false;
	private boolean mIsResEditing = false;
	private Handler mHandler;
	private BroadcastReceiver mBroadcastReceiver;
	
	private RetrieveMyFollowingNewsListTask mRetrieveMyFollowingNewsListTask;
	private DeleteMyFollowingNewsTask mDeleteMyFollowingNewsTask;
	
	private RetrieveMyFollowingResListTask mRetrieveMyFollowingResListTask;
	private UnFollowingReslTask mUnFollowingReslTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_following_activity_layout);
		// Exposes the live instance through a static field. It points at the most recently created
		// activity until that one is destroyed.
		activity = this;
		init();
		// Without a network neither fetch starts, the no-network view stays visible and both lists
		// stay empty.
		if(NetworkUtil.getNetworkType(this) != NetworkUtil.TYPE_NONE){
			findViewById(R.id.no_network).setVisibility(View.GONE);
			doRetrieveInfoTask();
			doRetrieveResInfoTask();
		}
	}
	
	/**
	 * Only registers listeners; the lists and adapters they read are created later in init, before
	 * any click can arrive.
	 */
	private void initSwitch() {
		mIv1 = (ImageView)findViewById(R.id.iv1);
		mIv2 = (ImageView)findViewById(R.id.iv2);
		mTv1 = (TextView)findViewById(R.id.tab1);
		mTv2 = (TextView)findViewById(R.id.tab2);
		
		mTv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIv1.setVisibility(View.VISIBLE);
				mIv2.setVisibility(View.INVISIBLE);
				mTv1.setTextColor(Color.rgb(15, 102, 194));
				mTv2.setTextColor(Color.rgb(0, 0, 0));
				
				// The choice uses the list's size at click time: with 0 news items the empty image
				// shows, with 3 the news list shows; the restaurant list is hidden either way.
				if(mMyFollowingNewsList.size() == 0){
					mIvEmptyFollow.setVisibility(View.VISIBLE);
					mListView1.setVisibility(View.GONE);
					mListView2.setVisibility(View.GONE);
				}else{
					mIvEmptyFollow.setVisibility(View.GONE);
					mListView1.setVisibility(View.VISIBLE);
					mListView2.setVisibility(View.GONE);
				}
				
				
				current = 0;
				initEditBtn(mIsNewsEditing);
			}
		});
		
		mTv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIv1.setVisibility(View.INVISIBLE);
				mIv2.setVisibility(View.VISIBLE);
				mTv2.setTextColor(Color.rgb(15, 102, 194));
				mTv1.setTextColor(Color.rgb(0, 0, 0));
				
				// Mirrors the news tab: the empty image shows only when the restaurant list holds
				// no items, and the news list is always hidden.
				if(mMyFollowingResList.size() == 0){
					mIvEmptyFollow.setVisibility(View.VISIBLE);
					mListView1.setVisibility(View.GONE);
					mListView2.setVisibility(View.GONE);
				}else{
					mIvEmptyFollow.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					mListView2.setVisibility(View.VISIBLE);
				}
				
				
				current = 1;
				initEditBtn(mIsResEditing);
			}
		});
	}
		
	private void init() {
		
		initSwitch();
		
		mBtnEdit = (Button)findViewById(R.id.edit);
		mBtnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggles only the showing tab's flag, so editing news leaves the restaurant tab
				// in its own state.
				if(current == 0){
					//news
					mIsNewsEditing = !mIsNewsEditing;
					
					// The flag is set before refresh so the redrawn rows pick up the new editing
					// mode.
					mMyFollowingNewsAdapter.setEditingFlag(mIsNewsEditing);
					mMyFollowingNewsAdapter.refresh(mMyFollowingNewsList);
					initEditBtn(mIsNewsEditing);
				}else{
					//res
					mIsResEditing = !mIsResEditing;
					
					mMyFollowingResAdapter.setEditingFlag(mIsResEditing);
					mMyFollowingResAdapter.refresh(mMyFollowingResList);
					initEditBtn(mIsResEditing);
				}
				
			}
		});
		
		mBtnBack = (Button)findViewById(R.id.back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// msg.what carries the list position of the item to remove
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// The tab is read when the message is handled, so the position is applied to
				// whichever list is showing then.
				if(current == 0){
					doDeleteInfoTask(msg.what);
				} else {
					doUnFollowingReslTask(msg.what);
				}
				
			}
		};
		
		// These list instances are created once and never replaced; the tasks mutate them in place
		// and then call refresh on the adapter that holds them.
		mListView1 = (ListView)findViewById(R.id.my_following_list);
		mMyFollowingNewsList = new ArrayList<MyFollowingNews>();
		mMyFollowingNewsAdapter = new MyFollowingNewsAdapter(this, mMyFollowingNewsList, mHandler);
		mListView1.setAdapter(mMyFollowingNewsAdapter);
		
		mListView2 = (ListView)findViewById(R.id.my_following_res_list);
		mMyFollowingResList = new ArrayList<MyFollowingRes>();
		mMyFollowingResAdapter = new MyFollowingResAdapter(this, mMyFollowingResList, mHandler);
		mListView2.setAdapter(mMyFollowingResAdapter);
		
		mIvEmptyFollow = (ImageView)findViewById(R.id.empty_follow);
		
		// Reloads only the news list; it is registered here and unregistered in onDestroy, one
		// registration per activity.
		mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				doRetrieveInfoTask();
			}
		};
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("new_following");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	/**
	 * Shows the finish background while editing and the edit background otherwise.
	 */
	private void initEditBtn(boolean isEditing) {
		if(isEditing)
			mBtnEdit.setBackgroundResource(R.drawable.bg_finish);
		else
			mBtnEdit.setBackgroundResource(R.drawable.bg_edit);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mBroadcastReceiver);
		if (activity == this) {
			activity = null;
		}
	}
	
	/**
	 * A new task is built each time because an AsyncTask runs once; a request that arrives while
	 * one is RUNNING is dropped, not queued.
	 */
	private void doRetrieveInfoTask() {
		if (mRetrieveMyFollowingNewsListTask == null 
				|| mRetrieveMyFollowingNewsListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveMyFollowingNewsListTask = new RetrieveMyFollowingNewsListTask(MyFollowingActivity.this);
			mRetrieveMyFollowingNewsListTask.execute();
		}
	}
	
	private void doRetrieveResInfoTask() {
		if (mRetrieveMyFollowingResListTask == null 
				|| mRetrieveMyFollowingResListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveMyFollowingResListTask = new RetrieveMyFollowingResListTask(MyFollowingActivity.this);
			mRetrieveMyFollowingResListTask.execute();
		}
	}
	
	/**
	 * A second delete request made while a delete is still running is ignored, so only the first
	 * of two quick taps takes effect.
	 */
	private void doDeleteInfoTask(int pos) {
		if (mDeleteMyFollowingNewsTask == null 
				|| mDeleteMyFollowingNewsTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDeleteMyFollowingNewsTask = new DeleteMyFollowingNewsTask(MyFollowingActivity.this);
			mDeleteMyFollowingNewsTask.execute(pos);
		}
	}
	
	private void doUnFollowingReslTask(int pos) {
		if (mUnFollowingReslTask == null 
				|| mUnFollowingReslTask.getStatus() != AsyncTask.Status.RUNNING) {
			mUnFollowingReslTask = new UnFollowingReslTask(MyFollowingActivity.this);
			mUnFollowingReslTask.execute(pos);
		}
	}
	
	/**
	 * Sends the restaurant id of the row at the given position, the device identifier and the
	 * value 1; a reply with status 0 removes that row locally.
	 */
	class UnFollowingReslTask extends AsyncTask<Integer, Void, Void>{
		
		private Context mContext;
		private JSONObject json = null;
		private int pos;
		
		public UnFollowingReslTask(Context context){
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// With no network, cancelling here stops onPostExecute from running, so the
			// list stays untouched and only the toast appears.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// The position and the row it selects are read on the background thread from the
			// shared restaurant list.
			pos = params[0];
			json = MyFollowingClient.followingRestaurant(mMyFollowingResList.get(pos).id, Utils.getMobileIMEI(mContext), 1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null reply or any status other than 0 leaves the list and its views unchanged.
			if (json != null && json.optInt("status") == 0) {
				// Removes by the position captured in doInBackground, then lets the adapter redraw
				// from the same list.
				mMyFollowingResList.remove(pos);
				mMyFollowingResAdapter.refresh(mMyFollowingResList);
				
				// With one row left and a successful unfollow the size drops to 0, so the list is
				// hidden and the empty image shown.
				if(mMyFollowingResList.size() == 0){
					mListView2.setVisibility(View.GONE);
					mIvEmptyFollow.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * Captures both the position and the article id, so the result can be applied even if the list
	 * was reordered.
	 */
	class DeleteMyFollowingNewsTask extends AsyncTask<Integer, Void, Void>{
		
		private Context mContext;
		private JSONObject json;
		private int pos;
		private long id;
		
		public DeleteMyFollowingNewsTask(Context context){
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			pos = params[0];
			// The id is saved here because onPostExecute looks the item up by id rather than by
			// position.
			id = mMyFollowingNewsList.get(pos).id;
			json = MyFollowingClient.deleteMyFollowingNews(id, Utils.getMobileIMEI(mContext));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// When the reply fails or its status is not 0, no item is removed.
			if (json != null && json.optInt("status") == 0) {
				// Removed by id, as a reload from the broadcast may have changed the list meanwhile.
				for (int i = 0; i < mMyFollowingNewsList.size(); i++) {
					if (mMyFollowingNewsList.get(i).id == id) {
						mMyFollowingNewsList.remove(i);
						break;
					}
				}
				mMyFollowingNewsAdapter.refresh(mMyFollowingNewsList);
				
				if(mMyFollowingNewsList.size() == 0){
					mListView1.setVisibility(View.GONE);
					mIvEmptyFollow.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Replaces the restaurant list with the server's copy; unlike the news reload it changes no
	 * visibility, so the tab shows the new data on its next selection.
	 */
	class RetrieveMyFollowingResListTask extends AsyncTask<Void, Void, Void>{
		
		private Context mContext;
		private JSONObject json;
		
		public RetrieveMyFollowingResListTask(Context context){
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			json = MyFollowingClient.getMyFollowingResList(Utils.getMobileIMEI(mContext));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing happens only after a reply with status 0, so a failed fetch keeps whatever
			// was shown before.
			if (json != null && json.optInt("status") == 0) {
				mMyFollowingResList.clear();
				// The restaurants sit under data.list, one MyFollowingRes built per array element
				// in order.
				JSONArray list = json.optJSONObject("data").optJSONArray("list");
				for(int i = 0; i < list.length(); i++){
					mMyFollowingResList.add(new MyFollowingRes(list.optJSONObject(i)));
				}
				mMyFollowingResAdapter.refresh(mMyFollowingResList);
				
			}
		}
		
	}
	
	/**
	 * Runs at start-up and again on each "new_following" broadcast; the RUNNING guard in
	 * doRetrieveInfoTask lets only one run at a time.
	 */
	class RetrieveMyFollowingNewsListTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;
		private JSONObject json;
		
		public RetrieveMyFollowingNewsListTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			json = MyFollowingClient.getMyFollowingList(Utils.getMobileIMEI(mContext), 0, Constants.MAX);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (json != null && json.optInt("status") == 0) {
				mMyFollowingNewsList.clear();
				// Articles come from a top-level array, unlike the restaurant reply, which nests
				// its list under data.
				JSONArray list = json.optJSONArray("articles");
				for (int i = 0; i < list.length(); i++) {
					mMyFollowingNewsList.add(new MyFollowingNews(list.optJSONObject(i)));
				}
				// The adapter always takes the new list; on the news tab an empty result shows the
				// placeholder image instead of the list, while the restaurant tab stays as it is.
				mMyFollowingNewsAdapter.refresh(mMyFollowingNewsList);
				if(current == 0 && mMyFollowingNewsList.size() > 0){
					mListView1.setVisibility(View.VISIBLE);
					mIvEmptyFollow.setVisibility(View.GONE);
				}else if(current == 0){
					mListView1.setVisibility(View.GONE);
					mIvEmptyFollow.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
