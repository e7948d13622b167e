/*
 * Stand-in for the map SDK's Overlay: drawn over the map, and told of taps on it.
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;

import com.amap.mapapi.core.GeoPoint;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returns true when the overlay took the tap.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
