/*
 * Shows what a scanned bar code resolves to and lets the user act on it. Startup reads the code
 * from the launching intent, wires every view and starts RetrieveFoodInfoTask; its result fills
 * either the product panel or the no-result panel. A found product name then starts
 * RetrieveRelatedNewsTask, whose items are grouped by day into a timeline. Two commit buttons send
 * a user-typed name for the code through CommitTask. A download button runs DownloadTask, which
 * reports progress in a notification and opens the installer. The tasks share the activity's
 * fields: mFood is written by the food task and read by the news task, and relatedHotSpot is
 * written by the news task and read by the timeline builders.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.data.Food;
import com.norteren.mobile.foodSafety.data.HotSpot;
import com.norteren.mobile.foodSafety.http.ScanClient;
import com.norteren.mobile.foodSafety.utils.FileUtils;
import com.norteren.mobile.foodSafety.utils.ImageDownloader;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.norteren.mobile.foodSafety.view.FrameImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanResultActivity extends BaseActivity {
	private Button mBtnBack;
	private ScrollView mSvHasResult;
	//View has food / manufacturor name
	private FrameImageView mFvFoodPic;
	private TextView mTvFoodName;
	private TextView mTvManufacturor;
	private TextView mTvShelfLive;
	private LinearLayout mLlHasFoodName;
	private LinearLayout mLlHasManufacturorName;
	private LinearLayout mLlRelatedList;
	private Button mBtnDownload;
	private Button mBtnCommit2;
	private EditText mEtInput2;
	//View no result
	private LinearLayout mLlNoResult;
	private EditText mEtInput;
	private Button mBtnCommit;
	//Bottom tool button
	private Button mBtnHotSpot;
	private Button mBtnIndrustryNews;
	private Button mBtnScan;
	private Button mBtnDynamicExpo;
	private Button mBtnFollowing;
	
	private LinearLayout mLlTools;
	
	/**
	 * Read from the "barCode" intent extra in init; used by both the food lookup and the commit
	 * request.
	 */
	private String barCode;
	/**
	 * Set only when the lookup returns a data object; RetrieveRelatedNewsTask reads it, so that
	 * task must not start before this is assigned.
	 */
	private Food mFood;
	/**
	 * Rebuilt on each successful news response and read by addRelatedAffairs and addAffairs, which
	 * index into it directly.
	 */
	private ArrayList<HotSpot> relatedHotSpot;
	
	/**
	 * Each task field keeps the latest instance so the matching do* method can refuse to start a
	 * second one while it is still running.
	 */
	private RetrieveFoodInfoTask mRetrieveFoodInfoTask;
	private RetrieveRelatedNewsTask mRetrieveRelatedNewsTask;
	private DownloadTask mDownloadTask;
	private CommitTask mCommitTask;
	
	/**
	 * Fetched in init; updateNotification uses it, so notifications are only possible after init
	 * has run.
	 */
	private NotificationManager downloadNotificationManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_activity_layout);
		
		init();
	}
	/**
	 * Views must all be found before doRetrieveFoodInfoTask runs, because the task's onPostExecute
	 * writes straight into them.
	 */
	private void init() {
		barCode = getIntent().getStringExtra("barCode");
		
		mBtnBack = (Button) findViewById(R.id.back);
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button, the scan button and the hardware back key all return RESULT_OK,
				// while the tab buttons return RESULT_CANCELED, so the caller can tell the two
				// exits apart.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		mLlTools = (LinearLayout) findViewById(R.id.quick_tool);
		initHasResultView();
		initNoResultView();
		initBottomButtons();
		
		downloadNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		doRetrieveFoodInfoTask();
	}
	private void initHasResultView() {
		mSvHasResult = (ScrollView) findViewById(R.id.has_result);
		mFvFoodPic = (FrameImageView) findViewById(R.id.food_pic);
		mTvFoodName = (TextView) findViewById(R.id.food_name);
		mTvManufacturor = (TextView) findViewById(R.id.manufacturor);
		mTvShelfLive = (TextView) findViewById(R.id.shelf_live);
		mLlHasFoodName = (LinearLayout) findViewById(R.id.has_food_name);
		mLlHasManufacturorName = (LinearLayout) findViewById(R.id.has_manufacturor_name);
		mLlRelatedList = (LinearLayout) findViewById(R.id.related_list);
		mBtnDownload = (Button) findViewById(R.id.click_to_download);
		mBtnDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doDownloadTask();
			}
		});
		mBtnCommit2 = (Button) findViewById(R.id.commit2);
		mEtInput2 = (EditText) findViewById(R.id.input2);
		mBtnCommit2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank input is ignored here; CommitTask also removes spaces and newlines, so
				// input made only of spaces still gets sent, as an empty name.
				if(!TextUtils.isEmpty(mEtInput2.getText().toString())){
					doCommitTask(mEtInput2.getText().toString());
				}
			}
		});
	}
	private void initNoResultView() {
		mLlNoResult = (LinearLayout) findViewById(R.id.no_result);
		mEtInput = (EditText) findViewById(R.id.input);
		mBtnCommit = (Button) findViewById(R.id.commit);
		mBtnCommit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(mEtInput.getText().toString())){
					doCommitTask(mEtInput.getText().toString());
				}
			}
		});
	}
	
	/**
	 * Each tab button writes MainActivity's static tab index and switches its tab host before
	 * finishing, so the chosen tab is showing when this screen closes.
	 */
	private void initBottomButtons() {
		mBtnHotSpot = (Button) findViewById(R.id.hot_spot);
        mBtnIndrustryNews = (Button) findViewById(R.id.indrustry_news);
        mBtnScan = (Button) findViewById(R.id.scan);
        mBtnDynamicExpo = (Button) findViewById(R.id.dynamic_expo);
        mBtnFollowing = (Button) findViewById(R.id.my_following);
        
        mBtnHotSpot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.mCurrentTab = 0;
				MainActivity.mTabHost.setCurrentTab(0);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
        mBtnIndrustryNews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.mCurrentTab = 1;
				MainActivity.mTabHost.setCurrentTab(1);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
        mBtnDynamicExpo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.mCurrentTab = 3;
				MainActivity.mTabHost.setCurrentTab(3);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
        mBtnFollowing.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.mCurrentTab = 4;
				MainActivity.mTabHost.setCurrentTab(4);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
        mBtnScan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
	/**
	 * An AsyncTask instance can execute only once, so a fresh one is created; a task that is
	 * pending or finished is replaced, and only a RUNNING one blocks a new start.
	 */
	private void doRetrieveFoodInfoTask() {
        if ((null == mRetrieveFoodInfoTask)
                || (AsyncTask.Status.RUNNING != mRetrieveFoodInfoTask
                        .getStatus())) {
        	mRetrieveFoodInfoTask = new RetrieveFoodInfoTask(this);
            mRetrieveFoodInfoTask.execute();
        }
    }
	private void doRetrieveRelatedNewsTask(){
		if ((null == mRetrieveRelatedNewsTask)
                || (AsyncTask.Status.RUNNING != mRetrieveRelatedNewsTask
                        .getStatus())) {
			mRetrieveRelatedNewsTask = new RetrieveRelatedNewsTask(this);
			mRetrieveRelatedNewsTask.execute();
        }
	}
	private void doDownloadTask(){
		if ((null == mDownloadTask)
                || (AsyncTask.Status.RUNNING != mDownloadTask
                        .getStatus())) {
			mDownloadTask = new DownloadTask(this);
			mDownloadTask.execute();
        }
	}
	private void doCommitTask(String foodName){
		if ((null == mCommitTask)
                || (AsyncTask.Status.RUNNING != mCommitTask
                        .getStatus())) {
			mCommitTask = new CommitTask(this);
			mCommitTask.execute(foodName);
        }
	}
	/**
	 * Walks the list with j marking the start of the current run of equal time strings and emits
	 * one day block per run. Example with times [A, A, B]: at i=2 B differs from A, so block (0,1)
	 * is added and j becomes 2; after the loop i is 3, so the final block (2,2) is added. The
	 * caller only calls this when the list is non-empty, because the last block indexes
	 * relatedHotSpot.get(j).
	 */
	private void addRelatedAffairs() {
		int j = 0;
		int i = 0;
		for(i=0;i<relatedHotSpot.size();i++){
			// Only neighbouring items are compared, so equal times merge into one block only when
			// the sort has placed them next to each other.
			if(!relatedHotSpot.get(i).time.equals(relatedHotSpot.get(j).time)){
				mLlRelatedList.addView(addAffairs(j,i-1));
				j = i;
			}
		}
		mLlRelatedList.addView(addAffairs(j,i-1));
	}
	/**
	 * Inflates one day block titled with the time of the item at start, then appends one clickable
	 * row for each item from start to end inclusive.
	 */
	private View addAffairs(int start,int end) {
		View view = LayoutInflater.from(this).inflate(R.layout.related_affairs_layout, null);
		final LinearLayout mLinearLayuout = (LinearLayout)view.findViewById(R.id.one_day_affairs);
		
		TextView time = (TextView) view.findViewById(R.id.time);
		time.setText(relatedHotSpot.get(start).time);
		for(int i=start;i<=end;i++){
			View affair = LayoutInflater.from(this).inflate(R.layout.related_affair_layout, null);
			TextView title = (TextView) affair.findViewById(R.id.related_affair_title);
			TextView source = (TextView) affair.findViewById(R.id.related_affair_source);
			final HotSpot relateAffair = relatedHotSpot.get(i);
			title.setText(relateAffair.title);
			source.setText(relateAffair.source);
			affair.findViewById(R.id.affair).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each row captures its own HotSpot in a final local, so a click opens the
					// detail for that item and not for the last item of the loop.
					Utils.startNewsDetailActivity(ScanResultActivity.this, relateAffair.docId, relateAffair.title, relateAffair.source, 
							relateAffair.time, relateAffair.sourceUrl);
				}
			});
			mLinearLayuout.addView(affair);
		}
		// The collapse toggle is wired only when the block has two or more items; a single-item
		// block has nothing to fold.
		if(end-start>0){
			View timeLineDot = view.findViewById(R.id.time_line_dot);
			timeLineDot.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The visibility of child 2 decides the direction: if it is showing, every
					// child from index 2 on is hidden, otherwise all of them are shown again, so
					// the first two children always stay visible.
					if(mLinearLayuout.getChildAt(2).isShown()){
						for(int i=2;i<mLinearLayuout.getChildCount();i++){
							mLinearLayuout.getChildAt(i).setVisibility(View.GONE);
						}
					}else{
						for(int i=2;i<mLinearLayuout.getChildCount();i++){
							mLinearLayuout.getChildAt(i).setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
		
		return view;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Handled on key up, not key down, and consumed by returning true, so the default back
		// handling does not also finish the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(Activity.RESULT_OK);
			finish();
			result = true;
		}else{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Both branches reveal the result panel and the bottom tools. A non-empty food name fills
	 * name, manufacturer and shelf life and then fetches related news. Otherwise the name slot
	 * shows the manufacturer and the manufacturer line becomes a grey two-line notice, and no news
	 * is fetched.
	 */
	private void showFoodInfo(Food food){
		mSvHasResult.setVisibility(View.VISIBLE);
		mLlTools.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(food.foodName)){
			mTvFoodName.setText(food.foodName);
			mTvManufacturor.setText(food.manufacturor);
			if(!TextUtils.isEmpty(food.shelfLive)){
				// The shelf-life line is only prefixed and set when a value exists, so an empty
				// value leaves the layout's default text.
				mTvShelfLive.setText(getString(R.string.shelf_live)+food.shelfLive);
			}
			// The literal text "null" is treated the same as a missing URL, falling back to the
			// default picture.
			if (food.imgUrl != null && !TextUtils.isEmpty(food.imgUrl)
        			&& !food.imgUrl.equals("null")) {
        		ImageDownloader.getInstance(this).download(
        				food.imgUrl, mFvFoodPic);
        	}else{
        		mFvFoodPic.setImageResource(R.drawable.bg_default_pic);
        	}
			mLlHasFoodName.setVisibility(View.VISIBLE);
			doRetrieveRelatedNewsTask();
		}else{
			mLlHasManufacturorName.setVisibility(View.VISIBLE);
			mTvFoodName.setText(food.manufacturor);
			// This restyling is never undone on this screen, which is safe because showFoodInfo
			// runs at most once per lookup.
			mTvManufacturor.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			mTvManufacturor.setTextSize(13.3f);
			mTvManufacturor.setSingleLine(false);
			mTvManufacturor.setLines(2);
			mTvShelfLive.setVisibility(View.GONE);
			mTvManufacturor.setText(R.string.no_register_hint);
			findViewById(R.id.has_manufacturor_hint).setVisibility(View.VISIBLE);
			
			if (food.imgUrl != null && !TextUtils.isEmpty(food.imgUrl)
        			&& !food.imgUrl.equals("null")) {
        		ImageDownloader.getInstance(this).download(
        				food.imgUrl, mFvFoodPic);
        	}else{
        		mFvFoodPic.setImageResource(R.drawable.bg_default_pic);
        	}
		}
	}
	/**
	 * Fetches the food info for the scanned bar code.
	 */
	class RetrieveFoodInfoTask extends AsyncTask<Integer, Void, Void> {

		private Context mContext;
		private JSONObject json;

		public RetrieveFoodInfoTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here stops doInBackground from running, and AsyncTask then calls
			// onCancelled instead of onPostExecute, so the screen stays unchanged apart from the
			// toast.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				this.cancel(true);
				Toast.makeText(
						mContext,
						ScanResultActivity.this.getResources().getString(
								R.string.no_network), Toast.LENGTH_SHORT)
						.show();
			}
		}
		@Override
		protected Void doInBackground(Integer... arg) {
			json = ScanClient.getFoodInfo(barCode);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null response or a non-zero status changes nothing on screen; only status 0
			// reaches one of the two panels.
			if (json != null && json.optInt("status") == 0) {
				JSONObject data = json.optJSONObject("data");
				if(data != null){
					mFood = new Food(data);
					showFoodInfo(mFood);
				}else{
					mLlNoResult.setVisibility(View.VISIBLE);
					mLlTools.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Fetches news related to the food or its manufacturor.
	 */
	class RetrieveRelatedNewsTask extends AsyncTask<Integer, Void, Void> {

		private Context mContext;
		private JSONObject json;

		public RetrieveRelatedNewsTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				this.cancel(true);
				Toast.makeText(
						mContext,
						ScanResultActivity.this.getResources().getString(
								R.string.no_network), Toast.LENGTH_SHORT)
						.show();
			}
		}
		@Override
		protected Void doInBackground(Integer... arg) {
			String keyword = "";
			// Started only from the food-name branch of showFoodInfo, so in practice the food name
			// is always the search keyword.
			if(!mFood.foodName.equals("")){
				keyword = mFood.foodName;
			}else{
				keyword = mFood.manufacturor;
			}
			json = ScanClient.getFoodNews(keyword);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (json != null && json.optInt("status") == 0) {
				// A new list replaces any earlier one, so a repeated fetch cannot mix old items
				// into the timeline.
				relatedHotSpot = new ArrayList<HotSpot>();
				JSONObject data = json.optJSONObject("data");
				JSONArray list = data == null ? null : data.optJSONArray("news");
				if(null != list){
					for (int i = 0; i < list.length(); i++) {
						HotSpot hotspot = new HotSpot();
						// Each element of "news" is itself an array, and only its first object
						// becomes a HotSpot.
						JSONArray dayAffairs = list.optJSONArray(i);
						hotspot.fromJSON(dayAffairs.optJSONObject(0));
						relatedHotSpot.add(hotspot);
						// The ordering comes from HotSpot's own comparison, which decides which
						// items end up adjacent for the day grouping.
						Collections.sort(relatedHotSpot);
					}
					// Guards addRelatedAffairs, which reads item 0 unconditionally.
					if(relatedHotSpot.size() > 0){
						addRelatedAffairs();
					}
				}
			}
		}
	}
	/**
	 * Downloads a fixed APK URL into memory, writes it under FileUtils.CACHE_PATH named after the
	 * last URL segment, and on success opens it with the package installer. Progress goes through
	 * updateNotification with a fixed notification id, so each update replaces the previous one.
	 */
	class DownloadTask extends AsyncTask<Void, Void, Void> {
		
		private Context mContext;
		private int id;
		private int totalSize = 0;
		private int downloadSize = 0;
		private String appName;
		private String apkName;
		private String urlPath;
		private boolean downloaded = false;

		public DownloadTask(Context context) {
			super();
			mContext = context;
			appName = "食品曝光台";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				this.cancel(true);
				Toast.makeText(
						mContext,
						ScanResultActivity.this.getResources().getString(
								R.string.no_network), Toast.LENGTH_SHORT)
						.show();
			}
		}
		@Override
		protected Void doInBackground(Void... arg) {
			try{
				urlPath = "https://apps.example/bgt-v1.0.apk";
				id = 1000;
				// For a URL ending in "/x.apk" the saved file name is "x.apk".
				apkName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
				downloadAPK();
			}catch(Exception e){
				// Any failure is only logged; downloaded stays false, so onPostExecute skips the
				// install step.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!downloaded) {
				return;
			}
			// FLAG_ACTIVITY_NEW_TASK lets the installer run in its own task; the data URI points
			// at the file written by downloadAPK.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(FileUtils.CACHE_PATH + apkName)),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
		/**
		 * Copies the stream in 1024-byte chunks. The first chunk always posts 0%, then each time
		 * the bytes since the last update reach a tenth of totalSize, it posts i*10 and resets the
		 * counter. With totalSize 10240 and full 1024-byte reads, each later chunk posts the next
		 * step of 10%. If the length is unknown (totalSize of -1 or 0), only the 0% update appears
		 * before the final 100%.
		 */
		private byte[] readStream(InputStream inStream) throws Exception {
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			int i = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
				downloadSize += len;
				if (i == 0 || (totalSize > 0 && downloadSize >= totalSize / 10)) {
					updateNotification(id, appName, i * 10);
					downloadSize = 0;
					i++;
				}
			}
			// Always posts 100% after the stream ends, which switches the notification to the
			// finished text.
			updateNotification(id, appName, 100);
			outstream.close();
			inStream.close();
			return outstream.toByteArray();
		}

		/**
		 * The content length is read before the response code so readStream can scale its progress
		 * steps. Only an HTTP 200 response saves the file and sets downloaded; the connection is
		 * closed in every case.
		 */
		private void downloadAPK() throws Exception {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			// getContentLength returns -1 when the server sends no length, which readStream treats
			// as unknown.
			totalSize = conn.getContentLength();
			try {
				if (conn.getResponseCode() == 200) {
					InputStream inputStream = conn.getInputStream();
					byte[] data = readStream(inputStream);
					File file = new File(FileUtils.CACHE_PATH + apkName);
					FileOutputStream outStream = new FileOutputStream(file);
					try {
						outStream.write(data);
					} finally {
						outStream.close();
					}
					downloaded = true;
				}
			} finally {
				conn.disconnect();
			}
		}

	}
	class CommitTask extends AsyncTask<String, Void, Void> {
		
		private Context mContext;
		private JSONObject json;

		public CommitTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				this.cancel(true);
				Toast.makeText(
						mContext,
						ScanResultActivity.this.getResources().getString(
								R.string.no_network), Toast.LENGTH_SHORT)
						.show();
			}
		}
		@Override
		protected Void doInBackground(String... arg) {
			// Spaces and newlines are removed before sending, so "ab c\n" is sent as "abc"; tabs
			// and other whitespace are kept.
			String foodName = arg[0];
			foodName = foodName.replaceAll(" ","");
			foodName = foodName.replaceAll("\n", "");
			json = ScanClient.commitFoodInfo(barCode, foodName);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null response, including a network failure inside ScanClient, is reported as a
			// failure.
			if(null != json && json.optInt("status") == 0){
				Toast.makeText(mContext, R.string.commit_barcode_success, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, R.string.commit_barcode_fail, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Builds a fresh notification on each call and posts it under nId, replacing any earlier one
	 * with that id. Below 100 the text shows the percentage; at 100 or more it shows the
	 * completion text. The PendingIntent wraps an empty Intent.
	 */
	private void updateNotification(int nId, String appName, int progress) {
		PendingIntent pIntent = PendingIntent.getActivity(this, nId,
				new Intent(), 0);
		Notification notification = new Notification(
				R.drawable.bg_download_notification, appName + "开始下载",
				System.currentTimeMillis());
		if (progress<100) {
			notification.setLatestEventInfo(this, appName+"下载进度",
					progress + "%", pIntent);
		} else {
			notification.setLatestEventInfo(this, appName+"下载进度", "下载完毕，等待安装",
					pIntent);
		}
		// FLAG_ONLY_ALERT_ONCE keeps repeated progress updates from alerting again, and
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE
				| Notification.FLAG_SHOW_LIGHTS;

		downloadNotificationManager.notify(nId, notification);
	}
}
