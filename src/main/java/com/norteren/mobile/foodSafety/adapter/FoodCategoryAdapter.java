/*
 * Shows each FoodCategory as a row holding only a picture. The image address passes through
 * Utils.getLegalImgUrl before it is handed to the shared ImageDownloader. A tap anywhere on the
 * row starts nothing here: it posts an empty message, whose what value is the row position, to the
 * Handler given to the constructor. Rows are recycled through a ViewHolder in the view's tag, and
 * refresh replaces the list and redraws.
 */
package com.norteren.mobile.foodSafety.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.data.FoodCategory;
import com.norteren.mobile.foodSafety.utils.ImageDownloader;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.norteren.mobile.foodSafety.view.FrameImageView;

import java.util.ArrayList;

public class FoodCategoryAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * The caller's list itself, not a copy.
	 */
	private ArrayList<FoodCategory> mFoodCategoryList;
	private Handler mHandler;

	public FoodCategoryAdapter(Context context,
			ArrayList<FoodCategory> categoryList, Handler handler) {
		mContext = context;
		mFoodCategoryList = categoryList;
		mHandler = handler;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mFoodCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFoodCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.food_category_listitem, null);
			holder = new ViewHolder();
			holder.pic = (FrameImageView) convertView.findViewById(R.id.category);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FoodCategory mFoodCategory = mFoodCategoryList.get(position);
		// imgUrl must not be null. When it is empty, no download is started and a recycled view
		// is cleared to the default background.
		if (!(mFoodCategory.imgUrl.equals(""))) {
			ImageDownloader.getInstance(mContext).download(
					Utils.getLegalImgUrl(mFoodCategory.imgUrl), holder.pic);
		} else {
			holder.pic.setBackgroud(R.drawable.bg_jike_default);
		}

		final int pos = position;
		// The listener sits on the whole row and is replaced on each bind, so a recycled row
		// reports the position it now shows.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(pos);
			}
		});

		return convertView;
	}

	public void refresh(ArrayList<FoodCategory> categoryList) {
		// Rows are rebound from the new list on the redraw that notifyDataSetChanged triggers.
		mFoodCategoryList = categoryList;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public FrameImageView pic;
	}
}
