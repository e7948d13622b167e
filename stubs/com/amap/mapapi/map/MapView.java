/*
 * Stand-in for the map SDK's MapView. The map renderer is not rebuilt: the view keeps its centre,
 * zoom and overlays, projects positions to pixels (Web Mercator, 256-pixel tiles), draws a plain
 * background with its overlays on it, places child views at their positions and passes taps to
 * the overlays, last added first.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private volatile GeoPoint mCenter = new GeoPoint(39908700, 116397500);
	private volatile int mZoom = 12;
	private boolean mZoomControls;
	private float mDownX, mDownY;

	private final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint point, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = (int) Math.round(worldX(point) - worldX(mCenter) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(point) - worldY(mCenter) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double wx = worldX(mCenter) + x - getWidth() / 2.0;
			double wy = worldY(mCenter) + y - getHeight() / 2.0;
			double lon = wx / worldSize() * 360.0 - 180.0;
			double n = Math.PI * (1 - 2 * wy / worldSize());
			double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(232, 236, 226));
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mZoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	/**
	 * The flag is only stored and nothing reads it, so no zoom buttons appear, unlike the SDK's
	 * MapView, which shows them when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		mZoomControls = on;
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	int setZoom(int zoom) {
		mZoom = Math.max(3, Math.min(zoom, 19));
		moved();
		return mZoom;
	}

	void setCenter(GeoPoint point) {
		if (point != null) {
			mCenter = point;
			moved();
		}
	}

	private void moved() {
		post(new Runnable() {
			public void run() {
				requestLayout();
				invalidate();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				LayoutParams mlp = (LayoutParams) lp;
				Point p = mProjection.toPixels(mlp.point, null);
				int left = p.x + mlp.x, top = p.y + mlp.y;
				if ((mlp.alignment & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
					left -= w / 2;
				}
				if ((mlp.alignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
					top -= h;
				}
				child.layout(left, top, left + w, top + h);
			} else {
				child.layout(0, 0, r - l, b - t);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag moves nothing here, unlike the SDK's MapView, which pans with the finger; only an
		// up within 20 pixels of its down counts, as a tap.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - mDownX) < 20 && Math.abs(event.getY() - mDownY) < 20) {
			GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		super.onTouchEvent(event);
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0,
				Gravity.NO_GRAVITY);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, Gravity.NO_GRAVITY);
	}
}
