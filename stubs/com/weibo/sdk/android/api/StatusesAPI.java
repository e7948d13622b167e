/*
 * Stand-in for the Weibo SDK's statuses API: posts are kept in the stand-in's account state.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;

import org.json.JSONObject;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		upload(status, null, lat, lon, listener);
	}

	public void upload(final String status, final String file, final String lat,
			final String lon, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				if (status == null || status.length() == 0 || status.length() > 140) {
					throw new WeiboException("Text too long or empty");
				}
				// The picture is only checked to exist, and its file name is kept, while the Weibo
				// SDK uploads the file's contents.
				if (file != null && !new File(file).isFile()) {
					throw new WeiboException("No such picture: " + file);
				}
				JSONObject post = new JSONObject().put("id", STATUSES.size() + 1).put("text", status)
						.put("user", user(mUid));
				if (file != null) {
					post.put("pic", new File(file).getName());
				}
				STATUSES.add(post);
				return post;
			}
		}, listener);
	}
}
