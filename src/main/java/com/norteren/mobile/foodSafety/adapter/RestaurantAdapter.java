/*
 * Binds Restaurant items to list rows showing name, address, a rounded distance label and a level
 * badge, with the distance text colored to match the level. getView reuses recycled rows through
 * the ViewHolder in the view tag. It then takes the distance label from the first 100-step bucket
 * the distance falls under, and the badge and color from the level letter. A tap on a row opens
 * RestaurantDetailActivity with the restaurant's id as the "id" extra, and refresh replaces the
 * list and rebinds every row.
 */
package com.norteren.mobile.foodSafety.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.activity.RestaurantDetailActivity;
import com.norteren.mobile.foodSafety.data.Restaurant;

import java.util.ArrayList;

public class RestaurantAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Restaurant> mRestaurantList;
    private LayoutInflater mLayoutInflater;

    public RestaurantAdapter(Context context,
            ArrayList<Restaurant> restaurantList) {
        mContext = context;
        mRestaurantList = restaurantList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mRestaurantList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRestaurantList.get(position);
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
                    R.layout.map_around_activity_listitem, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.level = (ImageView) convertView.findViewById(R.id.level);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Restaurant restaurant = mRestaurantList.get(position);

        holder.name.setText(restaurant.name);
        holder.address.setText(restaurant.address);
        // The upper bounds are checked from 100 upward and the first match wins, so 250 shows "<
        // 300米" and exactly 300 shows "< 400米". A distance never assigned is 0 and shows "< 100米".
        // A NaN distance fails every comparison and lands in the last branch.
        if (restaurant.distance < 100) {
            holder.distance.setText("< 100米");
        } else if (restaurant.distance < 200) {
            holder.distance.setText("< 200米");
        } else if (restaurant.distance < 300) {
            holder.distance.setText("< 300米");
        } else if (restaurant.distance < 400) {
            holder.distance.setText("< 400米");
        } else if (restaurant.distance < 500) {
            holder.distance.setText("< 500米");
        } else if (restaurant.distance < 600) {
            holder.distance.setText("< 600米");
        } else if (restaurant.distance < 700) {
            holder.distance.setText("< 700米");
        } else if (restaurant.distance < 800) {
            holder.distance.setText("< 800米");
        } else if (restaurant.distance < 900) {
            holder.distance.setText("< 900米");
        } else if (restaurant.distance < 1000) {
            holder.distance.setText("< 1000米");
        } else {
            holder.distance.setText("> 1000m");
        }

        // The level is compared case-sensitively against "A", "B" and "C". Anything else,
        // including the empty string optString gives for a missing "level", gets the none badge.
        // Every branch sets both the image and the color, so a recycled row never keeps the
        // previous row's look.
        if (restaurant.level.equals("A")) {
            holder.level.setImageResource(R.drawable.bg_level_a);
            holder.distance.setTextColor(Color.rgb(255, 136, 136));
        } else if (restaurant.level.equals("B")) {
            holder.level.setImageResource(R.drawable.bg_level_b);
            holder.distance.setTextColor(Color.rgb(105, 165, 235));
        } else if (restaurant.level.equals("C")) {
            holder.level.setImageResource(R.drawable.bg_level_c);
            holder.distance.setTextColor(Color.rgb(101, 101, 101));
        } else {
            holder.level.setImageResource(R.drawable.bg_level_none);
            holder.distance.setTextColor(Color.rgb(138, 138, 138));
        }

        // Rebound each time so a recycled row opens the restaurant now at its position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        RestaurantDetailActivity.class);
                intent.putExtra("id", restaurant.id);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public TextView name;
        public TextView address;
        public ImageView level;
        public TextView distance;
    }

    /**
     * Holds the passed list itself, not a copy, and asks the view to rebind every row.
     */
    public void refresh(ArrayList<Restaurant> restaurantList) {
        mRestaurantList = restaurantList;
        notifyDataSetChanged();
    }
}
