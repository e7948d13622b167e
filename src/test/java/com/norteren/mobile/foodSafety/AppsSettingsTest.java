/*
 * Drives the app-list, about, feedback, settings, SNS-share and Weibo-helper screens under
 * Robolectric against the server fixture inherited from AppTestBase. Each test asserts both what
 * each screen shows and which requests, clicks or advice that server recorded. Each test starts
 * activities with start(), then blocks on waitFor or settle while background loads finish, and
 * only then reads views, toasts, started intents, broadcasts or shared preferences. Some tests
 * change shared state such as the network type, the external storage state, the published version
 * or the offline preference, and the update test puts the published version back in a finally
 * block. The Answers listener turns asynchronous Weibo callbacks into JSON objects that the Weibo
 * tests read in call order.
 */
package com.norteren.mobile.foodSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.activity.AboutActivity;
import com.norteren.mobile.foodSafety.activity.AppActivity;
import com.norteren.mobile.foodSafety.activity.FeedBackActivity;
import com.norteren.mobile.foodSafety.activity.SNSShareActivity;
import com.norteren.mobile.foodSafety.activity.SettingActivity;
import com.norteren.mobile.foodSafety.utils.AccessTokenKeeper;
import com.norteren.mobile.foodSafety.utils.FileUtils;
import com.norteren.mobile.foodSafety.utils.Global;
import com.norteren.mobile.foodSafety.utils.JKSinaWeiboUtils;
import com.umeng.api.sns.UMSnsService;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import standin.StandInServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15 apps and about, J16 feedback, J17 settings, J18 SNS share, J20 Weibo utilities. */
public class AppsSettingsTest extends AppTestBase {

	/**
	 * Reads a TextView's text by id; a view of another type throws ClassCastException, and an
	 * absent id throws NullPointerException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the app list, waits for its two family apps and downloads the second one's apk. The
	 * file is deleted first so the length check proves a fresh download, and
	 * failedDownloadOffersNoInstaller runs before the real click. Success is an activity started
	 * on the apk's path, one click recorded under "102" and a notification with id 102.
	 */
	@Test
	public void appListDownloadsWithNotificationAndReportsTheClick() throws Exception {
		final AppActivity apps = start(AppActivity.class, null);
		final ListView family = (ListView) apps.findViewById(R.id.jike_jiazu);
		waitFor(() -> family.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, apps.findViewById(R.id.tab2).getVisibility());
		View row = family.getAdapter().getView(1, null, family);
		assertEquals("药品安全", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		final File apk = new File(FileUtils.CACHE_PATH + "drug-v1.0.apk");
		apk.delete();
		failedDownloadOffersNoInstaller(apps, row.findViewById(R.id.download));
		row.findViewById(R.id.download).performClick();
		waitFor(() -> shadowOf(apps).peekNextStartedActivity() != null);
		assertTrue(apk.length() > 0);
		assertEquals(apk.getPath(), shadowOf(apps).getNextStartedActivity().getData().getPath());
		assertEquals(Integer.valueOf(1), server.clicks.get("102"));
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102));

		apps.findViewById(R.id.tab2).performClick();
		ListView recommended = (ListView) apps.findViewById(R.id.jike_recommend);
		assertEquals(View.VISIBLE, recommended.getVisibility());
		// Row 0 is built fresh so its picture loads. The same view is then passed back as
		// convertView for row 1, an app with no picture, so the null check proves a recycled row
		// does not keep the old image.
		View reused = recommended.getAdapter().getView(0, null, recommended);
		final ImageView pic = (ImageView) reused.findViewById(R.id.app_pic);
		waitFor(() -> pic.getDrawable() != null);
		recommended.getAdapter().getView(1, reused, recommended);
		assertNull("an app without a picture shows none of the row's last one", pic.getDrawable());
		// The two arrays are paired by index: clicking buttons[i] must start opened[i].
		Class<?>[] opened = { SettingActivity.class, FeedBackActivity.class, AboutActivity.class };
		int[] buttons = { R.id.setting, R.id.feedback, R.id.about };
		for (int i = 0; i < 3; i++) {
			apps.findViewById(buttons[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
		}
		// The about screen shows the version_info string, a space and version 1.0.
		Activity about = start(AboutActivity.class, null);
		assertEquals(about.getString(R.string.version_info) + " 1.0", text(about, R.id.version));
	}

	/**
	 * Runs twice with storage mounted and the cache emptied beforehand. asked is reset at the
	 * start of each run, so after the loop it holds the request count from before the second run.
	 * Only requests made during that second run are searched for the picture name.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withTheSdcardMountedAPictureIsReadBackFromTheCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(FileUtils.CACHE_PATH).mkdirs();
		FileUtils.clearDir(new File(FileUtils.CACHE_PATH));
		int asked = 0;
		for (int run = 0; run < 2; run++) {
			asked = server.requests.size();
			final ListView family = (ListView) start(AppActivity.class, null).findViewById(R.id.jike_jiazu);
			waitFor(() -> family.getAdapter().getCount() == 2);
			final ImageView pic = (ImageView) family.getAdapter().getView(0, null, family).findViewById(R.id.app_pic);
			waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
			settle();
		}
		assertFalse("the second time the picture comes from the cache",
				server.requests.subList(asked, server.requests.size()).toString().contains("/get?name=app1.png"));
	}

	/**
	 * Advice of three spaces must neither be sent nor close the screen. Real advice is sent as the
	 * device id, a colon and a space, the advice, a newline and the mail address; the activity
	 * then finishes and shows the success toast.
	 */
	@Test
	public void feedbackSendsTheAdviceWithTheDeviceIdButNotAnEmptyOne() throws Exception {
		final FeedBackActivity feedback = start(FeedBackActivity.class, null);
		((EditText) feedback.findViewById(R.id.advice_input)).setText("   ");
		feedback.findViewById(R.id.commit).performClick();
		settle();
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.advice_input)).setText("希望增加餐馆评分");
		((EditText) feedback.findViewById(R.id.commit_mail)).setText("a@b.example");
		feedback.findViewById(R.id.commit).performClick();
		waitFor(() -> feedback.isFinishing());
		assertTrue(server.advice.contains(deviceId + ": 希望增加餐馆评分\na@b.example"));
		assertEquals(feedback.getString(R.string.feed_back_success_hint), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The cache file is sized 1,572,864 bytes, and 1572864 / 1048576 = 1.5, which the screen
	 * prints as "1.5M". Clearing empties the cache directory, replaces the label with
	 * clear_cache_hint and sends clear_readed_token, asserted as the first recorded broadcast.
	 */
	@Test
	public void cacheSizeClearAndTheOfflineSwitchRoundTrip() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(FileUtils.CACHE_PATH).mkdirs();
		RandomAccessFile big = new RandomAccessFile(FileUtils.CACHE_PATH + "big.img", "rw");
		big.setLength(1572864);
		big.close();
		final SettingActivity settings = start(SettingActivity.class, null);
		assertEquals(settings.getString(R.string.version_info) + " 1.0", text(settings, R.id.version));
		assertEquals("1.5M", text(settings, R.id.clear_cache));
		settings.findViewById(R.id.clear_cache).performClick();
		waitFor(() -> settings.getString(R.string.clear_cache_hint).equals(text(settings, R.id.clear_cache)));
		assertEquals(0, new File(FileUtils.CACHE_PATH).list().length);
		assertEquals("clear_readed_token", shadowOf(app).getBroadcastIntents().get(0).getAction());

		// Each manual_update click flips the is_offline preference. first_come is set false so
		// that starting FoodSafetyActivity shows the preference carried into Global.isOfflineMode;
		// the second click turns it off again.
		settings.findViewById(R.id.manual_update).performClick();
		assertTrue(app.getSharedPreferences("shared_preference", 0).getBoolean("is_offline", false));
		app.getSharedPreferences("shared_preference", 0).edit().putBoolean("first_come", false).commit();
		start(FoodSafetyActivity.class, null);
		assertTrue(Global.isOfflineMode);
		settings.findViewById(R.id.manual_update).performClick();
		start(FoodSafetyActivity.class, null);
		assertFalse(Global.isOfflineMode);
	}

	/**
	 * Checks four outcomes in order. On the default network the check only toasts a message
	 * mentioning wifi. On wifi with 1.0 published, no_update shows. With version 3 ("2.0")
	 * published, version_update shows and its dialog carries the release notes. An unreachable
	 * server ends in the failure toast asserted last.
	 */
	@Test
	public void updateCheckReportsItsFourOutcomes() throws Exception {
		final SettingActivity mobile = start(SettingActivity.class, null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("wifi"));

		setNetwork(ConnectivityManager.TYPE_WIFI);
		final SettingActivity latest = start(SettingActivity.class, null);
		waitFor(() -> latest.findViewById(R.id.no_update).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, latest.findViewById(R.id.version_update).getVisibility());

		server.publishVersion(3, "2.0", "离线地图");
		try {
			final SettingActivity newer = start(SettingActivity.class, null);
			waitFor(() -> newer.findViewById(R.id.version_update).getVisibility() == View.VISIBLE);
			newer.findViewById(R.id.version_update).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("离线地图", shadowOf(dialog).getMessage().toString());
		} finally {
			// Restores the default published version so the rest of this test and later tests see
			// 1.0 again.
			server.publishVersion(1, "1.0", "修复已知问题");
		}

		// Routing the app to a server and then stopping it leaves an address nothing answers.
		// ShadowToast.reset clears earlier toasts so the wait only passes on the new one.
		StandInServer dead = StandInServer.start();
		dead.routeAppHere();
		dead.stop();
		ShadowToast.reset();
		start(SettingActivity.class, null);
		waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Following official accounts before any binding only toasts bind_fisrt. Binding the TENC
	 * account is checked both in the view swap and through UMSnsService.isAuthorized, and again
	 * after unbinding. After the sina binding, follow shows both follow buttons. A second settings
	 * screen must show the followed state by itself.
	 */
	@Test
	public void bindUnbindFollowOfficialAccountsAndShareTheApp() throws Exception {
		final SettingActivity settings = start(SettingActivity.class, null);
		settings.findViewById(R.id.follow_official).performClick();
		assertEquals(settings.getString(R.string.bind_fisrt), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.bind).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.qq_go_binding).getVisibility());
		settings.findViewById(R.id.qq_go_binding).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.qq_cancel_bind).getVisibility());
		assertTrue(UMSnsService.isAuthorized(settings, UMSnsService.SHARE_TO.TENC));
		settings.findViewById(R.id.qq_cancel_bind).performClick();
		assertFalse(UMSnsService.isAuthorized(settings, UMSnsService.SHARE_TO.TENC));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.qq_go_binding).getVisibility());
		settings.findViewById(R.id.sina_go_binding).performClick();

		settings.findViewById(R.id.follow_official).performClick();
		waitFor(() -> settings.findViewById(R.id.jike_search_follow).getVisibility() == View.VISIBLE
				&& settings.findViewById(R.id.jike_food_follow).getVisibility() == View.VISIBLE);
		settings.findViewById(R.id.jike_search_follow).performClick();
		waitFor(() -> settings.findViewById(R.id.jike_search_followed).getVisibility() == View.VISIBLE);
		assertEquals(settings.getString(R.string.follow_success), ShadowToast.getTextOfLatestToast());

		final SettingActivity again = start(SettingActivity.class, null);
		waitFor(() -> again.findViewById(R.id.jike_search_followed).getVisibility() == View.VISIBLE
				&& again.findViewById(R.id.jike_med_follow).getVisibility() == View.VISIBLE);
		assertEquals("already followed", View.GONE, again.findViewById(R.id.jike_search_follow).getVisibility());

		// share_app opens the share choices; both the SNS share screen and the SMS intent carry
		// the weibo_content string.
		again.findViewById(R.id.share_app).performClick();
		again.findViewById(R.id.sina_share).performClick();
		Intent share = shadowOf(again).getNextStartedActivity();
		assertEquals(SNSShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(again.getString(R.string.weibo_content), share.getStringExtra("sns_content"));
		again.findViewById(R.id.sms_share).performClick();
		assertEquals(again.getString(R.string.weibo_content), shadowOf(again).getNextStartedActivity().getStringExtra("sms_body"));
	}

	/**
	 * Without a bound account the share fails with a toast and the screen stays open. After
	 * binding through the settings screen, the text as edited in sns_input, not the sns_content
	 * extra, is recorded as posted, stored as a one-element JSON array in shared preferences.
	 */
	@Test
	public void snsSharePostsTheTextOrStaysOpenWhenItFails() throws Exception {
		Intent intent = new Intent(app, SNSShareActivity.class).putExtra("sns_content", "分享一条食品安全消息")
				.putExtra("share_to", SNSShareActivity.SHARE_TO_RENREN);
		SNSShareActivity notBound = start(SNSShareActivity.class, intent);
		notBound.findViewById(R.id.share).performClick();
		assertEquals(notBound.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(notBound.isFinishing());

		start(SettingActivity.class, null).findViewById(R.id.renren_go_binding).performClick();
		SNSShareActivity bound = start(SNSShareActivity.class, intent);
		((EditText) bound.findViewById(R.id.sns_input)).setText("面粉抽检结果出来了");
		bound.findViewById(R.id.share).performClick();
		assertEquals(bound.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(bound.isFinishing());
		assertEquals("the edited text is posted", "[\"面粉抽检结果出来了\"]",
				app.getSharedPreferences("sns_standin", 0).getString("RENR_posts", ""));
	}

	/**
	 * Collects Weibo RequestListener callbacks on a blocking queue so the test thread can wait for
	 * an answer that arrives on another thread. IO and error callbacks are stored with a text
	 * prefix, so next() fails on JSON parsing and the test fails with them.
	 */
	static class Answers implements RequestListener {
		final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

		public void onComplete(String response) {
			queue.add(response);
		}

		public void onIOException(IOException e) {
			queue.add("io: " + e);
		}

		public void onError(WeiboException e) {
			queue.add("error: " + e.getMessage());
		}

		/**
		 * Waits up to ten seconds; a null means no callback came, which fails the assertion. Each
		 * call consumes one answer, so calls must follow the requests in order.
		 */
		JSONObject next() throws Exception {
			String answer = queue.poll(10, TimeUnit.SECONDS);
			assertNotNull(answer);
			return new JSONObject(answer);
		}
	}

	/**
	 * The token is invalid before authrize, valid after it and invalid after cancelAuth. A token
	 * kept with expiry "60" reads back valid. Moving its expiry one second into the past keeps the
	 * token string readable but makes the session invalid, and showUserInfo with it answers
	 * nothing within 300 ms.
	 */
	@Test
	public void weiboTokenIsKeptReadClearedAndExpires() throws Exception {
		assertFalse(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		JKSinaWeiboUtils.authrize(app);
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		JKSinaWeiboUtils.cancelAuth(app);
		assertFalse(AccessTokenKeeper.readAccessToken(app).isSessionValid());

		Oauth2AccessToken old = new Oauth2AccessToken("t-1", "60");
		AccessTokenKeeper.keepAccessToken(app, old);
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		old.setExpiresTime(System.currentTimeMillis() - 1000);
		AccessTokenKeeper.keepAccessToken(app, old);
		assertEquals("t-1", AccessTokenKeeper.readAccessToken(app).getToken());
		assertFalse(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		Answers answers = new Answers();
		JKSinaWeiboUtils.showUserInfo(AccessTokenKeeper.readAccessToken(app), "x", answers);
		assertNull("an expired token asks nothing", answers.queue.poll(300, TimeUnit.MILLISECONDS));

		// The anonymous SsoHandler overrides authorize to record its listener instead of signing
		// in. A size of 1 shows that ssoAuthrize called authorize exactly once on the handler it
		// was given.
		final List<WeiboAuthListener> handed = new ArrayList<WeiboAuthListener>();
		Activity host = Robolectric.buildActivity(Activity.class).get();
		SsoHandler own = new SsoHandler(host, Weibo.getInstance("other-key", "http://r.example")) {
			@Override
			public void authorize(WeiboAuthListener listener) {
				handed.add(listener);
			}
		};
		JKSinaWeiboUtils.ssoAuthrize(host, "other-key", "http://r.example", own, null);
		assertEquals("the caller's own handler signs in", 1, handed.size());
	}

	/**
	 * The second share returns the posted text, so the first call's sign-in left a usable token.
	 * The uid from getUid feeds isFollowing, getFollowingUids and getFollowingUsers. After
	 * followUser the account is followed and has one follower; after cancelFollowUser the user
	 * list is empty.
	 */
	@Test
	public void weiboShareFollowUserInfoUidAndFollowings() throws Exception {
		Answers answers = new Answers();
		JKSinaWeiboUtils.shareToWeibo(app, "食品安全提醒", null, answers);
		assertNull("without a token it signs in and posts nothing", answers.queue.poll(300, TimeUnit.MILLISECONDS));
		JKSinaWeiboUtils.shareToWeibo(app, "食品安全提醒", null, answers);
		assertEquals("食品安全提醒", answers.next().getString("text"));

		JKSinaWeiboUtils.getUid(app, answers);
		long me = answers.next().getLong("uid");
		JKSinaWeiboUtils.followUser(app, 1654074304L, "官方账号", answers);
		assertEquals("官方账号", answers.next().getString("screen_name"));
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(app);
		JKSinaWeiboUtils.isFollowing(token, me, 1654074304L, answers);
		assertTrue(answers.next().getJSONObject("source").getBoolean("following"));
		JKSinaWeiboUtils.getFollowingUids(token, me, 200, 0, answers);
		assertEquals(1654074304L, answers.next().getJSONArray("ids").getLong(0));
		JKSinaWeiboUtils.showUserInfo(app, "官方账号", answers);
		assertEquals(1, answers.next().getInt("followers_count"));
		JKSinaWeiboUtils.cancelFollowUser(app, 1654074304L, "官方账号", answers);
		// The unfollow answer is consumed only to keep the queue aligned with the next request.
		answers.next();
		JKSinaWeiboUtils.getFollowingUsers(token, me, 20, 0, false, answers);
		assertEquals(0, answers.next().getJSONArray("users").length());
	}
}
