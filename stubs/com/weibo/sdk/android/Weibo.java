/*
 * Stand-in for the Weibo SDK's entry point. Sign-in is not rebuilt: authorize hands the listener
 * a new token that the API stand-ins accept.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	private static Weibo sInstance;
	/** Seconds a token handed out by authorize stays valid. */
	static final String EXPIRES_IN = "86400";
	private final String mAppKey;

	private Weibo(String appKey, String redirectUrl) {
		mAppKey = appKey;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null || !sInstance.mAppKey.equals(appKey)) {
			sInstance = new Weibo(appKey, redirectUrl);
		}
		return sInstance;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		authorize(context, false, listener);
	}

	/**
	 * Completes at once with a random token; the SDK first shows a sign-in page.
	 */
	public void authorize(Context context, boolean forceLogin, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "weibo-" + UUID.randomUUID());
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}
}
