/*
 * Tests for the new-item notification service, the product XML protocol and its SAX readers, the
 * pull-to-refresh list, and network type detection. The service's timer task is taken from a
 * private field and run directly. Notifications appear only for feeds whose newest id differs from
 * the one stored through Utils. The protocol tests pair each request helper with its response
 * parser and expect null on every failed or malformed answer.
 */
package com.norteren.mobile.foodSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.client.service.OrderRequestReposeHelper;
import com.google.zxing.client.service.OrderResult;
import com.google.zxing.client.service.Product;
import com.google.zxing.client.service.ProductOrderNumber;
import com.google.zxing.client.service.SaxReadXml;
import com.norteren.mobile.foodSafety.activity.HotSpotActivity;
import com.norteren.mobile.foodSafety.activity.IndrustryNewsActivity;
import com.norteren.mobile.foodSafety.service.PushNotificationService;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.norteren.mobile.foodSafety.view.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** J19 new-item notifications, J21 product XML protocol, and the rules of the app's own views. */
public class ServiceProtocolTest extends AppTestBase {

	/** Fires the service's two-hourly timer task once (java.util.Timer runs outside the test clock). */
	private ShadowNotificationManager poll(PushNotificationService service) throws Exception {
		// Cancels everything first, so the returned shadow holds only what this poll posted.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		int asked = server.requests.size();
		// Runs the task on a new thread and joins it, so its work has finished before the test
		// waits. One poll adds at least two requests to the log.
		Thread timer = new Thread((TimerTask) getTask(service));
		timer.start();
		timer.join();
		waitFor(() -> server.requests.size() >= asked + 2);
		settle();
		return shadowOf(manager);
	}

	/**
	 * The first poll finds no stored ids, so it posts both notification 0 and notification 1.
	 * Opening the hot spot list and all four news channels stores each feed's newest id. After
	 * that, a poll posts nothing.
	 */
	@Test
	public void notifiesOnlyWhenTheNewestIdsDifferFromTheLastSeen() throws Exception {
		PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
		ShadowNotificationManager notes = poll(service);
		assertNotNull("first poll: nothing seen yet", notes.getNotification(0));
		assertNotNull(notes.getNotification(1));

		final HotSpotActivity hot = start(HotSpotActivity.class, null);
		waitFor(() -> hot.findViewById(R.id.hot_spot_list).getVisibility() == View.VISIBLE);
		final IndrustryNewsActivity news = start(IndrustryNewsActivity.class, null);
		for (int n = 1; n <= 4; n++) {
			news.findViewById(R.id.class.getField("channel" + n).getInt(null)).performClick();
			final int channel = n;
			// Index 0 of the key array is never read, because channel runs from 1 to 4.
			waitFor(() -> Utils.getNewsId(app, new String[] { "", "comuption_alert_id", "check_expo_id",
					"authority_pub_id", "alian_food_id" }[channel]) != 0);
		}
		notes = poll(service);
		assertEquals("all seen", 0, notes.size());

		// Writing a stale hot_trace_id brings back only notification 1.
		Utils.writeNewsId(app, 1, "hot_trace_id");
		notes = poll(service);
		assertNotNull(notes.getNotification(1));
		assertNull(notes.getNotification(0));

		// With no network, running the task on the test thread must send no request.
		setNetwork(-1);
		Utils.writeNewsId(app, 2, "hot_trace_id");
		int asked = server.requests.size();
		((TimerTask) getTask(service)).run();
		settle();
		assertEquals("no network, no poll", asked, server.requests.size());
	}

	/**
	 * Reads the private mTimerTask field, which holds the task that poll runs.
	 */
	private static Object getTask(PushNotificationService service) throws Exception {
		java.lang.reflect.Field task = PushNotificationService.class.getDeclaredField("mTimerTask");
		task.setAccessible(true);
		return task.get(service);
	}

	/**
	 * A Code of "0" marks success at each step. The order id from the first answer is passed into
	 * the product and order requests. Ordering 1000 units is refused, the barcode 0000 is unknown,
	 * and both return null. So do a truncated response and a null stream.
	 */
	@Test
	public void orderNumberProductInfoAndOrderThroughTheXmlProtocol() throws Exception {
		OrderRequestReposeHelper helper = new OrderRequestReposeHelper();
		ProductOrderNumber number = helper.verifyProductOrderNumberRepose(helper.productOrderNumberRequest("13800000000"));
		assertEquals("0", number.getCode());
		String orderId = number.getOrderid();
		assertNotNull(orderId);
		Product product = helper.verifyProductInfoRepose(helper.productInfoRequest(orderId, "6901234567892"));
		assertEquals("牛奶", product.getClothesName());
		assertEquals("白色", product.getColor());
		assertEquals("250ml", product.getSize());
		assertEquals("3.50", product.getPrice());
		assertEquals("0", product.getCode());
		OrderResult order = helper.verifyProductOrderRepose(helper.productOrderRequest(orderId, "6901234567892", "白色", "250ml", "2"));
		assertEquals("0", order.getCode());
		assertNull("more than in stock", helper.verifyProductOrderRepose(
				helper.productOrderRequest(orderId, "6901234567892", "白色", "250ml", "1000")));
		assertNull("unknown barcode", helper.verifyProductInfoRepose(helper.productInfoRequest(orderId, "0000")));
		assertNull("malformed answer", helper.verifyProductInfoRepose(new ByteArrayInputStream("<Response><Code>0".getBytes())));
		assertNull(helper.verifyProductOrderNumberRepose(null));
	}

	/**
	 * Every element is read into its own field, and &amp; comes back as &. A SAX parser may
	 * deliver text split around an entity such as &lt;, so the reason must be joined from several
	 * character callbacks.
	 */
	@Test
	public void handlersReadEachFieldAndTheErrorAnswer() throws Exception {
		Product p = SaxReadXml.readProductInfoReposeXml(new ByteArrayInputStream(("<Response><Code>0</Code><ClothesID>7</ClothesID>"
				+ "<ClothesName>米</ClothesName><ProducePlace>南京</ProducePlace><Color>白</Color><Size>5kg</Size><Price>9</Price>"
				+ "<Sale>8</Sale><ClothesCount>3</ClothesCount><Picture>p.png</Picture><Notes>干燥&amp;避光</Notes></Response>").getBytes("UTF-8")));
		assertEquals("0|7|米|南京|白|5kg|9|8|3|p.png|干燥&避光", String.join("|", p.getCode(), p.getClothesID(), p.getClothesName(),
				p.getProducePlace(), p.getColor(), p.getSize(), p.getPrice(), p.getSale(), p.getClothesCount(), p.getPicture(), p.getNotes()));
		OrderResult error = SaxReadXml.readProductOrderReposeXml(new ByteArrayInputStream(
				"<Response><Code>3</Code><Reason>only 1 &lt; 2</Reason></Response>".getBytes()));
		assertEquals("3", error.getCode());
		assertEquals("text given in parts is read whole", "only 1 < 2", error.getReason());
		ProductOrderNumber n = SaxReadXml.readProductOrderNumberReposeXml(new ByteArrayInputStream(
				"<Response><Code>0</Code><Orderid>42-1</Orderid></Response>".getBytes()));
		assertEquals("42-1", n.getOrderid());
	}

	/**
	 * The header stays hidden while the list is idle. In the events, 0 is DOWN, 2 is MOVE and 1 is
	 * UP.
	 */
	@Test
	public void pullToRefreshNeedsAFarEnoughPullAndEndsWhenToldSo() throws Exception {
		final HotSpotActivity hot = start(HotSpotActivity.class, null);
		final PullToRefreshListView list = (PullToRefreshListView) hot.findViewById(R.id.hot_spot_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		View header = list.findViewById(R.id.pull_to_refresh_text);
		assertEquals("hidden while idle", View.GONE, ((View) header.getParent().getParent()).getVisibility());
		int asked = server.requests.size();
		long t = android.os.SystemClock.uptimeMillis();
		// 200 dp converted to pixels. For example, a density of 1.5 gives 300 px.
		float far = 200 * app.getResources().getDisplayMetrics().density;
		View first = list.getChildAt(list.getHeaderViewsCount());
		float row = first.getTop() + first.getHeight() / 2;
		// A 60 px pull must not refresh.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 50, row, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 2, 50, row + 30, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 2, 50, row + 60, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, 50, row + 60, 0));
		settle();
		assertEquals("a short pull does not refresh", asked, server.requests.size());
		// The long pull moves in five steps of far / 5 each. Before release the header shows the
		// release label, and after release the refreshing label. It hides again once the request
		// is answered.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 50, row, 0));
		for (int step = 1; step <= 5; step++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 2, 50, row + far * step / 5, 0));
		}
		assertEquals(hot.getString(R.string.pull_to_refresh_release_label), ((android.widget.TextView) header).getText().toString());
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, 50, row + far, 0));
		assertEquals(hot.getString(R.string.pull_to_refresh_refreshing_label), ((android.widget.TextView) header).getText().toString());
		waitFor(() -> server.requests.size() > asked && ((View) list.findViewById(R.id.pull_to_refresh_text)
				.getParent().getParent()).getVisibility() == View.GONE);
		pullsThatAskNothingEndAtOnce(list);
	}

	/**
	 * getNetworkType returns 0 with no network, 1 on Wi-Fi and 2 on mobile data.
	 */
	@Test
	public void networkTypeIsNoneWifiOrMobile() {
		setNetwork(-1);
		assertEquals(0, NetworkUtil.getNetworkType(app));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals(1, NetworkUtil.getNetworkType(app));
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(2, NetworkUtil.getNetworkType(app));
	}
}
