package com.norteren.mobile.foodSafety.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norteren.mobile.foodSafety.R;

/**
 * ImageView drawn inside a thin frame. The scaleType attribute is an index into
 * ImageView.ScaleType (center crop by default); hasTypeLogo marks the picture's corner.
 */
public class FrameImageView extends ImageView {
	private final Paint mPaint = new Paint();
	private boolean mHasTypeLogo;

	public FrameImageView(Context context) {
		this(context, null);
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameImageView);
		int scaleType = a.getInt(R.styleable.FrameImageView_scaleType,
				ScaleType.CENTER_CROP.ordinal());
		mHasTypeLogo = a.getBoolean(R.styleable.FrameImageView_hasTypeLogo, false);
		a.recycle();
		setScaleType(ScaleType.values()[scaleType]);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		mPaint.setStrokeWidth(2);
	}

	/**
	 * Clears the picture and shows the given drawable as the background instead.
	 */
	public void setBackgroud(int resId) {
		setImageDrawable(null);
		setBackgroundResource(resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mPaint);
		if (mHasTypeLogo) {
			Paint logo = new Paint();
			logo.setColor(Color.rgb(14, 66, 194));
			canvas.drawRect(0, 0, getWidth() / 5, getHeight() / 5, logo);
		}
	}
}
