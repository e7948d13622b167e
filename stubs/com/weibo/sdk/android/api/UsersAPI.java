/*
 * Stand-in for the Weibo SDK's users API: a user's profile by name or uid.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {
	public UsersAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void show(final String screenName, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return user(uidOf(screenName));
			}
		}, listener);
	}

	public void show(final long uid, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return user(uid);
			}
		}, listener);
	}
}
