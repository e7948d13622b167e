/*
 * Stand-in for the Weibo SDK's account API: the signed-in user's uid.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class AccountAPI extends WeiboAPI {
	public AccountAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void getUid(RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return new JSONObject().put("uid", mUid);
			}
		}, listener);
	}
}
