package com.norteren.mobile.foodSafety.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.amap.mapapi.map.MapView;

/**
 * A MapView with a border around it.
 */
public class BorderMapView extends MapView {
	private final Paint mPaint = new Paint();

	public BorderMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.rgb(14, 66, 194));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, mPaint);
	}
}
