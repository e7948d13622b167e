package com.norteren.mobile.foodSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.view.PullToRefreshListView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Starts the server stand-in once, routes the app to it and gives the device its permissions,
 * a connected network and an id of its own for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandInServer server;
	private static int devices = 0;
	protected Application app;
	protected String deviceId;

	@Before
	public void setUpDevice() throws Exception {
		if (server == null) {
			server = StandInServer.start();
		}
		server.routeAppHere();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		deviceId = "86000000" + (++devices) + System.nanoTime() % 100000;
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
	}

	/** Connects the device to a network of the given type, or to none for -1. */
	protected void setNetwork(int type) {
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	/**
	 * Taps the list's next-page footer without a network, then with a request that fails, then
	 * with the server.
	 */
	protected void nextPageRefusedOnceThenAsked(ListView list) throws Exception {
		setNetwork(-1);
		((View) list.findViewById(R.id.footer_view).getParent()).performClick();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		settle();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		routeToNowhere();
		((View) list.findViewById(R.id.footer_view).getParent()).performClick();
		final TextView footer = (TextView) list.findViewById(R.id.footer_view);
		waitFor(() -> !app.getString(R.string.loading_now).equals(footer.getText().toString()));
		settle();
		server.routeAppHere();
		((View) list.findViewById(R.id.footer_view).getParent()).performClick();
	}

	/** Pulls the list with no network, then during a next-page load: each pull ends at once. */
	protected void pullsThatAskNothingEndAtOnce(PullToRefreshListView list) throws Exception {
		View header = (View) list.findViewById(R.id.pull_to_refresh_text).getParent().getParent();
		setNetwork(-1);
		list.refresh();
		assertEquals(View.GONE, header.getVisibility());
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		((View) list.findViewById(R.id.footer_view).getParent()).performClick();
		list.refresh();
		assertEquals(View.GONE, header.getVisibility());
		settle();
	}

	/** Points the app's HTTP and HTTPS at a loopback port where nothing listens, until routeAppHere. */
	private static void routeToNowhere() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	/** Taps a download button while nothing listens: the failed download offers no installer. */
	protected void failedDownloadOffersNoInstaller(Activity activity, View download) throws Exception {
		routeToNowhere();
		download.performClick();
		settle();
		assertNull("a failed download offers no installer", shadowOf(activity).peekNextStartedActivity());
		server.routeAppHere();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 15_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Lets background tasks end and their results reach the main thread. */
	public static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	/** Starts the activity that the given one asked for last. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().windowFocusChanged(true).get();
	}

	/** The texts of the shown TextViews (buttons included) under the view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
