/*
 * Checks the hot-topic list with its focus pager, the topic detail screen and the my-followings
 * screen against requests recorded by the test server. Detail screens are opened with an ids
 * array, a start position and a type, and on finish they return success_ids, which the tests read
 * back as a list. Following from the detail screen broadcasts new_following, and the my-followings
 * screen reloads its topics on that broadcast. Offline and no-network runs must add no getHotTrace
 * request.
 */
package com.norteren.mobile.foodSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.activity.AppActivity;
import com.norteren.mobile.foodSafety.activity.HotSpotActivity;
import com.norteren.mobile.foodSafety.activity.HotSpotDetailActivity;
import com.norteren.mobile.foodSafety.activity.MyFollowingActivity;
import com.norteren.mobile.foodSafety.activity.RelatedAffairActivity;
import com.norteren.mobile.foodSafety.activity.SNSShareActivity;
import com.norteren.mobile.foodSafety.http.MyFollowingClient;
import com.norteren.mobile.foodSafety.utils.Global;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J3 hot topics, J4 topic detail with follow and share, J14 my followings. */
public class HotTopicsTest extends AppTestBase {

	/**
	 * Counts only data rows: the wrapped adapter leaves out header and footer views. The cast
	 * assumes the list was given a header or footer.
	 */
	static int items(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Counts recorded requests starting with prefix, so paged calls with any start or size are
	 * counted together.
	 */
	private int requests(String prefix) {
		int n = 0;
		for (String r : server.requests) {
			n += r.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The first page asks start=0, size=25, and the pager opens on the first focus topic; the
	 * title follows whichever page the pager is set to.
	 */
	@Test
	public void hotTopicsPageByTwentyFiveWithThreeFocusTopicsAndAnOfflineCopy() throws Exception {
		final HotSpotActivity hot = start(HotSpotActivity.class, null);
		final ListView list = (ListView) hot.findViewById(R.id.hot_spot_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE && items(list) > 0);
		assertTrue(server.requests.contains("/shipin/mobile/Ajax/getHotTrace?start=0&size=25"));
		// 25 topics: the first three with pictures go to the pager, those without one are dropped
		assertEquals(16, items(list));
		assertEquals("西安面粉质量安全追踪（1）", hot.mTvNewsTitle.getText().toString());
		((ViewPager) hot.findViewById(R.id.pageview)).setCurrentItem(301);
		assertEquals("上海矿泉水质量安全追踪（3）", hot.mTvNewsTitle.getText().toString());

		// After the refused page is asked again, the list grows from 16 to 19. A tap while a load
		// is running must not queue a page, so start=50 appears only after the second tap, and
		// start=75 never follows it.
		nextPageRefusedOnceThenAsked(list);
		View footer = (View) list.findViewById(R.id.footer_view).getParent();
		footer.performClick();
		waitFor(() -> items(list) == 19);
		settle();
		assertTrue("the refused page is asked again", server.requests.contains("/shipin/mobile/Ajax/getHotTrace?start=25&size=25"));
		assertFalse("a tap during a load asks nothing", server.requests.contains("/shipin/mobile/Ajax/getHotTrace?start=50&size=25"));
		footer.performClick();
		waitFor(() -> server.requests.contains("/shipin/mobile/Ajax/getHotTrace?start=50&size=25"));
		assertFalse("a tap during a load skips no page", server.requests.contains("/shipin/mobile/Ajax/getHotTrace?start=75&size=25"));

		// Offline, the saved first page shows 22 rows, the 25 topics less the three focus ones,
		// and adds no getHotTrace request. The static flag is restored in finally.
		Global.isOfflineMode = true;
		try {
			int asked = requests("/shipin/mobile/Ajax/getHotTrace");
			HotSpotActivity offline = start(HotSpotActivity.class, null);
			ListView saved = (ListView) offline.findViewById(R.id.hot_spot_list);
			assertEquals("the saved first page, pictures or not", 22, items(saved));
			assertEquals("西安面粉质量安全追踪（1）", offline.mTvNewsTitle.getText().toString());
			assertEquals(asked, requests("/shipin/mobile/Ajax/getHotTrace"));
		} finally {
			Global.isOfflineMode = false;
		}
		// left opens the app list, right opens my followings.
		hot.findViewById(R.id.left).performClick();
		assertEquals(AppActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
		hot.findViewById(R.id.right).performClick();
		assertEquals(MyFollowingActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With setNetwork(-1) the no_network view shows and the getHotTrace count stays as it was.
	 */
	@Test
	public void withoutNetworkTheListStaysEmptyAndNothingIsAsked() throws Exception {
		setNetwork(-1);
		int asked = requests("/shipin/mobile/Ajax/getHotTrace");
		HotSpotActivity hot = start(HotSpotActivity.class, null);
		settle();
		assertEquals(View.VISIBLE, hot.findViewById(R.id.no_network).getVisibility());
		assertEquals(asked, requests("/shipin/mobile/Ajax/getHotTrace"));
	}

	/**
	 * Opens the detail screen at position 0 with type 1 and waits for the first topic's number in
	 * full-width brackets: ids[0] = 1001 gives 1001 − 1000 = 1, so it waits for "（1）".
	 */
	private Activity detail(long... ids) throws Exception {
		final Activity detail = start(HotSpotDetailActivity.class, new Intent(app, HotSpotDetailActivity.class)
				.putExtra("ids", ids).putExtra("position", 0).putExtra("type", 1));
		waitFor(shown(detail, "（" + (ids[0] - 1000) + "）"));
		return detail;
	}

	/**
	 * Joins all texts under the decor view into one string, so text in any child view matches.
	 */
	private static Callable<Boolean> shown(final Activity activity, final String text) {
		return () -> texts(activity.getWindow().getDecorView()).toString().contains(text);
	}

	/**
	 * Returns the drawable resource the background was built from, so the follow button's state
	 * reads as R.drawable.bg_follow or bg_unfollow.
	 */
	private int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Following sends subTopic with the topic and device ids, switches the background, sends
	 * new_following as the first recorded broadcast and shows sub_sucess in a popup. A second tap
	 * sends delSubTopic and switches back. Paging to the second topic and finishing returns
	 * success_ids [1, 0], both positions.
	 */
	@Test
	public void topicDetailFollowsUnfollowsPagesAndOpensRelatedReports() throws Exception {
		final Activity detail = detail(1001, 1002);
		assertTrue(shown(detail, "2023-11-15").call());
		final Button follow = (Button) detail.findViewById(R.id.follow);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.operations).getVisibility());
		assertEquals(R.drawable.bg_follow, background(follow));
		follow.performClick();
		waitFor(() -> background(follow) == R.drawable.bg_unfollow);
		assertTrue(server.requests.contains("/shipin/mobile/Ajax/subTopic?tid=1001&mobId=" + deviceId));
		assertEquals("new_following", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(detail.getString(R.string.sub_sucess), ((TextView) shadowOf(app)
				.getLatestPopupWindow().getContentView().findViewById(R.id.follow_result)).getText().toString());
		follow.performClick();
		waitFor(() -> background(follow) == R.drawable.bg_follow);
		assertTrue(server.requests.contains("/shipin/mobile/Ajax/delSubTopic?tid=1001&mobId=" + deviceId));

		detail.findViewById(R.id.affair).performClick();
		Intent related = shadowOf(detail).getNextStartedActivity();
		assertEquals(RelatedAffairActivity.class.getName(), related.getComponent().getClassName());
		assertEquals("d002", related.getStringExtra("docId"));

		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor(shown(detail, "（2）"));
		detail.finish();
		assertEquals("[1, 0]", shadowOf(detail).getResultIntent().getIntegerArrayListExtra("success_ids").toString());
	}

	/**
	 * Recreating the activity after setup must not lose which pages were read: after the second
	 * page is shown and the activity finishes, the result still lists both positions.
	 */
	@Test
	public void recreatedDetailStillReportsThePagesRead() throws Exception {
		ActivityController<HotSpotDetailActivity> controller = Robolectric.buildActivity(HotSpotDetailActivity.class,
				new Intent(app, HotSpotDetailActivity.class).putExtra("ids", new long[] { 1001, 1002 })
						.putExtra("position", 0).putExtra("type", 1)).setup();
		controller.recreate();
		HotSpotDetailActivity detail = controller.get();
		waitFor(shown(detail, "（2）"));
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
		detail.finish();
		assertEquals("[1, 0]", shadowOf(detail).getResultIntent().getIntegerArrayListExtra("success_ids").toString());
	}

	/**
	 * From the share popup, qq_share starts the SNS screen with share_to 2 and the topic text.
	 * mail wraps an intent in a chooser whose EXTRA_TEXT matches that text, and sms uses an smsto:
	 * URI with the same sms_body. Only position 0 was shown, so success_ids is [0].
	 */
	@Test
	public void topicSharePopupOpensSnsMailAndSms() throws Exception {
		Activity detail = detail(1003);
		detail.findViewById(R.id.share).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.qq_share).performClick();
		Intent sns = shadowOf(detail).getNextStartedActivity();
		assertEquals(SNSShareActivity.class.getName(), sns.getComponent().getClassName());
		assertEquals(2, sns.getIntExtra("share_to", -1));
		assertTrue(sns.getStringExtra("sns_content").contains("上海矿泉水质量安全追踪（3）"));
		popup.getContentView().findViewById(R.id.mail_share).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals(sns.getStringExtra("sns_content"),
				((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		popup.getContentView().findViewById(R.id.sms_share).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(sns.getStringExtra("sns_content"), sms.getStringExtra("sms_body"));
		detail.finish();
		assertEquals("[0]", shadowOf(detail).getResultIntent().getIntegerArrayListExtra("success_ids").toString());
	}

	/**
	 * Subscribes topic 1005 and restaurant r01 before opening the screen, so each list starts with
	 * one row. A later subscription appears only after the new_following broadcast.
	 */
	@Test
	public void myFollowingsListUnfollowAndRefreshOnNewFollowing() throws Exception {
		MyFollowingClient.followingNews(1005, deviceId);
		MyFollowingClient.followingRestaurant("r01", deviceId, 0);
		final MyFollowingActivity mine = start(MyFollowingActivity.class, null);
		final ListView topics = (ListView) mine.findViewById(R.id.my_following_list);
		final ListView shops = (ListView) mine.findViewById(R.id.my_following_res_list);
		waitFor(() -> topics.getAdapter().getCount() == 1 && shops.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, topics.getVisibility());

		MyFollowingClient.followingNews(1006, deviceId);
		app.sendBroadcast(new Intent("new_following"));
		waitFor(() -> topics.getAdapter().getCount() == 2);

		View row = topics.getAdapter().getView(0, null, topics);
		row.performClick();
		assertEquals(1005, shadowOf(mine).getNextStartedActivity().getLongExtra("single_id", 0));
		// Edit mode shows the delete control; deleting the topic row sends delSubTopic and removes
		// the row.
		mine.findViewById(R.id.edit).performClick();
		row = topics.getAdapter().getView(0, null, topics);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.delete).performClick();
		waitFor(() -> topics.getAdapter().getCount() == 1);
		assertTrue(server.requests.contains("/shipin/mobile/Ajax/delSubTopic?tid=1005&mobId=" + deviceId));

		// On the restaurant tab the broadcast still reloads the hidden topic list. Deleting the
		// only restaurant sends focusRestaurant with type=1 and shows empty_follow.
		mine.findViewById(R.id.tab2).performClick();
		assertEquals(View.VISIBLE, shops.getVisibility());
		assertEquals("川味餐馆1号", ((TextView) shops.getAdapter().getView(0, null, shops)
				.findViewById(R.id.following_news_title)).getText().toString());
		MyFollowingClient.followingNews(1007, deviceId);
		app.sendBroadcast(new Intent("new_following"));
		waitFor(() -> topics.getAdapter().getCount() == 2);
		assertEquals("the topics stay behind the restaurant tab", View.GONE, topics.getVisibility());
		mine.findViewById(R.id.edit).performClick();
		shops.getAdapter().getView(0, null, shops).findViewById(R.id.delete).performClick();
		waitFor(() -> shops.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.empty_follow).getVisibility());
		assertTrue(server.requests.contains("/api/spaq/focusRestaurant?userId=" + deviceId + "&rId=r01&type=1"));
	}
}
