/*
 * Exercises the unqualified-food exposure lists, the category and word search screen and the
 * search result list, checking each request the app sends by its URL-decoded path and query.
 * Exposure lists load 25 rows per page and search results 15. Each paging check lets the next page
 * be refused once and then requires the same start offset to be asked again. Offline mode and a
 * missing network must show saved rows or nothing, without new requests.
 */
package com.norteren.mobile.foodSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.activity.DynamicExpoActivity;
import com.norteren.mobile.foodSafety.activity.SearchActivity;
import com.norteren.mobile.foodSafety.activity.SearchResultActivity;
import com.norteren.mobile.foodSafety.utils.Global;

import java.net.URLDecoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J10 unqualified-food exposure, J11 food search. */
public class ExpoSearchTest extends AppTestBase {

	/**
	 * Reads a TextView under any view, so it serves list rows and the decor view alike.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Decodes each recorded request as UTF-8 before comparing, so expected paths can hold Chinese
	 * query words as written; the match is exact, not a prefix.
	 */
	private boolean asked(String request) throws Exception {
		for (String r : server.requests) {
			if (URLDecoder.decode(r, "UTF-8").equals(request)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The food list's first page holds 25 rows (start=0, size=25). After the refused second page
	 * is asked again at start=25 the count reaches 30, so that page held five rows.
	 */
	@Test
	public void bothExposureListsPageAndKeepAnOfflineCopy() throws Exception {
		final DynamicExpoActivity expo = start(DynamicExpoActivity.class, null);
		final ListView food = (ListView) expo.findViewById(R.id.food_dynamic_expo_list);
		waitFor(() -> HotTopicsTest.items(food) == 25);
		assertTrue(asked("/shipin/mobile/Ajax/getUnqualityFoodList?start=0&size=25"));
		View row = food.getAdapter().getView(3, null, food);
		assertEquals("杭州果汁", text(row, R.id.name));
		assertEquals("品牌丁", text(row, R.id.brand));
		assertEquals("2012.4", text(row, R.id.produce_time));
		assertEquals("--", text(row, R.id.guilty_party));
		assertEquals("重金属超标", text(row, R.id.unquality_part));
		assertEquals("400g/袋", text(row, R.id.spec));
		nextPageRefusedOnceThenAsked(food);
		waitFor(() -> HotTopicsTest.items(food) == 30);
		assertTrue("the refused page is asked again", asked("/shipin/mobile/Ajax/getUnqualityFoodList?start=25&size=25"));

		// The enterprise tab hides the food list and loads with co=1 and an empty query; in its
		// rows, the name field holds the brand.
		expo.findViewById(R.id.enterprise_expo).performClick();
		final ListView enterprise = (ListView) expo.findViewById(R.id.enterprise_dynamic_expo_list);
		waitFor(() -> HotTopicsTest.items(enterprise) == 10);
		assertTrue(asked("/shipin/mobile/Ajax/queryUnqualityFoodList?q=&start=0&size=25&cat1=&cat2=&co=1"));
		assertEquals(View.GONE, food.getVisibility());
		nextPageRefusedOnceThenAsked(enterprise);
		waitFor(() -> asked("/shipin/mobile/Ajax/queryUnqualityFoodList?q=&start=25&size=25&cat1=&cat2=&co=1"));
		row = enterprise.getAdapter().getView(1, null, enterprise);
		assertEquals("the enterprise list leads with the brand", "品牌辛", text(row, R.id.name));
		expo.findViewById(R.id.right).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(expo).getNextStartedActivity().getComponent().getClassName());

		// Offline, a new screen shows the 30 and 10 rows kept from the online run and sends no
		// request. The flag is reset in finally because it is static state shared by every test.
		Global.isOfflineMode = true;
		try {
			int before = server.requests.size();
			DynamicExpoActivity offline = start(DynamicExpoActivity.class, null);
			assertEquals("the pages loaded are kept", 30, HotTopicsTest.items((ListView) offline.findViewById(R.id.food_dynamic_expo_list)));
			offline.findViewById(R.id.enterprise_expo).performClick();
			assertEquals(10, HotTopicsTest.items((ListView) offline.findViewById(R.id.enterprise_dynamic_expo_list)));
			assertEquals(before, server.requests.size());
		} finally {
			Global.isOfflineMode = false;
		}
	}

	/**
	 * Six categories appear after getCategory. Tapping the first opens the second panel, and
	 * idling the main looper runs the posted work that fills it. name1 searches the whole
	 * first-level category with an empty cat2, name3 searches one part, and category 5, which has
	 * no parts, starts its search at once.
	 */
	@Test
	public void categoriesOpenTheSecondPanelAndSearchByCategory() throws Exception {
		final SearchActivity search = start(SearchActivity.class, null);
		final GridView grid = (GridView) search.findViewById(R.id.food_category_list);
		waitFor(() -> grid.getAdapter().getCount() == 6);
		assertTrue("the first category (all) is left out", server.requests.contains("/shipin/mobile/Ajax/getCategory"));
		grid.getAdapter().getView(0, null, grid).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		LinearLayout panel = (LinearLayout) search.findViewById(R.id.second_category_list);
		assertEquals(View.VISIBLE, search.findViewById(R.id.second_category).getVisibility());
		assertEquals(2, panel.getChildCount());
		assertEquals("乳制品", text(panel.getChildAt(0), R.id.name1));
		assertEquals("乳清粉", text(panel.getChildAt(1), R.id.name2));
		panel.getChildAt(0).findViewById(R.id.name1).performClick();
		Intent whole = shadowOf(search).getNextStartedActivity();
		assertEquals("乳制品", whole.getStringExtra("cat1"));
		assertEquals("", whole.getStringExtra("cat2"));
		panel.getChildAt(0).findViewById(R.id.name3).performClick();
		Intent part = shadowOf(search).getNextStartedActivity();
		assertEquals("乳粉", part.getStringExtra("cat2"));

		grid.getAdapter().getView(5, null, grid).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("a category without parts searches at once", "糕点",
				shadowOf(search).getNextStartedActivity().getStringExtra("cat1"));

		// The part intent from above opens a result screen whose query box shows cat2 and whose
		// count equals the rows loaded, 15 per page with co=0.
		final SearchResultActivity result = start(SearchResultActivity.class, part);
		final ListView list = (ListView) result.findViewById(R.id.unqualified_food_list);
		waitFor(() -> result.findViewById(R.id.result).getVisibility() == View.VISIBLE);
		assertTrue(asked("/shipin/mobile/Ajax/queryUnqualityFoodList?q=&start=0&size=15&cat1=乳制品&cat2=乳粉&co=0"));
		assertEquals("乳粉", ((EditText) result.findViewById(R.id.query_input)).getText().toString());
		assertEquals(String.valueOf(HotTopicsTest.items(list)), text(result.getWindow().getDecorView(), R.id.result_count));
		assertTrue(HotTopicsTest.items(list) > 0);
		assertEquals("武汉乳粉", text(list.getAdapter().getView(0, null, list), R.id.name));
	}

	/**
	 * A blank box starts nothing, and the word is trimmed. On the result screen a blank search
	 * keeps the previous word, so the footer asks start=15 for it and the count text does not
	 * change.
	 */
	@Test
	public void wordSearchAndItsEmptyCases() throws Exception {
		SearchActivity search = start(SearchActivity.class, null);
		search.findViewById(R.id.search).performClick();
		assertNull("an empty word searches nothing", shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.query_input)).setText(" 酱油 ");
		search.findViewById(R.id.search).performClick();
		Intent word = shadowOf(search).getNextStartedActivity();
		assertEquals("酱油", word.getStringExtra("q"));

		final SearchResultActivity result = start(SearchResultActivity.class, word);
		final ListView list = (ListView) result.findViewById(R.id.unqualified_food_list);
		waitFor(() -> result.findViewById(R.id.result).getVisibility() == View.VISIBLE);
		assertTrue(asked("/shipin/mobile/Ajax/queryUnqualityFoodList?q=酱油&start=0&size=15&cat1=&cat2=&co=0"));
		assertTrue(HotTopicsTest.items(list) > 0);
		String count = text(result.getWindow().getDecorView(), R.id.result_count);
		((EditText) result.findViewById(R.id.query_input)).setText("   ");
		result.findViewById(R.id.search).performClick();
		((View) list.findViewById(R.id.footer_view).getParent()).performClick();
		waitFor(() -> asked("/shipin/mobile/Ajax/queryUnqualityFoodList?q=酱油&start=15&size=15&cat1=&cat2=&co=0"));
		settle();
		assertEquals("a blank word keeps the word in use", count, text(result.getWindow().getDecorView(), R.id.result_count));

		((EditText) result.findViewById(R.id.query_input)).setText("食品");
		result.findViewById(R.id.search).performClick();
		waitFor(() -> HotTopicsTest.items(list) == 15);
		nextPageRefusedOnceThenAsked(list);
		waitFor(() -> HotTopicsTest.items(list) == 30);
		assertTrue("the refused page is asked again", asked("/shipin/mobile/Ajax/queryUnqualityFoodList?q=食品&start=15&size=15&cat1=&cat2=&co=0"));

		((EditText) result.findViewById(R.id.query_input)).setText("不存在的食品");
		result.findViewById(R.id.search).performClick();
		waitFor(() -> "0".equals(text(result.getWindow().getDecorView(), R.id.result_count)));
		assertEquals(0, HotTopicsTest.items(list));
		assertEquals(result.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());

		// setNetwork(-1) leaves no network type, so a new result screen keeps the result block
		// hidden and toasts no_network.
		setNetwork(-1);
		Activity offline = start(SearchResultActivity.class, word);
		settle();
		assertEquals(View.GONE, offline.findViewById(R.id.result).getVisibility());
		assertEquals(result.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}
}
