/*
 * Binds DynamicExpo records to rows of nine text fields plus a label, cutting each field to a
 * fixed length before it is shown. The type given at construction decides which of name and brand
 * is the headline and which goes in the secondary field, and sets the label to match. Rows are
 * recycled through a ViewHolder kept in the view's tag. Cutting writes the shortened strings back
 * into the records, so the records in the list stay short for any other code that reads them
 * afterwards.
 */
package com.norteren.mobile.foodSafety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.data.DynamicExpo;

import java.util.ArrayList;

public class DynamicExpoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DynamicExpo> mDynamicExpoList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Fixed for the adapter's life: 0 puts the name first, any other value swaps name and brand.
	 */
	private int type;

	public DynamicExpoAdapter(Context context, ArrayList<DynamicExpo> list, int type) {
		mContext = context;
		mDynamicExpoList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.type = type;
	}

	@Override
	public int getCount() {
		return mDynamicExpoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDynamicExpoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.food_dynamic_expo_activity_listitem, null);
			holder = new ViewHolder();
			holder.hint = (TextView) convertView.findViewById(R.id.name_hint);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.brand = (TextView) convertView.findViewById(R.id.brand);
			holder.manufacturor = (TextView) convertView.findViewById(R.id.manufacturor);
			holder.produce_time = (TextView) convertView.findViewById(R.id.produce_time);
			holder.unquality_part = (TextView) convertView.findViewById(R.id.unquality_part);
			holder.spec = (TextView) convertView.findViewById(R.id.spec);
			holder.guilty_party = (TextView) convertView.findViewById(R.id.guilty_party);
			holder.org = (TextView) convertView.findViewById(R.id.org);
			holder.check_time = (TextView) convertView.findViewById(R.id.check_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every string field read below must be non-null, since length() is called on each.
		DynamicExpo mDynamicExpo = mDynamicExpoList.get(position);
		// For type 0 the name is the headline and the brand the secondary field; otherwise they swap
		if (type == 0) {
			holder.hint.setText(R.string.brand);
			holder.name.setText(mDynamicExpo.name);
			// Cut to 6 characters: a 9-character brand keeps characters 0 to 5. The shortened
			// value replaces the record's field, so later binds find it already short and skip the
			// cut.
			if (mDynamicExpo.brand.length() > 6) {
				mDynamicExpo.brand = mDynamicExpo.brand.substring(0, 6);
			}
			holder.brand.setText(mDynamicExpo.brand);
		} else {
			holder.hint.setText(R.string.name);
			// Only the name, which lands in the secondary field, is cut here; the brand shown as
			// headline keeps its full length.
			if (mDynamicExpo.name.length() > 6) {
				mDynamicExpo.name = mDynamicExpo.name.substring(0, 6);
			}
			holder.name.setText(mDynamicExpo.brand);
			holder.brand.setText(mDynamicExpo.name);
		}
		// Limits alternate between 12 and 6 characters field by field; the test is strictly
		// greater, so a 12-character value stays whole and a 15-character one keeps its first 12.
		if (mDynamicExpo.manufacturor.length() > 12) {
			mDynamicExpo.manufacturor = mDynamicExpo.manufacturor.substring(0, 12);
		}
		holder.manufacturor.setText(mDynamicExpo.manufacturor);
		// Production time is cut to 6 characters, so a longer value shows only its first 6.
		if (mDynamicExpo.produce_time.length() > 6) {
			mDynamicExpo.produce_time = mDynamicExpo.produce_time.substring(0, 6);
		}
		holder.produce_time.setText(mDynamicExpo.produce_time);
		if (mDynamicExpo.unquality_part.length() > 12) {
			mDynamicExpo.unquality_part = mDynamicExpo.unquality_part.substring(0, 12);
		}
		holder.unquality_part.setText(mDynamicExpo.unquality_part);
		if (mDynamicExpo.spec.length() > 6) {
			mDynamicExpo.spec = mDynamicExpo.spec.substring(0, 6);
		}
		holder.spec.setText(mDynamicExpo.spec);
		if (mDynamicExpo.guilty_party.length() > 12) {
			mDynamicExpo.guilty_party = mDynamicExpo.guilty_party.substring(0, 12);
		}
		holder.guilty_party.setText(mDynamicExpo.guilty_party);
		if (mDynamicExpo.org.length() > 6) {
			mDynamicExpo.org = mDynamicExpo.org.substring(0, 6);
		}
		holder.org.setText(mDynamicExpo.org);
		// Check time gets the longer limit of 12, unlike production time.
		if (mDynamicExpo.check_time.length() > 12) {
			mDynamicExpo.check_time = mDynamicExpo.check_time.substring(0, 12);
		}
		holder.check_time.setText(mDynamicExpo.check_time);
		return convertView;
	}

	/**
	 * Records in the new list are only cut as their rows are bound, so rows never shown keep their
	 * full strings.
	 */
	public void refresh(ArrayList<DynamicExpo> list) {
		mDynamicExpoList = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public TextView hint;
		public TextView name;
		public TextView brand;
		public TextView manufacturor;
		public TextView produce_time;
		public TextView unquality_part;
		public TextView spec;
		public TextView guilty_party;
		public TextView org;
		public TextView check_time;
	}
}
