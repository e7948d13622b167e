/*
 * Wraps Sina Weibo SDK calls for authorization, posting, following, user lookup and relationship
 * queries behind static helpers. Action overloads that take a Context read the saved token through
 * AccessTokenKeeper each time. Most of them start a forced-login authorization when that token is
 * missing or invalid, and the requested action is then dropped, so the caller must call again
 * after login. Overloads that take an Oauth2AccessToken just return without calling the listener
 * when the token is null or invalid. Authorization through authrize(Context, boolean) ends in
 * AuthDialogListener, which stores a valid token for the later Context calls.
 */
package com.norteren.mobile.foodSafety.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 新浪微博辅助类
 * 使用Context的方法在没有有效的access_token时会发起授权，
 * 使用Oauth2AccessToken的方法在access_token无效时直接返回
 */
public class JKSinaWeiboUtils {
	/**
	 * Uses the built-in key and redirect address without forcing a fresh login; on success
	 * AuthDialogListener saves the token.
	 */
	public static void authrize(Context ctx) {
		authrize(ctx, false);
	}

	/**
	 * The caller's listener takes the place of AuthDialogListener here, so the token is saved only
	 * if that listener stores it itself.
	 */
	public static void authrize(Context ctx, WeiboAuthListener listener) {
		Weibo mWeibo = Weibo.getInstance(WeiBoConstants.CONSUMER_KEY,
				WeiBoConstants.REDIRECTURL);
		mWeibo.authorize(ctx, listener);
	}

	/**
	 * Delegates with forceLogin false.
	 */
	public static void authrize(Context ctx, String CONSUMER_KEY,
			String REDIRECTURL, WeiboAuthListener listener) {
		authrize(ctx, CONSUMER_KEY, REDIRECTURL, false, listener);
	}

	/* 授权成功后由AuthDialogListener保存access_token */
	public static void authrize(Context ctx, boolean forceLogin) {
		Weibo mWeibo = Weibo.getInstance(WeiBoConstants.CONSUMER_KEY,
				WeiBoConstants.REDIRECTURL);
		// The Context-based actions below call this with forceLogin true whenever their stored
		// token is missing or invalid.
		mWeibo.authorize(ctx, forceLogin, new AuthDialogListener(ctx));
	}

	public static void authrize(Context ctx, String CONSUMER_KEY,
			String REDIRECTURL, boolean forceLogin, WeiboAuthListener listener) {
		Weibo mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECTURL);
		// Nothing here saves the token; what happens to the result is up to the caller's listener.
		mWeibo.authorize(ctx, forceLogin, listener);
	}

	/* 使用传入的key和回调地址；传入的sso接收授权，调用方把activity结果转给它 */
	public static void ssoAuthrize(Activity activity, String CONSUMER_KEY,
			String REDIRECTURL, SsoHandler sso, WeiboAuthListener listener) {
		Weibo mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECTURL);
		// Only a caller that passes no handler gets a new one.
		if (sso == null) {
			sso = new SsoHandler(activity, mWeibo);
		}
		// As with the other custom-listener overloads, the listener alone receives the outcome and
		// nothing here stores the token.
		sso.authorize(listener);
	}

	public static void cancelAuth(Context context) {
		// Once the stored token is gone, the next Context-based action finds no valid session and
		// starts authorization instead of running.
		AccessTokenKeeper.clear(context);
	}

	/*
	 * 发布微博，file_path不为空时上传图片
	 */
	public static void shareToWeibo(Context context, String status,
			String file_path, RequestListener listener) {
		// Empty latitude and longitude strings are passed on unchanged to the status API.
		shareToWeibo(context, status, file_path, "", "", listener);
	}

	public static void shareToWeibo(Oauth2AccessToken accessToken,
			String status, String file_path, RequestListener listener) {
		// A missing or invalid token returns silently, so the listener is never called and a
		// caller waiting on it gets no callback.
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		StatusesAPI mStatuesAPI = new StatusesAPI(accessToken);
		// A null or empty path chooses a text-only update; any other path uploads that file with
		// the status.
		if (!TextUtils.isEmpty(file_path))
			mStatuesAPI.upload(status, file_path, "", "", listener);
		else
			mStatuesAPI.update(status, "", "", listener);
	}

	public static void shareToWeibo(Oauth2AccessToken accessToken,
			String status, String file_path, String lat, String lon,
			RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		StatusesAPI mStatuesAPI = new StatusesAPI(accessToken);
		if (!TextUtils.isEmpty(file_path))
			mStatuesAPI.upload(status, file_path, lat, lon, listener);
		else
			mStatuesAPI.update(status, lat, lon, listener);
	}

	public static void shareToWeibo(Context context, String status,
			String file_path, String lat, String lon, RequestListener listener) {
		// The token is read from storage on every call, so a token saved by AuthDialogListener is
		// picked up on the next call.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		if (accessToken == null || !accessToken.isSessionValid()) {
			// The share is not queued; after the user logs in, the caller has to call this again.
			authrize(context, true);
			return;
		}
		StatusesAPI mStatuesAPI = new StatusesAPI(accessToken);
		if (!TextUtils.isEmpty(file_path))
			mStatuesAPI.upload(status, file_path, lat, lon, listener);
		else
			mStatuesAPI.update(status, lat, lon, listener);

	}

	/*
	 * 关注用户
	 */
	public static void followUser(Context context, String uid_or_nickname,
			RequestListener listener) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		if (accessToken == null || !accessToken.isSessionValid()) {
			authrize(context, true);
			return;
		}
		FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(accessToken);
		// The single string is handed to the API as either a uid or a nickname.
		mFriendshipsAPI.create(uid_or_nickname, listener);
	}

	public static void followUser(Context context, Long uid,
			String uid_or_nickname, RequestListener listener) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		if (accessToken == null || !accessToken.isSessionValid()) {
			authrize(context, true);
			return;
		}
		FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(accessToken);
		// Same token handling as the overload above, but the API also receives the numeric uid
		// alongside the string.
		mFriendshipsAPI.create(uid, uid_or_nickname, listener);
	}

	@Deprecated
	public static void followUser(Oauth2AccessToken accessToken,
			String uid_or_nickname, RequestListener listener) {
		// Same silent-return rule as the other token overloads.
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(accessToken);
		mFriendshipsAPI.create(uid_or_nickname, listener);
	}

	public static void followUser(Oauth2AccessToken accessToken, long uid,
			String uid_or_nickname, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(accessToken);
		mFriendshipsAPI.create(uid, uid_or_nickname, listener);
	}

	/*
	 * 取消关注
	 */
	@Deprecated
	public static void cancelFollowUser(Context context,
			String uid_or_nickname, RequestListener listener) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		if (accessToken == null || !accessToken.isSessionValid()) {
			authrize(context, true);
			return;
		}
		FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(accessToken);
		// Same token handling as followUser, but removes the relationship instead of creating it.
		mFriendshipsAPI.destroy(uid_or_nickname, listener);
	}

	@Deprecated
	public static void cancelFollowUser(Oauth2AccessToken accessToken,
			String uid_or_nickname, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(accessToken);
		mFriendshipsAPI.destroy(uid_or_nickname, listener);
	}

	public static void cancelFollowUser(Context context, Long uid,
			String uid_or_nickname, RequestListener listener) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		if (accessToken == null || !accessToken.isSessionValid()) {
			authrize(context, true);
			return;
		}
		FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(accessToken);
		mFriendshipsAPI.destroy(uid, uid_or_nickname, listener);
	}

	public static void cancelFollowUser(Oauth2AccessToken accessToken,
			long uid, String uid_or_nickname, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI mFriendshipsAPI = new FriendshipsAPI(accessToken);
		mFriendshipsAPI.destroy(uid, uid_or_nickname, listener);
	}

	/*
	 * 读取用户信息
	 */
	public static void showUserInfo(Oauth2AccessToken accessToken,
			String screen_name, RequestListener listener) {
		// With no valid token the listener is never called.
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		UsersAPI mUsersAPI = new UsersAPI(accessToken);
		mUsersAPI.show(screen_name, listener);
	}

	public static void showUserInfo(Context context, String screen_name,
			RequestListener listener) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		if (accessToken == null || !accessToken.isSessionValid()) {
			// Lookup is dropped and a forced login starts; the caller repeats the lookup
			// afterwards.
			authrize(context, true);
			return;
		}
		UsersAPI mUsersAPI = new UsersAPI(accessToken);
		mUsersAPI.show(screen_name, listener);
	}

	/*
	 * 获取当前授权用户的uid
	 */
	public static void getUid(Oauth2AccessToken accessToken,
			RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		AccountAPI mAccountAPI = new AccountAPI(accessToken);
		mAccountAPI.getUid(listener);
	}

	public static void getUid(Context context, RequestListener listener) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		// Unlike the other Context overloads that call the API, this one starts no authorization;
		// without a valid token the listener is simply never called.
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		AccountAPI mAccountAPI = new AccountAPI(accessToken);
		mAccountAPI.getUid(listener);
	}

	/*
	 * 通过uid获取昵称
	 */
	public static void getScreen_name(Oauth2AccessToken accessToken,
			long uid, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		UsersAPI usersAPI = new UsersAPI(accessToken);
		// The listener receives whatever the user lookup returns for this uid; picking the name
		// out of it is left to the caller.
		usersAPI.show(uid, listener);
	}

	/*
	 * 查询两个用户之间的关注关系
	 */
	public static void isFollowing(Oauth2AccessToken accessToken,
			long source_id, long target_id, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
		// Queries the relationship between the two given ids.
		friendshipsAPI.show(source_id, target_id, listener);
	}

	public static void isFollowing(Oauth2AccessToken accessToken,
			String target_screen_name, long target_id, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
		friendshipsAPI.show(target_screen_name, target_id, listener);
	}

	public static void isFollowing(Context context, long source_id,
			long target_id, RequestListener listener) {
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		// The stored token is passed straight on, so a missing or expired one ends silently in the
		// token overload with no login prompt.
		isFollowing(accessToken, source_id, target_id, listener);
	}

	/*
	 * 获取指定用户关注的人
	 * count 返回数量
	 * cursor 开始位置
	 */
	public static void getFollowingUsers(Oauth2AccessToken accessToken,
			long uid, int count, int cursor, boolean trim_status,
			RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
		// count and cursor reach the API unchanged; no range check is done here.
		friendshipsAPI.friends(uid, count, cursor, trim_status, listener);
	}

	public static void getFollowingUsers(Oauth2AccessToken accessToken,
			String name, int count, int cursor, boolean trim_status,
			RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
		friendshipsAPI.friends(name, count, cursor, trim_status, listener);
	}

	/*
	 * 获取指定用户关注的人的uid
	 * count 返回数量
	 * cursor 开始位置
	 */
	public static void getFollowingUids(Oauth2AccessToken accessToken,
			long uid, int count, int cursor, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
		// Same paging arguments as getFollowingUsers, but only ids are requested.
		friendshipsAPI.friendsIds(uid, count, cursor, listener);
	}

	/*
	 * 按昵称获取关注的人的uid列表
	 * count 返回数量
	 * cursor 开始位置
	 */
	public void getFollowersIds(Oauth2AccessToken accessToken, String name,
			int count, int cursor, RequestListener listener) {
		// Unlike the static helpers, this is an instance method, so it needs a JKSinaWeiboUtils
		// object to be called.
		if (accessToken == null || !accessToken.isSessionValid())
			return;
		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
		friendshipsAPI.friendsIds(name, count, cursor, listener);
	}

	/**
	 * Default listener for authrize(Context, boolean): stores a valid token on completion and
	 * ignores errors, exceptions and cancellation.
	 */
	static class AuthDialogListener implements WeiboAuthListener {
		protected Context mContext;

		public AuthDialogListener(Context ctx) {
			// Kept until onComplete, where it is needed to write the token to storage.
			mContext = ctx;
		}
		@Override
		public void onWeiboException(WeiboException arg0) {
		}

		@Override
		public void onError(WeiboDialogError arg0) {
		}

		@Override
		public void onComplete(Bundle values) {
			// Token and expiry are read as strings from the result bundle and combined into one
			// token object.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			// Only a valid token is stored; otherwise the previously stored value is left as it
			// was.
			if (accessToken.isSessionValid())
				AccessTokenKeeper.keepAccessToken(mContext, accessToken);
		}

		@Override
		public void onCancel() {
		}
	}
}
