/*
 * Shows two server-supplied app lists under two category tabs, and downloads an app and opens its
 * installer when its row asks. onCreate builds the views, then starts RetrieveAppListTask, which
 * fills mAppList1 and mAppList2 by category name and refreshes both adapters. The adapters share
 * mHandler, and a message's what value is a row position. That position starts a DownloadTask
 * unless it is already in downloadingList. DownloadTask reads the row from the list of the tab
 * current when it runs, streams the file into the cache path while posting progress notifications,
 * calls AppClient.statDownload, then launches the package installer.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.norteren.mobile.foodSafety.adapter.AppAdapter;
import com.norteren.mobile.foodSafety.data.App;
import com.norteren.mobile.foodSafety.http.AppClient;
import com.norteren.mobile.foodSafety.utils.FileUtils;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppActivity extends BaseActivity {
	private final int APP_ID = 24;
	private ListView mListView1;
	private ListView mListView2;
	private AppAdapter mAppAdapter1;
	private AppAdapter mAppAdapter2;
	private ArrayList<App> mAppList1;
	private ArrayList<App> mAppList2;
	private TextView mTvTab1;
	private TextView mTvTab2;
	private ImageView mIvHint1;
	private ImageView mIvHint2;
	private RetrieveAppListTask mRetrieveAppListTask;
	/**
	 * 1 or 2, set by the tab click handlers; DownloadTask reads it to pick which list a position
	 * indexes into.
	 */
	private int current_tab = 1;
	private Button mBtnBack;
	private Button mBtnSetting;
	private Button mBtnFeedBack;
	private Button mBtnAbout;
    private NotificationManager downloadNotificationManager = null;
    /**
     * Row positions with a download in progress; each is added in DownloadTask's background work
     * and removed in its finally block.
     */
    private ArrayList<Integer> downloadingList;
    private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_layout);

		init();
		doRetrieveInfoTask();
	}

	private void init() {
		mBtnBack = (Button) findViewById(R.id.back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mBtnSetting = (Button) findViewById(R.id.setting);
		mBtnFeedBack = (Button) findViewById(R.id.feedback);
		mBtnAbout = (Button) findViewById(R.id.about);

		mBtnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		mBtnFeedBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppActivity.this, FeedBackActivity.class);
				startActivity(intent);
			}
		});

		mBtnAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		mTvTab1 = (TextView) findViewById(R.id.tab1);
		mTvTab2 = (TextView) findViewById(R.id.tab2);
		mIvHint1 = (ImageView) findViewById(R.id.hint1);
		mIvHint2 = (ImageView) findViewById(R.id.hint2);
		mTvTab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView1.setVisibility(View.VISIBLE);
				mListView2.setVisibility(View.GONE);
				current_tab = 1;
				mTvTab1.setTextColor(Color.rgb(0, 192, 255));
				mTvTab2.setTextColor(Color.rgb(168, 168, 168));
				mIvHint1.setBackgroundColor(Color.rgb(0, 192, 255));
				mIvHint2.setBackgroundColor(Color.rgb(232, 243, 255));
			}
		});
		mTvTab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView1.setVisibility(View.GONE);
				mListView2.setVisibility(View.VISIBLE);
				current_tab = 2;
				mTvTab1.setTextColor(Color.rgb(168, 168, 168));
				mTvTab2.setTextColor(Color.rgb(0, 192, 255));
				mIvHint1.setBackgroundColor(Color.rgb(232, 243, 255));
				mIvHint2.setBackgroundColor(Color.rgb(0, 192, 255));
			}
		});
		
		initListView();
		downloadingList = new ArrayList<Integer>();
	}
	
	private void initListView(){
		
		// Both adapters send to this one handler, so a position alone does not say which list it
		// came from; current_tab decides that later.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Skips a position already downloading; a position is only added once a task's
				// background work starts, so the check covers running downloads.
				if(!downloadingList.contains(msg.what)){
					doDownloadTask(msg.what);
				}else{
					Toast.makeText(AppActivity.this, "正在下载！", Toast.LENGTH_SHORT).show();
				}
			}
		};

		mListView1 = (ListView) findViewById(R.id.jike_jiazu);
		mAppList1 = new ArrayList<App>();
		mAppAdapter1 = new AppAdapter(AppActivity.this, mAppList1, mHandler);
		mListView1.setAdapter(mAppAdapter1);

		mListView2 = (ListView) findViewById(R.id.jike_recommend);
		mAppList2 = new ArrayList<App>();
		mAppAdapter2 = new AppAdapter(AppActivity.this, mAppList2, mHandler);
		mListView2.setAdapter(mAppAdapter2);
		downloadNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private void doRetrieveInfoTask() {
		// Starts a new fetch unless one is running; a finished or cancelled task is replaced.
		if (mRetrieveAppListTask == null || mRetrieveAppListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveAppListTask = new RetrieveAppListTask(this);
			mRetrieveAppListTask.execute();
		}
	}
	
	private void doDownloadTask(int pos){
		new DownloadTask(AppActivity.this).execute(pos);
	}
	
	private void updateNotification(int nId, String appName, int percent) {
		// Request code nId keeps one pending intent per app id; the Intent carries no target.
		PendingIntent pIntent = PendingIntent.getActivity(this, nId, new Intent(), 0);
		Notification notification = new Notification(R.drawable.bg_download_notification, appName + "开始下载",
				System.currentTimeMillis());
		// Below 100 shows the percentage; 100 or more shows the finished text.
		if (percent < 100)
			notification.setLatestEventInfo(this, appName + "下载进度", percent + "%", pIntent);
		else
			notification.setLatestEventInfo(this, appName + "下载进度", "下载完毕，等待安装", pIntent);
		// Posting again with the same nId replaces the earlier notification, and
		// FLAG_ONLY_ALERT_ONCE keeps those updates from alerting again.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;
		downloadNotificationManager.notify(nId, notification);
	}

	class RetrieveAppListTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private JSONObject json;

		public RetrieveAppListTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network the task is cancelled before its background work, so onPostExecute
			// does not run and the lists stay empty.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			json = AppClient.getApps(String.valueOf(APP_ID));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Expects status 0 and a result array of categories, each with a categoryName and an
			// apps array; any other category name is ignored. Items are appended, so the lists
			// start empty only because this task is started just from onCreate.
			if (json != null && json.optInt("status") == 0) {
				JSONArray list = json.optJSONArray("result");
				for (int index = 0; index < list.length(); index++) {
					JSONObject appList = list.optJSONObject(index);
					if (appList.optString("categoryName").equals("即刻家族")) {
						JSONArray jiazu_list = appList.optJSONArray("apps");
						for (int i = 0; i < jiazu_list.length(); i++) {
							mAppList1.add(new App(jiazu_list.optJSONObject(i)));
						}
						// A tab and its hint bar are made visible only when its category has at
						// least one app.
						if (mAppList1.size() != 0) {
							mIvHint1.setVisibility(View.VISIBLE);
							mTvTab1.setVisibility(View.VISIBLE);
						}
					} else if (appList.optString("categoryName").equals("即刻推荐")) {
						JSONArray recommed_list = appList.optJSONArray("apps");
						for (int i = 0; i < recommed_list.length(); i++) {
							mAppList2.add(new App(recommed_list.optJSONObject(i)));
						}
						if (mAppList2.size() != 0) {
							mIvHint2.setVisibility(View.VISIBLE);
							mTvTab2.setVisibility(View.VISIBLE);
						}
					}
				}
				mAppAdapter1.refresh(mAppList1);
				mAppAdapter2.refresh(mAppList2);
			}
		}
	}
	
	class DownloadTask extends AsyncTask<Integer, Void, Void> {
		private Context mContext;
		private String appName;
		private String apkName;
		private String urlPath;
		private int id;
		private int totalSize = 0;
		private int downloadSize = 0;
		private boolean downloaded = false;
		
		public DownloadTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Integer...params) {
			try {
				// The tab is read when the task runs, not when the row was tapped.
				if (current_tab == 1) {
					urlPath = mAppList1.get(params[0]).downloadUrl;
					appName = mAppList1.get(params[0]).appName;
					// A non-numeric id throws here; the catch logs it and the finally still clears
					// the position.
					id = Integer.valueOf(mAppList1.get(params[0]).id);
				} else {
					urlPath = mAppList2.get(params[0]).downloadUrl;
					appName = mAppList2.get(params[0]).appName;
					id = Integer.valueOf(mAppList2.get(params[0]).id);
				}
				// Keeps the text after the last slash, e.g. .../files/demo.apk gives demo.apk;
				// with no slash the whole URL is used.
				apkName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
				downloadingList.add(params[0]);
				downloadAPK();
				AppClient.statDownload(String.valueOf(id));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// params[0] is an Integer, so this removes that value from the list, not the
				// element at that index.
				downloadingList.remove(params[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// downloaded is set only after a 200 response was fully read, so failed downloads skip
			// the installer.
			if (!downloaded) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			// Points at the same cache file readStream wrote, typed as an APK so the system
			// installer handles it.
			intent.setDataAndType(Uri.fromFile(new File(FileUtils.CACHE_PATH + apkName)),"application/vnd.android.package-archive");  
			startActivity(intent);  
		}

		private void downloadAPK() throws Exception {
	        URL url = new URL(urlPath);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setRequestMethod("GET");
	        conn.setConnectTimeout(10000);
	        // getContentLength returns -1 when the length is unknown; readStream then posts only
	        // its first and final notifications.
	        totalSize = conn.getContentLength();
	        try {
	            // Any other status leaves downloaded false and writes no file.
	            if (conn.getResponseCode() == 200) {
	                InputStream inputStream = conn.getInputStream();
	                readStream(inputStream);
	                downloaded = true;
	            }
	        } finally {
	            conn.disconnect();
	        }
		}
		
		
		private void readStream(InputStream inStream) throws Exception {
			// j counts progress notifications; each one after the first stands for another tenth
			// of the file.
			int j = 0;
	        byte[] buffer = new byte[1024];
	        int len = 0;
	        
	        File file = new File(FileUtils.CACHE_PATH + apkName);
	        FileOutputStream outStream = new FileOutputStream(file);
	        try {
	            while ((len = inStream.read(buffer)) != -1) {
	                outStream.write(buffer, 0, len);
	                downloadSize += len;
	                // update the notification at the start and after every tenth of a known total size
	                if(j == 0 || (totalSize > 0 && downloadSize >= (totalSize/10))){
	                	updateNotification(id,appName,j*10);
	                	// downloadSize holds bytes since the last update, not the running total.
	                	// Example: totalSize 50000 gives a threshold of 5000; the first 1024-byte
	                	// chunk posts 0%, then each further 5000 bytes or more posts 10%, 20% and
	                	// so on.
	                	downloadSize = 0;
	                	j++;
	                }
	            }
	        } finally {
	            inStream.close();
	            outStream.close();
	        }
	        // Posted once the stream ends, switching the notification to its finished text.
	        updateNotification(id,appName,100);
		}
	}
	
}
