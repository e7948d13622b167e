/*
 * Binds MyFollowingNews records to rows with a title and a delete button that is shown only while
 * editing. setEditingFlag switches that mode but does not redraw; the buttons appear or vanish
 * when rows are next bound, for example after refresh. A delete press posts an empty message,
 * whose what value is the row position, to the Handler given at construction, while a tap on the
 * row opens HotSpotDetailActivity for that item's id without asking for a result.
 */
package com.norteren.mobile.foodSafety.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.activity.HotSpotDetailActivity;
import com.norteren.mobile.foodSafety.data.MyFollowingNews;

import java.util.ArrayList;

public class MyFollowingNewsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MyFollowingNews> mMyFollowingNewsList;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;
	/**
	 * Starts false, so delete buttons are hidden until editing is turned on.
	 */
	private boolean mIsEditing;

	public MyFollowingNewsAdapter(Context context, ArrayList<MyFollowingNews> list, Handler handler) {
		mContext = context;
		mMyFollowingNewsList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
		mHandler = handler;
		mIsEditing = false;
	}

	@Override
	public int getCount() {
		return mMyFollowingNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMyFollowingNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift once the list is replaced after a delete.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.my_following_activity_listitem, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.following_news_title);
			holder.delete = (Button) convertView.findViewById(R.id.delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the row listener below can read this record's id.
		final MyFollowingNews mMyFollowingNews = mMyFollowingNewsList.get(position);

		final int pos = position;
		// Replaced on each bind so a recycled button posts the position it now shows; a view first
		// bound at 2 and reused for 4 sends 4.
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(pos);
			}
		});

		holder.title.setText(mMyFollowingNews.title);
		// Visibility is set in both modes on every bind, so recycled rows always follow the
		// current flag.
		if (!mIsEditing) {
			holder.delete.setVisibility(View.GONE);
		} else {
			holder.delete.setVisibility(View.VISIBLE);
		}

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HotSpotDetailActivity.class);
				// Only this one record's id is passed, not the ids of the whole list as the other
				// news adapters do.
				intent.putExtra("single_id", mMyFollowingNews.id);
				intent.putExtra("type", 1);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public void setEditingFlag(boolean isEditing) {
		// No redraw is requested here; callers must call refresh or notifyDataSetChanged for the
		// buttons to change.
		mIsEditing = isEditing;
	}

	public boolean isEditing() {
		return mIsEditing;
	}

	public void refresh(ArrayList<MyFollowingNews> list) {
		// The caller's list itself is kept, not a copy.
		mMyFollowingNewsList = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public TextView title;
		public Button delete;
	}
}
