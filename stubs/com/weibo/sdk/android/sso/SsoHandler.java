/*
 * Stand-in for the Weibo SDK's single sign-on: it signs in through Weibo.authorize.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	private final Activity mActivity;
	private final Weibo mWeibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		mActivity = activity;
		mWeibo = weibo;
	}

	/**
	 * Goes straight to Weibo.authorize; the SDK first tries sign-in through the installed Weibo
	 * client.
	 */
	public void authorize(WeiboAuthListener listener) {
		mWeibo.authorize(mActivity, listener);
	}
}
