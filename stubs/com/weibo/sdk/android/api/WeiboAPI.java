/*
 * Stand-in for the Weibo SDK's API base. The Weibo service is not reachable here: the API
 * stand-ins answer from a small account state kept in this process (the users known by id and
 * name, who follows whom, the posts), on a background thread as the service's answers arrive.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class WeiboAPI {
	static final Map<Long, String> USERS = new HashMap<Long, String>();
	static final Map<Long, Set<Long>> FOLLOWING = new HashMap<Long, Set<Long>>();
	static final List<JSONObject> STATUSES = new ArrayList<JSONObject>();

	interface Answer {
		Object answer() throws Exception;
	}

	protected final long mUid;

	protected WeiboAPI(Oauth2AccessToken token) {
		// The uid comes from the token's hash, from 1000000000 to 1999999999; the service gives
		// the signed-in account's own uid.
		mUid = 1000000000L + (token.getToken().hashCode() & 0x7fffffff) % 1000000000L;
		synchronized (USERS) {
			if (!USERS.containsKey(mUid)) {
				USERS.put(mUid, "用户" + mUid);
			}
		}
	}

	static Set<Long> following(long uid) {
		if (!FOLLOWING.containsKey(uid)) {
			FOLLOWING.put(uid, new LinkedHashSet<Long>());
		}
		return FOLLOWING.get(uid);
	}

	static long uidOf(String screenName) throws WeiboException {
		for (Map.Entry<Long, String> user : USERS.entrySet()) {
			if (user.getValue().equals(screenName)) {
				return user.getKey();
			}
		}
		throw new WeiboException("User does not exists: " + screenName);
	}

	static JSONObject user(long uid) throws Exception {
		if (!USERS.containsKey(uid)) {
			throw new WeiboException("User does not exists: " + uid);
		}
		int followers = 0;
		for (Set<Long> set : FOLLOWING.values()) {
			followers += set.contains(uid) ? 1 : 0;
		}
		return new JSONObject().put("id", uid).put("screen_name", USERS.get(uid))
				.put("friends_count", following(uid).size()).put("followers_count", followers);
	}

	protected void request(final Answer answer, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				Object result;
				try {
					synchronized (USERS) {
						result = answer.answer();
					}
				} catch (WeiboException e) {
					listener.onError(e);
					return;
				} catch (Exception e) {
					listener.onError(new WeiboException(e.toString()));
					return;
				}
				listener.onComplete(result.toString());
			}
		}).start();
	}
}
