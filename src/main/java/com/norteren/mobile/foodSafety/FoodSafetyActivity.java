/*
 * Entry screen that shows either a guide or a timed splash, chosen by the first_come flag in
 * shared preferences. On later launches it shows the splash layout, restores the offline-mode flag
 * into Global, and posts mSplashRunnable to open MainActivity after two seconds. On the first
 * launch it shows the paged guide, clears the flag at once, and posts the same runnable only when
 * page 4 is reached. The push notification service is started on every launch.
 */
package com.norteren.mobile.foodSafety;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.norteren.mobile.foodSafety.activity.MainActivity;
import com.norteren.mobile.foodSafety.service.PushNotificationService;
import com.norteren.mobile.foodSafety.utils.Global;
import com.norteren.mobile.foodSafety.view.PageView;
import com.umeng.analytics.MobclickAgent;

public class FoodSafetyActivity extends Activity implements PageView.OnPagedViewChangeListener{
	
	private PageView mPageView;
	private SharedPreferences mSP;
	private SharedPreferences.Editor mEditor;
	private boolean mFirstCome;
	/**定义闪屏消失的时长**/
    private static final long TIME_SPLASH_DISAPPEAR = 2000L;
	private Handler mHandler = new Handler() ;  
	/**
	 * Opens MainActivity and finishes this activity, so Back does not return to the splash or the
	 * guide.
	 */
	private Runnable mSplashRunnable = new Runnable(){
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(FoodSafetyActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSP = getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
		mFirstCome = mSP.getBoolean("first_come", true);
		MobclickAgent.onError(this);
		startService(new Intent(this, PushNotificationService.class));
		if(!mFirstCome){
			setContentView(R.layout.food_safety_layout);
			// 判断用户是否切换了离线模式
			Global.isOfflineMode = mSP.getBoolean("is_offline", false);
			mHandler.postDelayed(mSplashRunnable, TIME_SPLASH_DISAPPEAR);
		}else{
			setContentView(R.layout.guide_layout);
			mPageView = (PageView) findViewById(R.id.flipper_group_view);
			mPageView.setOnPageChangeListener(this);
			/** 标记后，当用户第一次进入时，则显示本页 **/
			mEditor = mSP.edit();
			mEditor.putBoolean("first_come", false);
			// Committed before the guide is viewed, so a user who leaves the guide early still
			// skips it on the next launch.
			mEditor.commit();
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending launch, so MainActivity is not opened after this activity is gone.
		mHandler.removeCallbacks(mSplashRunnable);
	}

	@Override
	public void onScroll(int scrollX) {
			
	}

	@Override
	public void onPageChanged(PageView pagedView, int previousPage, int newPage) {
		if(newPage == 4){
			// Removing first stops repeated arrivals on page 4 from queuing more than one launch;
			// each arrival restarts the two-second wait.
			mHandler.removeCallbacks(mSplashRunnable);
			mHandler.postDelayed(mSplashRunnable, TIME_SPLASH_DISAPPEAR);
		}
	}

	@Override
	public void onStartTracking(PageView pagedView) {
		
	}

	@Override
	public void onStopTracking(PageView pagedView) {
		}
}
