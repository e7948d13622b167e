/*
 * Feeds a list view with followed restaurants, one row per MyFollowingRes, showing its name and a
 * delete button that appears only in editing mode. getView reuses recycled rows through the
 * ViewHolder kept in the view tag, then rebinds the text, the button visibility and both click
 * listeners. A tap on a row opens RestaurantDetailActivity with the item's id. A tap on delete
 * posts the row position to the Handler given at construction, which does the removal.
 */
package com.norteren.mobile.foodSafety.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.activity.RestaurantDetailActivity;
import com.norteren.mobile.foodSafety.data.MyFollowingRes;

import java.util.ArrayList;

public class MyFollowingResAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Receives delete taps as empty messages whose what field is the row position.
     */
    private Handler mHandler;
    private ArrayList<MyFollowingRes> mMyFollowingResList;
    private LayoutInflater mLayoutInflater;
    /**
     * Starts false and is read on every bind to show or hide the delete button.
     */
    private boolean mIsEditing;

    public MyFollowingResAdapter(Context context,
            ArrayList<MyFollowingRes> myFollowingRestaurantList, Handler handler) {
        mContext = context;
        mMyFollowingResList = myFollowingRestaurantList;
        mLayoutInflater = LayoutInflater.from(mContext);
        mHandler = handler;
        mIsEditing = false;
    }

    @Override
    public int getCount() {
        return mMyFollowingResList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMyFollowingResList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.my_following_activity_listitem, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.following_news_title);
            holder.delete = (Button) convertView.findViewById(R.id.delete);
            // The holder travels in the view tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyFollowingRes mMyFollowingRes = mMyFollowingResList
                .get(position);
        final int pos = position;
        // Listeners are set on every bind because a recycled view still carries the ones from its
        // previous position; the third row, for example, sends message 2.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(pos);
            }
        });
        holder.name.setText(mMyFollowingRes.name);
        if (!mIsEditing) {
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        RestaurantDetailActivity.class);
                intent.putExtra("id", mMyFollowingRes.id);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public TextView name;
        public Button delete;
    }

    /**
     * Only rows bound afterwards pick up the flag, so the visible list changes once
     * notifyDataSetChanged or refresh runs.
     */
    public void setEditingFlag(boolean isEditing) {
        mIsEditing = isEditing;
    }

    public boolean isEditing() {
        return mIsEditing;
    }

    /**
     * Keeps the given list itself, not a copy, and asks the view to rebind every row.
     */
    public void refresh(ArrayList<MyFollowingRes> myFollowingRestaurantList) {
        mMyFollowingResList = myFollowingRestaurantList;
        notifyDataSetChanged();
    }
}
