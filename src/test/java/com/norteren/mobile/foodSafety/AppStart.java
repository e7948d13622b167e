package com.norteren.mobile.foodSafety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.norteren.mobile.foodSafety.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does, with the server stand-in: the launcher activity (first run:
 * the guide; second run: the splash), MainActivity, and the hot-topic tab filled from the
 * stand-in. Saves each screen as a PNG under target/ and prints its texts.
 * Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in on port " + server.port());
		Activity guide = Robolectric.buildActivity(FoodSafetyActivity.class).setup().windowFocusChanged(true).get();
		save("1-guide", guide);
		Activity splash = Robolectric.buildActivity(FoodSafetyActivity.class).setup().windowFocusChanged(true).get();
		save("2-splash", splash);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		MainActivity main = (MainActivity) follow(splash);
		save("3-main", main);
		TabHost tabs = main.getTabHost();
		final Activity hot = Robolectric.buildActivity(
				com.norteren.mobile.foodSafety.activity.HotSpotActivity.class,
				shadowOf(shadowOf(tabs).getSpecByTag("0")).getContentAsIntent()).setup().windowFocusChanged(true).get();
		final ListView list = (ListView) hot.findViewById(R.id.hot_spot_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 3);
		settle();
		save("4-hot-topics", hot);
	}

	static void save(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(file + ": " + texts(root));
	}
}
