/*
 * Feeds a list view with one row per App, showing its name, description, picture and a download
 * button. Rows are inflated once and then recycled through a ViewHolder kept in the view's tag, so
 * getView only rebinds text, image and listener. A press on a row's button is not handled here: it
 * posts an empty message, whose what value is the row position, to the Handler given at
 * construction. refresh swaps in a new list and asks the list to redraw.
 */
package com.norteren.mobile.foodSafety.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.data.App;
import com.norteren.mobile.foodSafety.utils.ImageDownloader;
import com.norteren.mobile.foodSafety.view.FrameImageView;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the caller's list itself, not a copy, so changes the caller makes appear on the next
	 * redraw.
	 */
	private ArrayList<App> mAppList;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;

	public AppAdapter(Context context, ArrayList<App> list, Handler handler) {
		mContext = context;
		mAppList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever refresh replaces or reorders the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so layout attributes on the item's root are not applied
			// against the list.
			convertView = mLayoutInflater.inflate(
					R.layout.app_activity_listitem, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.disc = (TextView) convertView.findViewById(R.id.app_disc);
			holder.pic = (FrameImageView) convertView.findViewById(R.id.app_pic);
			holder.download = (Button) convertView.findViewById(R.id.download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		App mApp = mAppList.get(position);
		holder.name.setText(mApp.appName);
		holder.disc.setText(mApp.appDisc);
		// An image is fetched only for a real URL; null, empty and the literal text "null" all
		// clear the recycled picture to the default background.
		if (mApp.imgUrl != null && !(mApp.imgUrl.equals("")) && !(mApp.imgUrl.equals("null"))) {
			ImageDownloader.getInstance(mContext) .download(mApp.imgUrl, holder.pic);
		} else {
			holder.pic.setBackgroud(R.drawable.bg_jike_default);
		}

		// The listener is replaced on every bind so a recycled button posts the position of the
		// row it now shows; a view first bound at 0 and reused for 7 sends 7.
		final int pos = position;
		holder.download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(pos);
			}
		});
		return convertView;
	}

	public void refresh(ArrayList<App> list) {
		// Rows already on screen are rebound from the new list once notifyDataSetChanged runs.
		mAppList = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public TextView name;
		public TextView disc;
		public FrameImageView pic;
        public Button download;
	}
}
