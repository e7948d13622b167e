/*
 * Robolectric tests for the map of nearby restaurants and the restaurant detail screen. Each test
 * drives the activity from outside: a simulated GPS fix through the shadow LocationManager,
 * synthesized touches on the map view, and a stepped main looper with offscreen drawing to carry
 * animations forward. Each test then checks the views, the intents the activity started, and the
 * request log of the shared test server. Most checks compare that log's size or contents before
 * and after an action, so the order of steps inside a test matters.
 */
package com.norteren.mobile.foodSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.norteren.mobile.foodSafety.activity.MapAroundActivity;
import com.norteren.mobile.foodSafety.activity.RestaurantDetailActivity;
import com.norteren.mobile.foodSafety.activity.SNSShareActivity;
import com.norteren.mobile.foodSafety.anim.Rotate3dAnimation;
import com.norteren.mobile.foodSafety.data.Restaurant;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J8 restaurants around on the map, J9 restaurant detail. */
public class MapTest extends AppTestBase {

	/**
	 * Enables the GPS provider on the shadow LocationManager and delivers one location at latitude
	 * 39.9087 and longitude 116.3975 to the listeners the activity has registered. The neighbour
	 * request asserted later is built from exactly these values.
	 */
	private void fix() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/**
	 * Sends a DOWN and then an UP event at the same point, with no pointer movement, so the view
	 * treats them as a single tap. Both events share the down time t, and the UP event time is 50
	 * ms later.
	 */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Steps the main looper forward 50 ms at a time and redraws the whole window into an offscreen
	 * bitmap after each step, so a running view animation moves on frame by frame. For example,
	 * 1200 ms gives 24 steps. Math.max(1, ...) keeps the bitmap at least 1×1, because
	 * Bitmap.createBitmap rejects a zero width or height.
	 */
	private static void drawFor(View view, int millis) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
		for (int t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			view.getRootView().draw(canvas);
		}
	}

	/**
	 * No neighbour request may go out before the first fix. After the fix, the list must hold 12
	 * restaurants, sorted by distance, with one map overlay per restaurant plus one more.
	 */
	@Test
	public void firstFixAsksForNeighboursShowsThemAndTapsOpenDetails() throws Exception {
		final MapAroundActivity map = start(MapAroundActivity.class, null);
		settle();
		assertFalse("nothing is asked before a fix", server.requests.toString().contains("getNeighborRestaurant"));
		fix();
		final ListView list = (ListView) map.findViewById(R.id.restaurants);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// the code sends the longitude as x and the latitude as y
		assertTrue(server.requests.toString().matches(".*getNeighborRestaurant\\?x=116\\.397\\d*&y=39\\.908\\d*&size=36.*"));
		// Distances must never drop by more than 1 from one row to the next. For example, 120
		// followed by 119.5 still passes.
		for (int i = 1; i < 12; i++) {
			assertTrue(((Restaurant) list.getAdapter().getItem(i - 1)).distance
					<= ((Restaurant) list.getAdapter().getItem(i)).distance + 1);
		}
		final MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// 13 overlays means the 12 restaurant marks plus one other overlay.
		assertEquals(13, mapView.getOverlays().size());

		int chosen = -1;
		Point[] at = new Point[12];
		// GeoPoint takes microdegrees, so a latitude of 39.9087 becomes 39908700 before the
		// projection turns it into screen pixels.
		for (int i = 0; i < 12; i++) {
			Restaurant r = (Restaurant) list.getAdapter().getItem(i);
			at[i] = mapView.getProjection().toPixels(new GeoPoint((int) (r.latitude * 1E6), (int) (r.longitude * 1E6)), null);
		}
		// Picks the first mark that lies inside the map bounds and is at least 50 px away from
		// every other mark on at least one axis. A tap near it can then only hit that mark. The
		// loop stops at the first such mark, because chosen is no longer negative.
		for (int i = 0; i < 12 && chosen < 0; i++) {
			boolean alone = at[i].x > 0 && at[i].y > 0 && at[i].x < mapView.getWidth() && at[i].y < mapView.getHeight();
			for (int j = 0; j < 12; j++) {
				alone &= j == i || Math.abs(at[i].x - at[j].x) >= 50 || Math.abs(at[i].y - at[j].y) >= 50;
			}
			chosen = alone ? i : -1;
		}
		assertTrue(chosen >= 0);
		Restaurant target = (Restaurant) list.getAdapter().getItem(chosen);
		// The tap lands 10 px right of and 10 px above the projected point. This is well inside
		// the 50 px spacing, so no other mark is closer to it.
		tap(mapView, at[chosen].x + 10, at[chosen].y - 10);
		assertEquals(1, mapView.getChildCount());
		View popup = mapView.getChildAt(0);
		assertEquals(target.name, ((TextView) popup.findViewById(R.id.name)).getText().toString());
		popup.performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(target.id, detail.getStringExtra("id"));
		tap(mapView, 2, 2);
		assertEquals("a tap away from the marks closes the popup", 0, mapView.getChildCount());

		// Tapping the switch starts a Rotate3dAnimation on the container. After 1200 ms of stepped
		// drawing, the list must be showing and the map gone.
		ViewGroup container = (ViewGroup) map.findViewById(R.id.container);
		map.findViewById(R.id.switch_view).performClick();
		assertTrue(container.getAnimation() instanceof Rotate3dAnimation);
		drawFor(container, 1200);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, mapView.getVisibility());
	}

	/**
	 * Pausing must remove every location listener, so a fix delivered while paused adds no
	 * request. After resume, the list still fills with 12 rows without another simulated fix.
	 */
	@Test
	public void leftMapStopsLocationUpdatesAndAsksOnReturn() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ActivityController<MapAroundActivity> controller = Robolectric.buildActivity(MapAroundActivity.class).setup();
		controller.pause();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		int asked = server.requests.size();
		fix();
		settle();
		assertEquals("no fix reaches a map that was left", asked, server.requests.size());
		controller.resume();
		final ListView list = (ListView) controller.get().findViewById(R.id.restaurants);
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	/**
	 * setNetwork(-1) turns the network off, so the fix must end in the no_network toast and add no
	 * request to the log.
	 */
	@Test
	public void withoutNetworkTheFixSaysSo() throws Exception {
		setNetwork(-1);
		start(MapAroundActivity.class, null);
		int asked = server.requests.size();
		fix();
		waitFor(() -> app.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(asked, server.requests.size());
	}

	/**
	 * The detail for id r11 fills nine nearby rows, and the first row is labelled from "A.".
	 * Show-more expands the record to all five lines. The follow button swaps its background and
	 * sends type=0 to follow and type=1 to unfollow, each sent only once the tap is handled.
	 */
	@Test
	public void restaurantDetailShowsChecksNeighboursAndFollows() throws Exception {
		final Activity detail = start(RestaurantDetailActivity.class,
				new Intent(app, RestaurantDetailActivity.class).putExtra("id", "r11"));
		final LinearLayout nearby = (LinearLayout) detail.findViewById(R.id.res_list);
		waitFor(() -> nearby.getChildCount() == 9);
		assertEquals("家常餐馆11号", ((TextView) detail.findViewById(R.id.res_name)).getText().toString());
		assertEquals(detail.getString(R.string.company_name) + "家常餐馆11号",
				((TextView) detail.findViewById(R.id.company_name)).getText().toString());
		assertEquals(detail.getString(R.string.level_none), ((TextView) detail.findViewById(R.id.level_desc)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.record)).getText().toString().contains("第5次检查"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.show_more).getVisibility());
		detail.findViewById(R.id.show_more).performClick();
		assertEquals("all five records show", 5, ((TextView) detail.findViewById(R.id.record)).getMaxLines());
		assertTrue(((TextView) nearby.getChildAt(0)).getText().toString().startsWith("A."));
		assertTrue(server.requests.toString().contains("/api/spaq/getNeighborRestaurant?x="));

		final View follow = detail.findViewById(R.id.follow);
		assertEquals(R.drawable.bg_follow_large, shadowOf(follow.getBackground()).getCreatedFromResId());
		follow.performClick();
		waitFor(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.bg_unfollow_large);
		assertTrue(server.requests.contains("/api/spaq/focusRestaurant?userId=" + deviceId + "&rId=r11&type=0"));
		follow.performClick();
		waitFor(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.bg_follow_large);
		assertTrue(server.requests.contains("/api/spaq/focusRestaurant?userId=" + deviceId + "&rId=r11&type=1"));

		// The share popup's sina_share entry starts SNSShareActivity with share_to 0. Clicking the
		// map view reveals the anim view.
		detail.findViewById(R.id.share).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sina_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(SNSShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(0, share.getIntExtra("share_to", -1));
		detail.findViewById(R.id.mapView).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.anim).getVisibility());
	}
}
