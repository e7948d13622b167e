/*
 * Robolectric tests that drive the start screen, the main tab screen with its scan button and
 * update check, the scan result screen and the related-news screen, then check what each one
 * starts, shows or sends: started activities and services, dialogs, toasts, stored preferences and
 * the requests the test server records. Each test opens its screens with start and waits for
 * background work with waitFor or settle before it asserts. Some tests change static state that
 * later tests also see (Global.isOfflineMode, MainActivity.mCurrentTab, the server's published
 * version) and set it back before they end.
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
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.norteren.mobile.foodSafety.activity.AuthenticationBaikeActivity;
import com.norteren.mobile.foodSafety.activity.DynamicExpoActivity;
import com.norteren.mobile.foodSafety.activity.HotSpotActivity;
import com.norteren.mobile.foodSafety.activity.IndrustryNewsActivity;
import com.norteren.mobile.foodSafety.activity.MainActivity;
import com.norteren.mobile.foodSafety.activity.MapAroundActivity;
import com.norteren.mobile.foodSafety.activity.RelatedAffairActivity;
import com.norteren.mobile.foodSafety.activity.ScanResultActivity;
import com.norteren.mobile.foodSafety.service.PushNotificationService;
import com.norteren.mobile.foodSafety.utils.FileUtils;
import com.norteren.mobile.foodSafety.utils.Global;
import com.norteren.mobile.foodSafety.view.PageView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 start and guide, J2 main tabs, scan and update check, J12 barcode result, J13 related text. */
public class StartScanTest extends AppTestBase {

	/**
	 * Builds a fast leftward gesture by hand: down at x=300, move to x=150 after 10 ms, up at x=20
	 * after 20 ms, all at y=100, so the view sees a 280-pixel drag to the left; the tests expect
	 * one page turn per call.
	 */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 100, 0));
	}

	@Test
	public void firstRunGuideTurnsToMainAndStartsTheService() throws Exception {
		// A null intent starts the activity as the launcher would, on a fresh install with no
		// stored preferences.
		Activity guide = start(FoodSafetyActivity.class, null);
		// The push service must be the first service started by the guide screen.
		assertEquals(PushNotificationService.class.getName(),
				shadowOf(guide).getNextStartedService().getComponent().getClassName());
		// getBoolean falls back to true, so this passes only if the first run stored an explicit
		// false.
		assertFalse(app.getSharedPreferences("shared_preference", 0).getBoolean("first_come", true));
		PageView pages = (PageView) guide.findViewById(R.id.flipper_group_view);
		// Three swipes must not leave the guide; only the fourth, on the last page, opens the main
		// screen.
		for (int i = 0; i < 3; i++) {
			swipeLeft(pages);
		}
		// idleFor moves the main looper's clock forward, so delayed posts due within 3 seconds run
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertNull("page 3 of 5 is not the last", shadowOf(guide).getNextStartedActivity());
		swipeLeft(pages);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunShowsSplashForTwoSecondsAndReadsOfflineSetting() throws Exception {
		// commit writes synchronously, so both flags are stored before the activity reads them in
		// onCreate.
		app.getSharedPreferences("shared_preference", 0).edit().putBoolean("first_come", false)
				.putBoolean("is_offline", true).commit();
		// Cleared first so that the true seen next can only come from the stored is_offline flag.
		Global.isOfflineMode = false;
		Activity splash = start(FoodSafetyActivity.class, null);
		assertTrue(Global.isOfflineMode);
		// A later run gets the splash layout, which has no guide pager.
		assertNull(splash.findViewById(R.id.flipper_group_view));
		// 1900 ms plus 100 ms brackets the splash delay: nothing is started at 1.9 s, MainActivity
		// is started at 2.0 s.
		shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Global.isOfflineMode is static and outlives this test, so it is put back for the others.
		Global.isOfflineMode = false;
	}

	@Test
	public void mainTabsScanResultAndBackKey() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		TabHost tabs = main.getTabHost();
		// Expected content of tabs tagged "0" to "4", in order; tab 1 is the news screen used
		// again by the bottom-button test.
		Class<?>[] screens = { HotSpotActivity.class, IndrustryNewsActivity.class,
				AuthenticationBaikeActivity.class, MapAroundActivity.class, DynamicExpoActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// "" + i turns the index into the string tag the TabHost was built with.
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag("" + i))
					.getContentAsIntent().getComponent().getClassName());
		}
		main.findViewById(R.id.scan).performClick();
		// The intent is kept because receiveResult below needs it to match the pending request.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// setup runs create, start and resume on the scanner screen with the same intent
		// MainActivity sent.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// With no text typed the scanner ignores the click and stays open.
		capture.findViewById(com.google.zxing.client.android.R.id.commit).performClick();
		assertFalse("an empty code is not sent", capture.isFinishing());
		((EditText) capture.findViewById(com.google.zxing.client.android.R.id.input)).setText("6901234567892");
		capture.findViewById(com.google.zxing.client.android.R.id.commit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// Empties the started-activity queue so the next null check sees only what the cancelled
		// result starts.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertNull("a cancelled scan opens nothing", shadowOf(main).getNextStartedActivity());
		// The scanner's own result intent carries the code as SCAN_RESULT, which MainActivity
		// passes on as the barCode extra.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		Intent result = shadowOf(main).getNextStartedActivity();
		assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("6901234567892", result.getStringExtra("barCode"));

		// The static tab index and the TabHost are both set to 3, so back from a tab other than 0
		// switches to tab 0 instead of asking to exit.
		MainActivity.mCurrentTab = 3;
		tabs.setCurrentTab(3);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("back on another tab returns to the first", 0, tabs.getCurrentTab());
		// With the static index at 0 the same back key now opens the exit dialog.
		MainActivity.mCurrentTab = 0;
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_back_title), shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the positive button run before checking that the activity finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateDialogOnlyWhenTheServerPublishesANewerVersion() throws Exception {
		// Wi-Fi is set because the update agent skips its check on any other network.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		start(MainActivity.class, null);
		// With the server's version not newer than the installed one, no dialog may appear.
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Publishing versionCode 2 makes the next check find a newer version.
		server.publishVersion(2, "1.1", "新增餐馆地图");
		try {
			MainActivity main = start(MainActivity.class, null);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
			// Confirming the first dialog leads to a second one whose message carries the
			// published notes.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.contains("新增餐馆地图"));
		} finally {
			// Restores version 1 even when an assertion fails, so later tests start MainActivity
			// without an update dialog.
			server.publishVersion(1, "1.0", "修复已知问题");
		}
	}

	/**
	 * Opens the result screen straight away with the same barCode extra MainActivity puts in after
	 * a scan.
	 */
	private ScanResultActivity scan(String code) {
		return start(ScanResultActivity.class,
				new Intent(app, ScanResultActivity.class).putExtra("barCode", code));
	}

	@Test
	public void knownCodeShowsProductPictureAndRelatedNews() throws Exception {
		final ScanResultActivity result = scan("6901234567892");
		final LinearLayout related = (LinearLayout) result.findViewById(R.id.related_list);
		// Both the related list and the product picture load in the background, so the wait covers
		// both.
		waitFor(() -> related.getChildCount() > 0
				&& ((android.widget.ImageView) result.findViewById(R.id.food_pic)).getDrawable() != null);
		assertEquals("牛奶", ((TextView) result.findViewById(R.id.food_name)).getText().toString());
		assertEquals(View.VISIBLE, result.findViewById(R.id.has_food_name).getVisibility());
		// The picture is requested from the server by file name.
		assertTrue(server.requests.contains("/get?name=milk.png"));
		// A related item opens the news screen with from_news set; that intent is then started to
		// check the article text.
		related.findViewById(R.id.affair).performClick();
		final Intent open = shadowOf(result).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("from_news", false));
		final RelatedAffairActivity news = (RelatedAffairActivity) start(RelatedAffairActivity.class, open);
		final TextView content = (TextView) news.findViewById(R.id.hot_spot_detail_content);
		waitFor(() -> content.getText().length() > 0);
		assertTrue(content.getText().toString().contains("牛奶"));
	}

	@Test
	public void relatedNewsAreAskedForTheWholeFoodName() throws Exception {
		scan("6903333333331");
		// URLDecoder turns both %20 and + back into a space, so the check holds however the space
		// in the food name is encoded; it requires the whole two-word name in one q parameter with
		// nu=10.
		waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/ajax/index/search?")
				&& URLDecoder.decode(r, StandardCharsets.UTF_8).contains("?q=全脂 牛奶&nu=10")));
	}

	@Test
	public void unknownCodeReportsTypedFoodNameButNotAnEmptyOne() throws Exception {
		final ScanResultActivity result = scan("1234567890128");
		waitFor(() -> result.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
		// With the input empty the click must send no report.
		result.findViewById(R.id.commit).performClick();
		// Lets any request from the click finish, so the missing key really means nothing was
		// sent.
		settle();
		assertFalse(server.reportedBarCodes.containsKey("1234567890128"));
		((EditText) result.findViewById(R.id.input)).setText("豆 浆");
		result.findViewById(R.id.commit).performClick();
		waitFor(() -> result.getString(R.string.commit_barcode_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("豆浆", server.reportedBarCodes.get("1234567890128"));

		// Scanning the same code again must show the reported name, so the report is stored by the
		// server.
		final ScanResultActivity known = scan("1234567890128");
		waitFor(() -> "豆浆".equals(((TextView) known.findViewById(R.id.food_name)).getText().toString()));
	}

	@Test
	public void codeWithOnlyAManufacturerAsksForTheFoodName() throws Exception {
		// This code is known only by its manufacturer: the name field shows the manufacturer and
		// the manufacturer field shows the not-registered hint.
		final ScanResultActivity result = scan("6920000000017");
		waitFor(() -> result.findViewById(R.id.has_manufacturor_name).getVisibility() == View.VISIBLE);
		assertEquals("上海丰源食品有限公司", ((TextView) result.findViewById(R.id.food_name)).getText().toString());
		assertEquals(result.getString(R.string.no_register_hint),
				((TextView) result.findViewById(R.id.manufacturor)).getText().toString());
		((EditText) result.findViewById(R.id.input2)).setText("米醋");
		// The second input and button report the food name for a code that has a manufacturer.
		result.findViewById(R.id.commit2).performClick();
		waitFor(() -> "米醋".equals(server.reportedBarCodes.get("6920000000017")));
	}

	@Test
	public void downloadEndsWithTheApkInTheCacheAndANotification() throws Exception {
		final ScanResultActivity result = scan("6901234567892");
		final File apk = new File(FileUtils.CACHE_PATH + "bgt-v1.0.apk");
		// Deleted first, so a nonzero length later proves this download wrote the file.
		apk.delete();
		failedDownloadOffersNoInstaller(result, result.findViewById(R.id.click_to_download));
		result.findViewById(R.id.click_to_download).performClick();
		// Waits for both the written file and the installer intent, which appear after the
		// download ends.
		waitFor(() -> apk.length() > 0 && shadowOf(result).peekNextStartedActivity() != null);
		Intent install = shadowOf(result).getNextStartedActivity();
		// The installer intent uses the APK MIME type and points at the cached file.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue("fetched over TLS", server.requests.contains("https://apps.example/bgt-v1.0.apk"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download leaves a notification with id 1000.
		assertNotNull(shadowOf(nm).getNotification(1000));
	}

	@Test
	public void bottomButtonsSwitchMainTabs() throws Exception {
		// MainActivity is started first so that its static mTabHost exists when the result screen
		// switches tabs.
		start(MainActivity.class, null);
		ScanResultActivity result = scan("6901234567892");
		// The news button selects tab 1 on the main screen and closes the result screen with
		// RESULT_CANCELED.
		result.findViewById(R.id.indrustry_news).performClick();
		assertEquals(1, MainActivity.mTabHost.getCurrentTab());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
		assertTrue(result.isFinishing());
	}

	@Test
	public void noNetworkSaysSoAndAsksNothing() throws Exception {
		// -1 matches no connection type, which the screen treats as no network.
		setNetwork(-1);
		// The request count before the scan; it must be unchanged after it.
		int before = server.requests.size();
		scan("6901234567892");
		settle();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.requests.size());
	}

	@Test
	public void relatedAffairShowsContentOrTheOriginalArticleLink() throws Exception {
		Intent intent = new Intent(app, RelatedAffairActivity.class).putExtra("docId", "d001")
				.putExtra("title", "标题").putExtra("source", "新华网").putExtra("time", "2012-11-28")
				.putExtra("source_url", "http://news.vendor.example/doc/d001");
		final Activity withText = start(RelatedAffairActivity.class, intent);
		waitFor(() -> ((TextView) withText.findViewById(R.id.hot_spot_detail_content)).getText().length() > 0);
		// The article body is fetched by docId.
		assertTrue(server.requests.contains("/shipin/mobile/Ajax/getContent?docId=d001"));
		// putExtra changes the same intent, so only docId differs; for d009 the screen shows the
		// original-article link, which opens source_url.
		final Activity empty = start(RelatedAffairActivity.class, intent.putExtra("docId", "d009"));
		waitFor(() -> empty.findViewById(R.id.original_article).getVisibility() == View.VISIBLE);
		empty.findViewById(R.id.original_article).performClick();
		assertEquals("http://news.vendor.example/doc/d001",
				shadowOf(empty).getNextStartedActivity().getDataString());
	}
}
