package com.norteren.mobile.foodSafety.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: binds the shared header (common_header_layout) and reports the
 * screen's resume and pause to the analytics agent.
 */
public class BaseActivity extends Activity {
	protected TextView mTvTitle;
	protected Button mBtnLeft;
	protected Button mBtnRight;

	/**
	 * Binds the header views; call after setContentView with a layout that includes the header.
	 */
	protected void initLayout() {
		mTvTitle = (TextView) findViewById(R.id.title);
		mBtnLeft = (Button) findViewById(R.id.left);
		mBtnRight = (Button) findViewById(R.id.right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
