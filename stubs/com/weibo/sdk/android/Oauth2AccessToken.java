/*
 * Stand-in for the Weibo SDK's access token: the token text and the time it expires.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/**
	 * expiresIn is in seconds from now; "0" or an empty value means it does not expire.
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token == null ? "" : token;
		if (!TextUtils.isEmpty(expiresIn) && !expiresIn.equals("0")) {
			try {
				mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			} catch (NumberFormatException e) {
				mToken = "";
			}
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken)
				&& (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
