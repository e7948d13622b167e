/*
 * Shows nearby restaurants both on a map and in a list, with a 3D flip switching between the two
 * views inside one container. The location overlay's first fix is posted to mHandler, which
 * centres the map and starts RetrieveRestaurantsTask. The task fetches restaurants around the
 * current position, computes each distance, sorts mRestaurantList, refreshes the list adapter and
 * adds one RestaurantOverlay per entry. Overlay taps come back to the same handler as item or map
 * messages, which open or remove a popup tied to that restaurant's coordinates. Clicking the popup
 * opens RestaurantDetailActivity. Location and compass tracking run only between onResume and
 * onPause.
 */
package com.norteren.mobile.foodSafety.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.amap.mapapi.map.Overlay;
import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.adapter.RestaurantAdapter;
import com.norteren.mobile.foodSafety.anim.Rotate3dAnimation;
import com.norteren.mobile.foodSafety.data.Restaurant;
import com.norteren.mobile.foodSafety.http.RestaurantClient;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapAroundActivity extends MapActivity {

    /**
     * What values mHandler dispatches on: first fix, tap on a marker, tap elsewhere.
     */
    private final static int MESSAGE_FIRST_LOCATION = 1000;
    private final static int MESSAGE_ITEM_TAP = 1001;
    private final static int MESSAGE_MAP_TAP = 1002;

    private MapView mMapView;
    private ViewGroup mContainer;
    private ListView mListView;
    private Button mBtnSwitch;

    private MapController mMapController;
    private MyLocationOverlay myLocation;
    private ArrayList<Restaurant> mRestaurantList;
    private RestaurantAdapter mRestaurantAdapter;
    private RetrieveRestaurantsTask mRetrieveRestaurantsTask;
    private Handler mHandler;
    /**
     * The one popup currently on the map, or null when none is shown.
     */
    private View mRestaurantView = null;
    private TextView mTvName, mTvLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_around_activity_layout);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // myLocation is created in init during onCreate, so it exists before the first onResume.
        myLocation.enableMyLocation();
        myLocation.enableCompass();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        myLocation.disableMyLocation();
        myLocation.disableCompass();
    }

    /**
     * 初始化.
     */
    private void init() {

        mContainer = (ViewGroup) findViewById(R.id.container);
        // Keeps the drawing cache during animations, which the flip runs on the whole container.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        mBtnSwitch = (Button) findViewById(R.id.switch_view);
        mBtnSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Whether the map is shown decides the direction: 1 turns 0 to 90 degrees and ends
                // on the list, -1 turns 0 to -90 and ends on the map; SwapViews finishes either
                // turn.
                if (mMapView.isShown()) {
                    applyRotation(1, 0, 90);
                    mBtnSwitch.setBackgroundResource(R.drawable.bg_switch_list);
                } else {
                    applyRotation(-1, 0, -90);
                    mBtnSwitch.setBackgroundResource(R.drawable.bg_switch_map);
                }
            }

        });

        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setBuiltInZoomControls(true);
        mMapController = mMapView.getController();
        mMapController.setZoom(15);
        myLocation = new MyLocationOverlay(this, mMapView);
        // Location and compass are turned on in onResume and off in onPause.
        mMapView.getOverlays().add(myLocation);
        // runOnFirstFix runs off the UI thread, so the message is sent to mHandler, which handles it
        // on the UI thread. mHandler is assigned later in init(), so this relies on the fix
        // arriving after init() returns.
        myLocation.runOnFirstFix(new Runnable() {

            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_FIRST_LOCATION));
            }

        });

        mListView = (ListView) findViewById(R.id.restaurants);
        mRestaurantList = new ArrayList<Restaurant>();
        mRestaurantAdapter = new RestaurantAdapter(this, mRestaurantList);
        mListView.setAdapter(mRestaurantAdapter);

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_FIRST_LOCATION:
                        mMapController.animateTo(myLocation.getMyLocation());
                        doRetrieveRestaurantsTask();
                        break;

                    case MESSAGE_ITEM_TAP:
                        // obj is the Integer index that the tapped overlay holds into
                        // mRestaurantList.
                        int pos = (Integer) msg.obj;
                        if (pos >= 0) {
                            popUpRestaurantView(pos);
                        }
                        break;

                    case MESSAGE_MAP_TAP:
                        // A tap away from markers closes any open popup.
                        if (mRestaurantView != null) {
                            mMapView.removeView(mRestaurantView);
                            mRestaurantView = null;
                        }
                    default:
                        break;
                }
            }

        };
    }

    private void applyRotation(int position, float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // The first half lasts 500 ms and accelerates; fillAfter holds the container at the end
        // angle until SwapViews starts the second half.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));

        mContainer.startAnimation(rotation);
    }

    private void popUpRestaurantView(int pos) {
        // Only one popup is shown at a time; the old one is removed before a new one is built.
        if (mRestaurantView != null) {
            mMapView.removeView(mRestaurantView);
        }
        initRestaurantView(pos);
        // The new popup is not laid out yet, so it is measured for the offsets and shift below.
        mRestaurantView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // GeoPoint takes microdegrees, so a latitude of 31.5 becomes 31500000.
        GeoPoint point =
                new GeoPoint((int) (mRestaurantList.get(pos).latitude * 1E6),
                        (int) (mRestaurantList.get(pos).longitude * 1E6));
        Point screenPoint = new Point();

        MapView.LayoutParams mapParams =
                new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT, point,
                        mRestaurantView.getMeasuredWidth() / 2, mRestaurantView.getMeasuredHeight() / 2,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        mMapView.addView(mRestaurantView, mapParams);

        mMapView.getProjection().toPixels(point, screenPoint);
        // Moves the map by half the popup size from the marker so the popup is brought into view.
        mMapController
                .animateTo(mMapView.getProjection().fromPixels(
                        screenPoint.x + mRestaurantView.getMeasuredWidth() / 2,
                        screenPoint.y + mRestaurantView.getMeasuredHeight() / 2));
    }

    private void initRestaurantView(int pos) {
        LayoutInflater mLayoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh popup is inflated for each tap; mTvName and mTvLevel then point into this newest
        // view.
        mRestaurantView =
                mLayoutInflater.inflate(R.layout.popup_restaurant_layout, null, false);

        mTvName = (TextView) mRestaurantView.findViewById(R.id.name);
        mTvLevel = (TextView) mRestaurantView.findViewById(R.id.level);

        // Final, so the click listener keeps the restaurant this popup was built for.
        final Restaurant restaurant = mRestaurantList.get(pos);
        mTvName.setText(restaurant.name);
        // Level A, B and C each get their own text and colour; any other value gets level_none.
        if (restaurant.level.equals("A")) {
            mTvLevel.setTextColor(Color.rgb(255, 136, 136));
            mTvLevel.setText(R.string.level_a);
        } else if (restaurant.level.equals("B")) {
            mTvLevel.setTextColor(Color.rgb(105, 165, 235));
            mTvLevel.setText(R.string.level_b);
        } else if (restaurant.level.equals("C")) {
            mTvLevel.setText(R.string.level_c);
            mTvLevel.setTextColor(Color.rgb(255, 255, 255));
        } else {
            mTvLevel.setTextColor(Color.rgb(138, 138, 138));
            mTvLevel.setText(R.string.level_none);
        }

        mRestaurantView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapAroundActivity.this, RestaurantDetailActivity.class);
                // The detail screen receives the restaurant's id under the "id" extra.
                intent.putExtra("id", restaurant.id);
                startActivity(intent);
            }

        });
    }

    private void addToMap() {
        // Each overlay gets its list index i, so a tap maps back to the same row; this runs after
        // sorting, so i follows the sorted order.
        for (int i = 0; i < mRestaurantList.size(); i++) {

            Restaurant restaurant = mRestaurantList.get(i);
            GeoPoint restPoint =
                    new GeoPoint((int) (restaurant.latitude * 1E6),
                            (int) (restaurant.longitude * 1E6));

            RestaurantOverlay restOverlay;
            // Uses the same level mapping as the popup, picking the marker face drawable.
            if (restaurant.level.equals("A")) {
                restOverlay = new RestaurantOverlay(this, mHandler, R.drawable.bg_level_a_face, restPoint, i);
            } else if (restaurant.level.equals("B")) {
                restOverlay = new RestaurantOverlay(this, mHandler, R.drawable.bg_level_b_face, restPoint, i);
            } else if (restaurant.level.equals("C")) {
                restOverlay = new RestaurantOverlay(this, mHandler, R.drawable.bg_level_c_face, restPoint, i);
            } else {
                restOverlay = new RestaurantOverlay(this, mHandler, R.drawable.bg_level_none_face, restPoint, i);
            }
            mMapView.getOverlays().add(restOverlay);
        }
    }

    private void doRetrieveRestaurantsTask() {
        // Starts a new task only when none is running. An AsyncTask instance can be executed only
        // once, so each run needs a new object.
        if (mRetrieveRestaurantsTask == null
                || mRetrieveRestaurantsTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRetrieveRestaurantsTask = new RetrieveRestaurantsTask(this);
            mRetrieveRestaurantsTask.execute();
        }
    }

    class RestaurantOverlay extends Overlay {

        private Bitmap mBmp;
        private GeoPoint mGeoPoint;
        private Context mCtx;
        private int position;
        private Handler mHandler;

        public RestaurantOverlay(Context ctx, Handler handler, int drawable, GeoPoint point, int pos) {
            // The marker bitmap is decoded once per overlay, not on every draw.
            mBmp = BitmapFactory.decodeResource(getResources(), drawable);
            mGeoPoint = point;
            mCtx = ctx;
            position = pos;
            mHandler = handler;
        }

        @Override
        public void draw(Canvas canvas, MapView mv, boolean shadow) {
            super.draw(canvas, mv, shadow);
            Point screenPoint = new Point();
            mv.getProjection().toPixels(mGeoPoint, screenPoint);
            // Centres the bitmap on the point; a 40x40 bitmap at (200, 300) is drawn from (180,
            // 280).
            canvas.drawBitmap(mBmp, screenPoint.x - (mBmp.getWidth() / 2), screenPoint.y
                    - (mBmp.getHeight() / 2), null);
        }

        @Override
        public boolean onTap(GeoPoint point, MapView mapView) {
            super.onTap(point, mapView);
            boolean result = false;

            Point tapPoint = new Point();
            Point overlayPoint = new Point();

            mapView.getProjection().toPixels(point, tapPoint);
            mapView.getProjection().toPixels(mGeoPoint, overlayPoint);

            // A hit means the tap is less than 50 pixels from the marker on each axis; a tap at
            // (230, 310) against a marker at (200, 300) gives dx 30 and dy 10, so it hits.
            if (Math.abs(tapPoint.x - overlayPoint.x) < 50
                    && Math.abs(tapPoint.y - overlayPoint.y) < 50) {
                // dispatchMessage runs handleMessage right away on the calling thread instead of
                // queuing the message.
                mHandler.dispatchMessage(mHandler.obtainMessage(MESSAGE_ITEM_TAP, position));
                result = true;
            } else {
                result = false;
                mHandler.dispatchMessage(mHandler.obtainMessage(MESSAGE_MAP_TAP));
            }

            return result;
        }
    }

    class RetrieveRestaurantsTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private JSONObject json;

        public RetrieveRestaurantsTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
                // With no network, the task is cancelled before doInBackground. A toast
                // explains why.
                cancel(true);
                Toast.makeText(mContext,
                        getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The task is started only from the first-fix message, so a location exists here;
            // microdegrees are turned back into degrees.
            float lat = myLocation.getMyLocation().getLatitudeE6() / 1E6f;
            float lon = myLocation.getMyLocation().getLongitudeE6() / 1E6f;
            // The response is kept in a field for onPostExecute, which runs on the UI thread.
            json = RestaurantClient.getRestaurants(lat, lon, 36);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only a non-null response with status 0 changes anything; other responses leave the
            // list and map as they were.
            if (json != null && json.optInt("status") == 0) {
                JSONArray list = json.optJSONObject("data")
                        .optJSONArray("list");

                for (int i = 0; i < list.length(); i++) {
                    Restaurant res = new Restaurant(list.optJSONObject(i));
                    mRestaurantList.add(res);
                    // Each distance runs from the current location to the restaurant and is set
                    // before sorting, so the sort can use it.
                    mRestaurantList.get(i).distance = MapController
                            .calculateDistance(myLocation.getMyLocation(),
                                    new GeoPoint((int) (res.latitude * 1E6),
                                            (int) (res.longitude * 1E6)));
                }

                // Sorts by Restaurant's natural order before the adapter refresh and overlay
                // creation, so list rows and overlay indices agree.
                Collections.sort(mRestaurantList);
                mRestaurantAdapter.refresh(mRestaurantList);
                addToMap();

            }
        }
    }

    /**
     * This class listens for the end of the first half of the animation. It then posts a new action
     * that effectively swaps the views when the container is rotated 90 degrees and thus invisible.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // Posting makes the swap run on a later UI loop pass, after this end callback has
            // returned.
            mContainer.post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * This class is responsible for swapping the views and start the second half of the animation.
     */
    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        public void run() {
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            // A positive position means the flip is ending on the list.
            if (mPosition > 0) {
                mMapView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                // The second half turns from -90 back to 0, so the list comes in from the side the
                // map left by.
                rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 0.0f, false);
            } else {
                mListView.setVisibility(View.GONE);
                mMapView.setVisibility(View.VISIBLE);

                // The second half turns from 90 back to 0 as the map returns.
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            }

            rotation.setDuration(500);
            rotation.setFillAfter(true);
            // The second half decelerates, mirroring the accelerating first half.
            rotation.setInterpolator(new DecelerateInterpolator());

            mContainer.startAnimation(rotation);
        }
    }
}
