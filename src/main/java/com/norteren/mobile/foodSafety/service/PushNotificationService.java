/*
 * Checks two news feeds every two hours and posts a status-bar notification when either feed's
 * newest id differs from the id stored under a key from Constants. A Timer thread posts each tick
 * to mHandler, which runs checkNews on the main thread. checkNews starts a RetrieveNewsTask. The
 * task reloads the stored ids, fetches both lists in the background, then compares ids in
 * onPostExecute. onCreate must run first, because it allocates the lists, the ids array and the
 * notification manager that the task uses.
 */
package com.norteren.mobile.foodSafety.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.activity.HotSpotActivity;
import com.norteren.mobile.foodSafety.activity.IndrustryNewsActivity;
import com.norteren.mobile.foodSafety.data.HotSpot;
import com.norteren.mobile.foodSafety.data.IndrustryNews;
import com.norteren.mobile.foodSafety.http.HotSpotClient;
import com.norteren.mobile.foodSafety.http.IndrusrtyNewsClient;
import com.norteren.mobile.foodSafety.utils.Constants;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNotificationService extends Service {
	private Timer mTimer;
	private TimerTask mTimerTask;
	private RetrieveNewsTask mRetrieveNewsTask;
	private ArrayList<HotSpot> mHotSpotList;
	private ArrayList<IndrustryNews> mIndrustryNewsList;
	private NotificationManager mNotificationManager;
	// created with the service on the main thread, where the timer hands each check
	private Handler mHandler = new Handler();

	/**
	 * Last-seen ids, refreshed from storage by getNewestId before every fetch; they stay 0 until
	 * the first refresh.
	 */
	private long hot_trace_id = 0;
	private long  comuption_alert_id = 0;
	private long  check_expo_id= 0;
	private long  authority_pub_id= 0;
	private long  alian_food_id= 0;

	/**
	 * Newest id per industry news category, written by index in onPostExecute.
	 */
	private long[] ids;
	
	/**
	 * Runs one check: onPreExecute and onPostExecute on the main thread, doInBackground on a
	 * worker thread.
	 */
	private class RetrieveNewsTask extends AsyncTask<Void, Void, Void> {
		private JSONObject json1 = null;
		private JSONObject json2 = null;
		@Override
		protected void onPreExecute() {
			// Cancelling here means doInBackground never runs and onPostExecute is skipped, so no
			// notification is posted while offline.
			if (NetworkUtil.getNetworkType(PushNotificationService.this) == NetworkUtil.TYPE_NONE) {
				this.cancel(true);
			} else {
				getNewestId();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both responses are kept in fields so onPostExecute can read them on the main thread.
			json1 = IndrusrtyNewsClient.getIndrusrtyNewsList();
			json2 = HotSpotClient.getHotSpotList(0, 15);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			JSONArray array;
			// optInt returns 0 when "status" is absent, so a response without that key is also
			// treated as a success.
			if (json1 != null
					&& json1.optInt(Constants.STATUS) == 0) {
				JSONArray list1 = json1.optJSONArray("news_list");
				for (int i = 0; i < list1.length(); i++) {
					// Each element of news_list is itself an array for one category; the shared
					// list is cleared and refilled per category, and only its first entry's id is
					// kept.
					array = list1.optJSONArray(i);
					mIndrustryNewsList.clear();
					for (int j = 0; j < array.length(); j++) {
						mIndrustryNewsList.add(new IndrustryNews(array
								.optJSONObject(j)));
					}
				
					ids[i] = mIndrustryNewsList.get(0).id;
				}
				// Order is fixed: ids[0] check expo, ids[1] consumption alert, ids[2] authority
				// pub, ids[3] alien food. Checked once all categories are read.
				if (ids[0] != check_expo_id
						|| ids[1] != comuption_alert_id
						|| ids[2] != authority_pub_id
						|| ids[3] != alian_food_id) {
					// One notification covers all four categories; for example, stored
					// check_expo_id 40 and fetched ids[0] 41 is enough to notify.
					notifyNewMessage(0);
				}
			
			}
			
			if (json2 != null && json2.optInt(Constants.STATUS) == 0) {
				JSONArray list2 = json2.optJSONArray(Constants.HOT_LIST);
				mHotSpotList.clear();
				for (int i = 0; i < list2.length(); i++) {
					mHotSpotList.add(new HotSpot(list2.optJSONObject(i)));
				}
				// The isEmpty check keeps get(0) from throwing when the hot list comes back empty.
				if (!mHotSpotList.isEmpty() && hot_trace_id != mHotSpotList.get(0).id) {
					notifyNewMessage(1);
				}
			}
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// The timer runs on its own thread; the task is started on the main thread.
				mHandler.post(new Runnable() {
					public void run() {
						checkNews();
					}
				});
			}
		};
		// 7200000 ms is two hours; the first check also waits that long, so nothing is fetched at
		// creation.
		mTimer.schedule(mTimerTask, 7200000, 7200000);
		mHotSpotList = new ArrayList<HotSpot>();
		mIndrustryNewsList = new ArrayList<IndrustryNews>();
		// Length 4 matches the four indices compared in onPostExecute.
		ids = new long[4];
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after killing it, which restarts
		// the timer through onCreate.
		return START_STICKY;
	}

	private void checkNews() {
		// Only one task runs at a time; a finished task is replaced, since an AsyncTask can
		// execute only once.
		if (mRetrieveNewsTask == null
				|| mRetrieveNewsTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveNewsTask = new RetrieveNewsTask();
			mRetrieveNewsTask.execute();
		}
	}

	private void getNewestId() {
		hot_trace_id = Utils.getNewsId(PushNotificationService.this, Constants.HOT_TRACE_ID);
		comuption_alert_id = Utils.getNewsId(PushNotificationService.this, Constants.CONSUMPTION_ALERT_ID);
		check_expo_id = Utils.getNewsId(PushNotificationService.this, Constants.CHECK_EXPO_ID);
		authority_pub_id = Utils.getNewsId(PushNotificationService.this, Constants.AUTHORITY_PUB_ID);
		alian_food_id = Utils.getNewsId(PushNotificationService.this, Constants.ALIAN_FOOD_ID);
	}
	
	
	/**
	 * Type 0 opens the industry news screen and type 1 opens the hot spot screen; other values do
	 * nothing. The notification id equals the type, so a new post replaces the earlier one of the
	 * same kind.
	 */
	private void notifyNewMessage(int type) {
		if (type == 0) {
			Intent intent = new Intent(PushNotificationService.this,
					IndrustryNewsActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(
					PushNotificationService.this, 0, intent, 0);
			Notification notification = new Notification(
					R.drawable.ic_notification, "行业新闻有更新",
					System.currentTimeMillis());

			notification.setLatestEventInfo(PushNotificationService.this,
					"最新行业新闻", "行业新闻有更新", pIntent);
			// FLAG_AUTO_CANCEL removes the notification when it is tapped, and
			// FLAG_ONLY_ALERT_ONCE keeps a replacement from sounding again.
			notification.flags = Notification.FLAG_SHOW_LIGHTS
					| Notification.FLAG_ONLY_ALERT_ONCE
					| Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(0, notification);
		} else if (type == 1) {
			Intent intent = new Intent(PushNotificationService.this,
					HotSpotActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(
					PushNotificationService.this, 0, intent, 0);
			Notification notification = new Notification(
					R.drawable.ic_notification, "热点追踪有更新",
					System.currentTimeMillis());

			notification.setLatestEventInfo(PushNotificationService.this,
					"最新热点追踪", "热点追踪有更新", pIntent);
			notification.flags = Notification.FLAG_SHOW_LIGHTS
					| Notification.FLAG_ONLY_ALERT_ONCE
					| Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(1, notification);
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks, so no new checks are posted after destruction.
		if (mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
			mTimer.cancel();
		}

		this.stopSelf();
	}

}
