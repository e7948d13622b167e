/*
 * Stand-in for the SNS SDK's UMSnsService. Sign-in and posting to the networks are not rebuilt:
 * signing in grants a local token, and an update keeps the posted text on the device
 * (SharedPreferences "sns_standin"), so binding, unbinding and sharing run through the app.
 */
package com.umeng.api.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMSnsService {
	public enum SHARE_TO {
		SINA, TENC, RENR
	}

	public enum RETURN_STATUS {
		UPDATED, NOT_AUTHORIZED, CONTENT_TOO_LONG
	}

	public interface OauthCallbackListener {
		void onComplete(Bundle values, SHARE_TO platform);

		void onError(UMSNSException e, SHARE_TO platform);
	}

	/** The networks take at most this many characters in a post. */
	public static final int MAX_LENGTH = 140;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sns_standin", Context.MODE_PRIVATE);
	}

	public static boolean isAuthorized(Context context, SHARE_TO platform) {
		return prefs(context).contains(platform + "_key");
	}

	public static void oauthSina(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.SINA, listener);
	}

	public static void oauthTenc(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.TENC, listener);
	}

	public static void oauthRenr(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.RENR, listener);
	}

	private static void oauth(Context context, SHARE_TO platform, OauthCallbackListener listener) {
		String key = platform.name().toLowerCase() + "-" + UUID.randomUUID();
		prefs(context).edit().putString(platform + "_key", key).commit();
		Bundle values = new Bundle();
		values.putString("access_key", key);
		listener.onComplete(values, platform);
	}

	public static void writeOffAccount(Context context, SHARE_TO platform) {
		prefs(context).edit().remove(platform + "_key").commit();
	}

	/**
	 * The account's token as {"key": ...}; empty when the account is not bound.
	 */
	public static JSONObject getAccessToken(Context context, SHARE_TO platform) {
		JSONObject json = new JSONObject();
		try {
			if (isAuthorized(context, platform)) {
				json.put("key", prefs(context).getString(platform + "_key", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static RETURN_STATUS update(Context context, SHARE_TO platform, String content,
			byte[] picture) throws UMSNSException {
		if (content == null || content.trim().length() == 0) {
			throw new UMSNSException("empty content");
		}
		if (!isAuthorized(context, platform)) {
			return RETURN_STATUS.NOT_AUTHORIZED;
		}
		if (content.length() > MAX_LENGTH) {
			return RETURN_STATUS.CONTENT_TOO_LONG;
		}
		try {
			JSONArray posts = new JSONArray(prefs(context).getString(platform + "_posts", "[]"));
			posts.put(content);
			prefs(context).edit().putString(platform + "_posts", posts.toString()).commit();
		} catch (JSONException e) {
			throw new UMSNSException(e.getMessage());
		}
		return RETURN_STATUS.UPDATED;
	}
}
