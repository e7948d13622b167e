/*
 * Binds HotSpot records to rows with a picture, title, source line and arrow, greying out items
 * marked as read. refresh copies the given list and rebuilds mIds, an array of every item's id in
 * row order. Tapping a row opens HotSpotDetailActivity for a result, passing that whole id array
 * together with the tapped position and a type of 1, so the detail screen receives the ids of all
 * rows. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.norteren.mobile.foodSafety.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.activity.HotSpotDetailActivity;
import com.norteren.mobile.foodSafety.data.HotSpot;
import com.norteren.mobile.foodSafety.utils.ImageDownloader;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.norteren.mobile.foodSafety.view.FrameImageView;

import java.util.ArrayList;

public class HotSpotAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HotSpot> mHotSpotList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Item ids in list order, index i matching row i; only refresh builds it.
	 */
	private long[] mIds;

	public HotSpotAdapter(Context context, ArrayList<HotSpot> list) {
		mContext = context;
		mHotSpotList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mHotSpotList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHotSpotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not the HotSpot ids held in mIds.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.hot_spot_activity_listitem, null);
			holder = new ViewHolder();
			holder.pic = (FrameImageView) convertView.findViewById(R.id.hot_spot_pic);
			holder.title = (TextView) convertView.findViewById(R.id.hot_spot_title);
			holder.source = (TextView) convertView.findViewById(R.id.hot_spot_source);
			holder.hint = (ImageView) convertView.findViewById(R.id.arrow_hint);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HotSpot mHotSpot = mHotSpotList.get(position);
		// Both branches set every colour and the arrow drawable, so a recycled row does not keep
		// the read state of the item it showed before.
		if(mHotSpot.readed) {
			holder.title.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.source.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.hint.setImageResource(R.drawable.bg_arrow_hint_reader);
		} else {
			holder.title.setTextColor(Color.rgb(0x21, 0x21, 0x21));
			holder.source.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.hint.setImageResource(R.drawable.bg_arrow_hint);
		}
		holder.title.setText(mHotSpot.title);

		// The placeholder is appended into the record itself, so on later binds the source is no
		// longer empty and the text is not added twice.
		if (mHotSpot.source.equals("")) {
			mHotSpot.source += mContext.getString(R.string.source_unknow);
		}
		// Source and formatted time are joined by two spaces; the time is multiplied by 1000L in
		// long arithmetic, so 1,400,000,000 becomes 1,400,000,000,000 without int overflow.
		holder.source.setText(mHotSpot.source + "  " + Utils.getTime(Long.valueOf(mHotSpot.time) * 1000L));

		// Null, empty and the literal text "null" all fall back to the default background, which
		// also clears a recycled picture.
		if (mHotSpot.imgUrl != null && !(mHotSpot.imgUrl.equals("")) && !(mHotSpot.imgUrl.equals("null"))) {
			ImageDownloader.getInstance(mContext).download(Utils.getLegalImgUrl(mHotSpot.imgUrl), holder.pic);
		} else {
			holder.pic.setBackgroud(R.drawable.bg_jike_default);
		}

		final int pos = position;
		// mContext must be an Activity for the cast below; the request code is the row position,
		// so the result returned for this launch carries that position.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HotSpotDetailActivity.class);
				intent.putExtra("ids", mIds);
				intent.putExtra("position", pos);
				intent.putExtra("type", 1);
				((Activity) mContext).startActivityForResult(intent, pos);
			}
		});
		return convertView;
	}

	/**
	 * Builds mIds after the redraw; clicks read mIds only later, so the order causes no problem.
	 * The adapter keeps a copy of the list it shows.
	 */
	public void refresh(ArrayList<HotSpot> list) {
		mHotSpotList = new ArrayList<HotSpot>(list);
		notifyDataSetChanged();

		// Sized from the argument, which has the same length as the copy; ids are read from the
		// copy in order, so items with ids 5 and 9 give {5, 9}.
		mIds = new long[list.size()];
		for(int i = 0; i < mIds.length; i++) {
			mIds[i] = mHotSpotList.get(i).id;
		}
	}

	static class ViewHolder {
		public FrameImageView pic;
		public TextView title;
		public TextView source;
		public ImageView hint;
	}
}
