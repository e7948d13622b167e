/*
 * Binds IndrustryNews records to text-only rows with title, digest, source, two time fields and
 * rectangle and arrow markers, styled differently once an item is read. refresh stores the given
 * list and rebuilds mIds, the ids of all items in row order. Tapping a row opens
 * HotSpotDetailActivity for a result with that id array, the tapped position and a type of 1, the
 * same extras HotSpotAdapter sends. Rows are recycled through a ViewHolder kept in the view's tag.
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
import com.norteren.mobile.foodSafety.data.IndrustryNews;
import com.norteren.mobile.foodSafety.utils.Utils;

import java.util.ArrayList;

public class IndrustryNewsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list itself, not a copy, so in-place changes show on the next redraw.
	 */
	private ArrayList<IndrustryNews> mIndrustryNewstList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Item ids in row order, index i matching row i; only refresh builds it.
	 */
	private long[] mIds;

	public IndrustryNewsAdapter(Context context,
			ArrayList<IndrustryNews> indrustryNewstList) {
		super();
		mContext = context;
		mIndrustryNewstList = indrustryNewstList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mIndrustryNewstList.size();
	}

	@Override
	public Object getItem(int position) {
		return mIndrustryNewstList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not the news ids held in mIds.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.indrustry_news_activity_listitem, null);
			holder = new ViewHolder();
			holder.rec = (ImageView) convertView.findViewById(R.id.rectangle_hint);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_hint);
			holder.title = (TextView) convertView.findViewById(R.id.indrustry_news_title);
			holder.digest = (TextView) convertView.findViewById(R.id.indrustry_news_digest);
			holder.source = (TextView) convertView.findViewById(R.id.indrustry_news_source);
			holder.time1 = (TextView) convertView.findViewById(R.id.indrustry_news_time1);
			holder.time2 = (TextView) convertView.findViewById(R.id.indrustry_news_time2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IndrustryNews mIndrustryNews = mIndrustryNewstList.get(position);
		// Only the title colour (0x8a versus 0x21) and the two drawables differ between states;
		// both branches still set every field so a recycled row drops the style of its last item.
		if(mIndrustryNews.readed) {
			holder.title.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.digest.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.time1.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.time2.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.source.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.rec.setImageResource(R.drawable.bg_rectangle_readed);
			holder.arrow.setImageResource(R.drawable.bg_arrow_hint_reader);
		} else {
			holder.title.setTextColor(Color.rgb(0x21, 0x21, 0x21));
			holder.digest.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.time1.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.time2.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.source.setTextColor(Color.rgb(0x8a, 0x8a, 0x8a));
			holder.rec.setImageResource(R.drawable.bg_rectangle);
			holder.arrow.setImageResource(R.drawable.bg_arrow_hint);
		}

		holder.title.setText(mIndrustryNews.title);
		// Unlike HotSpotAdapter, the placeholder comes from a string resource and the record's
		// source is left unchanged; the source must be non-null for equals.
		if (!(mIndrustryNews.source.equals(""))) {
			holder.source.setText(mIndrustryNews.source);
		} else {
			holder.source.setText(R.string.source_unknow);
		}
		holder.digest.setText(mIndrustryNews.digest);

		// Utils.getTimeString must return at least two strings: the first goes to time1, the
		// second to time2.
		String[] times = Utils.getTimeString(mIndrustryNews.time);
		holder.time1.setText(times[0]);
		holder.time2.setText(times[1]);

		final int pos = position;
		// Replaced on each bind so a recycled row reports the position it now shows.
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

	public void refresh(ArrayList<IndrustryNews> indrustryNewstList) {
		mIndrustryNewstList = indrustryNewstList;
		// The redraw is requested before mIds is rebuilt; mIds is not rebuilt if the list is later
		// changed in place, only on the next refresh.
		notifyDataSetChanged();
		mIds = new long[indrustryNewstList.size()];
		for(int i = 0; i < mIds.length; i++) {
			// Ids come from the stored list, which is the same list as the argument, so mIds[i]
			// matches row i.
			mIds[i] = mIndrustryNewstList.get(i).id;
		}
	}

	static class ViewHolder {
		public ImageView rec;
		public ImageView arrow;
		public TextView title;
		public TextView digest;
		public TextView source;
		public TextView time1;
		public TextView time2;
	}
}
