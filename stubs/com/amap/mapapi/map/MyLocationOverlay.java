/*
 * Stand-in for the map SDK's MyLocationOverlay. Its fixes come from Android's LocationManager
 * (GPS and network providers, and the last known location); the first fix runs the runOnFirstFix
 * tasks on a background thread. The compass is not rebuilt.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {
	private final LocationManager mLocationManager;
	private final MapView mMapView;
	private final List<Runnable> mFirstFixTasks = new ArrayList<Runnable>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile GeoPoint mMyLocation;
	private boolean mCompass;

	private final LocationListener mListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mMapView = mapView;
		mPaint.setColor(Color.rgb(30, 136, 229));
	}

	/**
	 * Returns true even when neither provider exists and no updates were requested, unlike the
	 * SDK, whose result tells whether a provider was enabled.
	 */
	public boolean enableMyLocation() {
		final List<Location> known = new ArrayList<Location>();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			if (mLocationManager.getAllProviders().contains(provider)) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, mListener,
						Looper.getMainLooper());
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null) {
					known.add(last);
				}
			}
		}
		if (!known.isEmpty()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					onFix(known.get(0));
				}
			});
		}
		return true;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(mListener);
	}

	public boolean enableCompass() {
		mCompass = true;
		return true;
	}

	public void disableCompass() {
		mCompass = false;
	}

	public void runOnFirstFix(Runnable task) {
		synchronized (mFirstFixTasks) {
			if (mMyLocation == null) {
				mFirstFixTasks.add(task);
				return;
			}
		}
		new Thread(task).start();
	}

	public GeoPoint getMyLocation() {
		return mMyLocation;
	}

	private void onFix(Location location) {
		List<Runnable> tasks;
		synchronized (mFirstFixTasks) {
			mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			tasks = new ArrayList<Runnable>(mFirstFixTasks);
			mFirstFixTasks.clear();
		}
		mMapView.postInvalidate();
		for (Runnable task : tasks) {
			new Thread(task).start();
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mMyLocation != null) {
			Point p = mapView.getProjection().toPixels(mMyLocation, null);
			canvas.drawCircle(p.x, p.y, 10, mPaint);
		}
	}
}
