/*
 * Robolectric tests for the industry news channels, the news search screen with its history and
 * voice input, and the certification encyclopedia. The channel lists sit in private fields, which
 * these tests read by reflection. The number of loaded rows is counted with HotTopicsTest.items.
 * Paging and caching are checked against the exact request URLs in the test server's log, so each
 * assertion depends on which requests earlier steps in the same test already made.
 */
package com.norteren.mobile.foodSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.activity.AuthenticationBaikeActivity;
import com.norteren.mobile.foodSafety.activity.BaikeActivity;
import com.norteren.mobile.foodSafety.activity.HotSpotDetailActivity;
import com.norteren.mobile.foodSafety.activity.IndrustryNewsActivity;
import com.norteren.mobile.foodSafety.activity.NewsSearchActivity;
import com.norteren.mobile.foodSafety.db.MyDBAdapter;
import com.norteren.mobile.foodSafety.utils.Global;
import com.norteren.mobile.foodSafety.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5 industry news, J6 news search, J7 certification encyclopedia. */
public class NewsTest extends AppTestBase {

	/**
	 * Reads the private field mListView1 to mListView4 of the activity by reflection. A value of n
	 * with no such field throws NoSuchFieldException.
	 */
	private static ListView channel(Activity news, int n) throws Exception {
		java.lang.reflect.Field field = IndrustryNewsActivity.class.getDeclaredField("mListView" + n);
		field.setAccessible(true);
		return (ListView) field.get(news);
	}

	/**
	 * Channel 1 loads a first page of 25 rows, then a second page that is refused once and asked
	 * again. The second page holds 5 rows, so the list ends at 30.
	 */
	@Test
	public void fourChannelsByTypePagingAndTheOfflineCopy() throws Exception {
		final IndrustryNewsActivity news = start(IndrustryNewsActivity.class, null);
		final ListView first = channel(news, 1);
		waitFor(() -> HotTopicsTest.items(first) == 25);
		assertTrue(server.requests.contains("/shipin/mobile/Ajax/getFieldsNews?type=1&start=0&size=25"));
		nextPageRefusedOnceThenAsked(first);
		waitFor(() -> HotTopicsTest.items(first) == 30);
		assertTrue("the refused page is asked again", server.requests.contains("/shipin/mobile/Ajax/getFieldsNews?type=1&start=25&size=25"));
		pullsThatAskNothingEndAtOnce((PullToRefreshListView) first);

		// Maps channel n to the type sent in its request through types[n - 1]. Channel 2 sends
		// type 0, channel 3 sends type 2 and channel 4 sends type 3.
		int[] types = { 1, 0, 2, 3 };
		for (int n = 2; n <= 4; n++) {
			news.findViewById(getId("channel" + n)).performClick();
			final ListView list = channel(news, n);
			waitFor(() -> HotTopicsTest.items(list) == 25);
			assertTrue(server.requests.contains("/shipin/mobile/Ajax/getFieldsNews?type=" + types[n - 1] + "&start=0&size=25"));
		}
		final ListView fourth = channel(news, 4);
		// The row that handles clicks is the parent of footer_view, not footer_view itself.
		View footer = (View) fourth.findViewById(R.id.footer_view).getParent();
		// Two quick taps while a page is loading must add only one page: 30 rows, not 55. The next
		// tap then asks for start=50. The offset grows by 25 for each page asked, not by the rows
		// received.
		footer.performClick();
		footer.performClick();
		waitFor(() -> HotTopicsTest.items(fourth) == 30);
		footer.performClick();
		waitFor(() -> server.requests.contains("/shipin/mobile/Ajax/getFieldsNews?type=3&start=50&size=25"));
		assertFalse("a tap during a load skips no page", server.requests.contains("/shipin/mobile/Ajax/getFieldsNews?type=3&start=75&size=25"));
		int asked = server.requests.size();
		// Going back to channel 1 reuses its loaded rows and sends nothing.
		news.findViewById(R.id.channel1).performClick();
		assertEquals("a loaded channel is not asked again", asked, server.requests.size());

		// Adapter index 1 opens the detail with position 0, one less than the index.
		first.getAdapter().getView(1, null, first).performClick();
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(HotSpotDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("position", -1));
		news.findViewById(R.id.right).performClick();
		assertEquals(NewsSearchActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

		// isOfflineMode is a static flag, so the finally block resets it. Without that reset,
		// later tests would run offline. The offline activity must show the 30 and 25 rows already
		// loaded and send no request.
		Global.isOfflineMode = true;
		try {
			IndrustryNewsActivity offline = start(IndrustryNewsActivity.class, null);
			assertEquals("the pages loaded are kept", 30, HotTopicsTest.items(channel(offline, 1)));
			offline.findViewById(R.id.channel2).performClick();
			assertEquals(25, HotTopicsTest.items(channel(offline, 2)));
			assertEquals(asked, server.requests.size());
		} finally {
			Global.isOfflineMode = false;
		}
	}

	/**
	 * Looks up a static R.id field by name. getInt(null) works because the field is static.
	 */
	private static int getId(String name) throws Exception {
		return R.id.class.getField(name).getInt(null);
	}

	/**
	 * Sets the query text first, because the search click reads it from the input.
	 */
	private static void search(NewsSearchActivity activity, String word) {
		((EditText) activity.findViewById(R.id.query_input)).setText(word);
		activity.findViewById(R.id.search).performClick();
	}

	/**
	 * Clears the stored history first, because it persists in the database between activities. A
	 * query of only spaces must send nothing.
	 */
	@Test
	public void searchKeepsHistoryWithoutRepeatsAndIgnoresAnEmptyWord() throws Exception {
		MyDBAdapter.getInstance(app).deleteHistoryQuery();
		final NewsSearchActivity activity = start(NewsSearchActivity.class, null);
		final ListView results = (ListView) activity.findViewById(R.id.news_search_list);
		int asked = server.requests.size();
		search(activity, "  ");
		settle();
		assertEquals(asked, server.requests.size());

		search(activity, "牛奶");
		waitFor(() -> results.getVisibility() == View.VISIBLE && HotTopicsTest.items(results) > 0);
		// The query is sent percent-encoded as UTF-8, starting at 0, with 15 rows per page.
		assertTrue(server.requests.contains("/shipin/mobile/Ajax/soNews?q=%E7%89%9B%E5%A5%B6&start=0&size=15"));
		for (int i = 0; i < HotTopicsTest.items(results); i++) {
			TextView title = (TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.indrustry_news_title);
			assertTrue(title.getText().toString().contains("牛奶"));
		}
		// Searching 牛奶 a second time must not add a repeat entry. With the input empty, the
		// history shows 大米, then 牛奶, then the clear-history row.
		search(activity, "大米");
		waitFor(() -> server.requests.contains("/shipin/mobile/Ajax/soNews?q=%E5%A4%A7%E7%B1%B3&start=0&size=15"));
		search(activity, "牛奶");
		settle();
		((EditText) activity.findViewById(R.id.query_input)).setText("");
		LinearLayout history = (LinearLayout) activity.findViewById(R.id.history_query);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(Arrays.asList("大米", "牛奶", activity.getString(R.string.clear_history)), texts(history));

		// Tapping a history row copies its word into the input and runs the search again. Clear
		// then empties both the shown rows and the database table.
		history.getChildAt(0).findViewById(R.id.history_query).performClick();
		waitFor(() -> "大米".equals(((EditText) activity.findViewById(R.id.query_input)).getText().toString())
				&& results.getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.clear).performClick();
		assertEquals(0, history.getChildCount());
		assertEquals(0, MyDBAdapter.getInstance(app).getAllHistoryQuery().getCount());
	}

	/**
	 * Opening a result shows its full content. A query of spaces keeps the previous word, so the
	 * next page is asked for 上海 at start=15, never for an empty q. The list stays at 12 rows.
	 */
	@Test
	public void searchPagesOnTheWordInUseOpensAResultAndShowsNoResult() throws Exception {
		final NewsSearchActivity activity = start(NewsSearchActivity.class, null);
		final ListView results = (ListView) activity.findViewById(R.id.news_search_list);
		search(activity, "上海");
		waitFor(() -> results.getVisibility() == View.VISIBLE && HotTopicsTest.items(results) == 12);
		results.getAdapter().getView(0, null, results).performClick();
		final Activity detail = follow(activity);
		final TextView content = (TextView) detail.findViewById(R.id.hot_spot_detail_content);
		waitFor(() -> content.getText().toString().contains("监管部门提醒消费者"));
		assertEquals(View.VISIBLE, content.getVisibility());

		search(activity, "   ");
		((View) results.findViewById(R.id.footer_view).getParent()).performClick();
		waitFor(() -> server.requests.contains("/shipin/mobile/Ajax/soNews?q=%E4%B8%8A%E6%B5%B7&start=15&size=15"));
		settle();
		assertFalse(server.requests.contains("/shipin/mobile/Ajax/soNews?q=&start=15&size=15"));
		assertEquals(12, HotTopicsTest.items(results));

		search(activity, "检验");
		waitFor(() -> HotTopicsTest.items(results) == 15);
		nextPageRefusedOnceThenAsked(results);
		waitFor(() -> HotTopicsTest.items(results) == 30);
		assertTrue("the refused page is asked again", server.requests.contains("/shipin/mobile/Ajax/soNews?q=%E6%A3%80%E9%AA%8C&start=15&size=15"));

		// A query with no results shows no_result and hides the list. The next search that has
		// results reverses both.
		search(activity, "三聚氰胺");
		waitFor(() -> activity.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results.getVisibility());
		search(activity, "检验");
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.no_result).getVisibility());
	}

	/**
	 * With no activity that resolves ACTION_RECOGNIZE_SPEECH, the voice button only shows a toast.
	 * Once a recognizer is registered, the button starts one for a result. The recognized words
	 * are then listed, and tapping a word searches for it.
	 */
	@Test
	public void voiceSearchOnlyWhereARecognizerExists() throws Exception {
		NewsSearchActivity activity = start(NewsSearchActivity.class, null);
		activity.findViewById(R.id.voice_search).performClick();
		assertEquals(activity.getString(R.string.voice_not_available), ShadowToast.getTextOfLatestToast());

		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "voice.recognizer";
		recognizer.activityInfo.name = "voice.recognizer.Listen";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		activity.findViewById(R.id.voice_search).performClick();
		Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		ArrayList<String> heard = new ArrayList<String>(Arrays.asList("豆腐"));
		shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		LinearLayout words = (LinearLayout) activity.findViewById(R.id.voice_search_list);
		assertEquals(Arrays.asList("豆腐"), texts(words));
		words.getChildAt(0).performClick();
		waitFor(() -> server.requests.contains("/shipin/mobile/Ajax/soNews?q=%E8%B1%86%E8%85%90&start=0&size=15"));
	}

	/**
	 * btn1 shows intro1 as qs followed by qs_scope. A 4-character bold span sits at the start of
	 * each part. For example, if qs were 10 characters long, the spans would cover 0 to 4 and 10
	 * to 14.
	 */
	@Test
	public void sixCertificatesShowTheirStyledTextsAndToggle() throws Exception {
		Activity baike = start(AuthenticationBaikeActivity.class, null);
		TextView intro1 = (TextView) baike.findViewById(R.id.intro1);
		TextView intro2 = (TextView) baike.findViewById(R.id.intro2);
		baike.findViewById(R.id.btn1).performClick();
		assertEquals(View.VISIBLE, intro1.getVisibility());
		String qs = baike.getString(R.string.qs);
		assertEquals(qs + baike.getString(R.string.qs_scope), intro1.getText().toString());
		Spanned text = (Spanned) intro1.getText();
		for (int start : new int[] { 0, qs.length() }) {
			StyleSpan[] bold = text.getSpans(start, start + 4, StyleSpan.class);
			assertEquals(Typeface.BOLD, bold[0].getStyle());
			assertEquals(start, text.getSpanStart(bold[0]));
			assertEquals(start + 4, text.getSpanEnd(bold[0]));
		}
		// btn2 replaces the text in intro1. A second tap on btn2 hides intro1 and resets its logo
		// background. btn6 fills intro3 instead, hides intro2 and marks its own logo as pressed.
		baike.findViewById(R.id.btn2).performClick();
		assertTrue(intro1.getText().toString().startsWith(baike.getString(R.string.haccp)));
		baike.findViewById(R.id.btn2).performClick();
		assertEquals("a second tap closes the text", View.GONE, intro1.getVisibility());
		assertEquals(R.drawable.bg_logo_background_default, shadowOf(baike.findViewById(R.id.logo_bg2)
				.getBackground()).getCreatedFromResId());
		baike.findViewById(R.id.btn6).performClick();
		assertEquals(View.GONE, intro2.getVisibility());
		assertTrue(((TextView) baike.findViewById(R.id.intro3)).getText().toString()
				.startsWith(baike.getString(R.string.health_care)));
		assertEquals(R.drawable.bg_logo_background_pressed, shadowOf(baike.findViewById(R.id.logo_bg6)
				.getBackground()).getCreatedFromResId());

		// Both tabs 0 and 1 host AuthenticationBaikeActivity. The extra tab=1 keeps the host from
		// opening on tab 0.
		BaikeActivity tabs = start(BaikeActivity.class, new Intent(app, BaikeActivity.class).putExtra("tab", 1));
		TabHost host = tabs.getTabHost();
		for (String tag : new String[] { "0", "1" }) {
			assertEquals(AuthenticationBaikeActivity.class.getName(), shadowOf(shadowOf(host)
					.getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName());
		}
		assertFalse(host.getCurrentTab() == 0);
	}
}
