package com.norteren.mobile.foodSafety.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;

/**
 * ListView whose first header (pull_to_refresh_header) appears when the list is pulled down at its
 * top; released far enough, or asked through refresh(), it calls the OnRefreshListener and shows
 * the refreshing state until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		public void onRefresh();
	}

	static final int IDLE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

	private OnRefreshListener mOnRefreshListener;
	private LinearLayout mHeaderContainer;
	private View mHeader;
	private TextView mTvText, mTvUpdatedAt;
	private View mImage, mProgress;
	private int mState = IDLE;
	private float mDownY = -1;
	private final int mReleaseDistance;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mReleaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.jike_listview);
		boolean addHeader = a.getBoolean(R.styleable.jike_listview_add_pull_refresh_header, true);
		int background = a.getResourceId(R.styleable.jike_listview_refresh_head_background, 0);
		a.recycle();
		mHeaderContainer = new LinearLayout(context);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header,
				mHeaderContainer, false);
		if (background != 0) {
			mHeader.setBackgroundResource(background);
		}
		mTvText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mTvUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		mImage = mHeader.findViewById(R.id.pull_to_refresh_image);
		mProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		mHeaderContainer.addView(mHeader);
		if (addHeader) {
			addHeaderView(mHeaderContainer, null, false);
		}
		setState(IDLE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Shows the refreshing header and asks the listener to load.
	 */
	public void refresh() {
		setState(REFRESHING);
		setSelection(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setState(IDLE);
	}

	public void onRefreshComplete(String lastUpdated) {
		mTvUpdatedAt.setText(lastUpdated);
		mTvUpdatedAt.setVisibility(View.VISIBLE);
		onRefreshComplete();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mState != REFRESHING) {
			mDownY = isAtTop() ? ev.getY() : -1;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0 && ev.getY() > mDownY) {
					int pulled = (int) ((ev.getY() - mDownY) / 2);
					mHeader.setPadding(0, pulled, 0, 0);
					setState(pulled >= mReleaseDistance ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				if (mState == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					refresh();
				} else {
					setState(IDLE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** The list shows its top: nothing above but the (empty while idle) refresh header. */
	private boolean isAtTop() {
		return getChildCount() == 0 || (getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0);
	}

	private void setState(int state) {
		mState = state;
		mHeader.setVisibility(state == IDLE ? View.GONE : View.VISIBLE);
		mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		if (state == RELEASE_TO_REFRESH) {
			mTvText.setText(R.string.pull_to_refresh_release_label);
		} else if (state == REFRESHING) {
			mHeader.setPadding(0, 0, 0, 0);
			mTvText.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			mTvText.setText(R.string.pull_to_refresh_pull_label);
		}
	}
}
