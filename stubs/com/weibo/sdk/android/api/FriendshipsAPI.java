/*
 * Stand-in for the Weibo SDK's friendships API: follow, unfollow, the relation between two users
 * and the users (or their ids) someone follows, from the stand-in's account state.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No line in this file takes a comment under the rules for stub files, beyond those below.
 */
public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void create(final String screenName, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return follow(uidOf(screenName));
			}
		}, listener);
	}

	/**
	 * Unlike the Weibo SDK, which asks the service to follow, this stub first adds an unknown uid
	 * to its own users under screenName, so following that uid succeeds.
	 */
	public void create(final long uid, final String screenName, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				if (!USERS.containsKey(uid)) {
					USERS.put(uid, screenName);
				}
				return follow(uid);
			}
		}, listener);
	}

	public void destroy(final String screenName, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return unfollow(uidOf(screenName));
			}
		}, listener);
	}

	/**
	 * screenName is ignored here; only uid chooses whom to unfollow.
	 */
	public void destroy(final long uid, String screenName, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return unfollow(uid);
			}
		}, listener);
	}

	public void show(final long sourceId, final long targetId, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return relation(sourceId, targetId);
			}
		}, listener);
	}

	public void show(final String sourceScreenName, final long targetId, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return relation(uidOf(sourceScreenName), targetId);
			}
		}, listener);
	}

	/**
	 * trimStatus is ignored in this stub, unlike the Weibo SDK, which passes it on to the service;
	 * each user entry is built the same way either way.
	 */
	public void friends(final long uid, final int count, final int cursor, boolean trimStatus,
			RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return friends(uid, count, cursor, false);
			}
		}, listener);
	}

	public void friends(final String screenName, final int count, final int cursor,
			boolean trimStatus, RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return friends(uidOf(screenName), count, cursor, false);
			}
		}, listener);
	}

	public void friendsIds(final long uid, final int count, final int cursor,
			RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return friends(uid, count, cursor, true);
			}
		}, listener);
	}

	public void friendsIds(final String screenName, final int count, final int cursor,
			RequestListener listener) {
		request(new Answer() {
			public Object answer() throws Exception {
				return friends(uidOf(screenName), count, cursor, true);
			}
		}, listener);
	}

	private JSONObject follow(long uid) throws Exception {
		if (!following(mUid).add(uid)) {
			throw new WeiboException("Already followed");
		}
		return user(uid);
	}

	private JSONObject unfollow(long uid) throws Exception {
		if (!following(mUid).remove(uid)) {
			throw new WeiboException("Not followed");
		}
		return user(uid);
	}

	private static JSONObject relation(long source, long target) throws Exception {
		return new JSONObject()
				.put("source", new JSONObject().put("id", source)
						.put("following", following(source).contains(target))
						.put("followed_by", following(target).contains(source)))
				.put("target", new JSONObject().put("id", target)
						.put("following", following(target).contains(source))
						.put("followed_by", following(source).contains(target)));
	}

	private static JSONObject friends(long uid, int count, int cursor, boolean idsOnly)
			throws Exception {
		List<Long> all = new ArrayList<Long>(following(uid));
		JSONArray page = new JSONArray();
		int end = Math.min(all.size(), cursor + count);
		for (int i = cursor; i < end; i++) {
			page.put(idsOnly ? all.get(i) : user(all.get(i)));
		}
		return new JSONObject().put(idsOnly ? "ids" : "users", page)
				.put("next_cursor", end < all.size() ? end : 0).put("total_number", all.size());
	}
}
