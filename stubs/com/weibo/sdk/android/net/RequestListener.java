/*
 * Stand-in for the Weibo SDK's API callback.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	/**
	 * WeiboAPI.request never calls this; the SDK does on network failures.
	 */
	void onIOException(IOException e);

	void onError(WeiboException e);
}
