/*
 * Binds IndrustryNews search results to list rows showing title, source and time, reusing recycled
 * rows through a ViewHolder stored in the view tag. Each bind first cleans the title text in the
 * stored item, then sets the three fields and a click listener. A tap hands the item's docId,
 * cleaned title, source, time and sourceUrl to Utils.startRelatedAffairActivity. refresh swaps in
 * a new list and triggers a full rebind.
 */
package com.norteren.mobile.foodSafety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.data.IndrustryNews;
import com.norteren.mobile.foodSafety.utils.Utils;

import java.util.ArrayList;

public class NewsSearchAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<IndrustryNews> mIndrustryNewstList;
    private LayoutInflater mLayoutInflater;

    public NewsSearchAdapter(Context context,
            ArrayList<IndrustryNews> indrustryNewstList) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.news_search_activity_listitem, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.indrustry_news_title);
            holder.source = (TextView) convertView
                    .findViewById(R.id.indrustry_news_source);
            holder.time = (TextView) convertView
                    .findViewById(R.id.indrustry_news_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener below can capture the item for this position.
        final IndrustryNews mIndrustryNews = mIndrustryNewstList.get(position);

        // This rewrites the stored title in place, so it runs again each time the row is bound.
        // Every semicolon becomes a space. For example, "a&nbsp;b" becomes "a  b", with two
        // spaces.
        mIndrustryNews.title = mIndrustryNews.title.replace("&nbsp", " ")
                .replace("&quot", "").replace(";", " ");
        holder.title.setText(mIndrustryNews.title);
        holder.source.setText(mIndrustryNews.source);
        holder.time.setText(mIndrustryNews.time);

        // Reset on each bind so a recycled row opens the item now at its position, not the one it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.startRelatedAffairActivity(mContext,
                        mIndrustryNews.docId, mIndrustryNews.title, mIndrustryNews.source,
                        mIndrustryNews.time, mIndrustryNews.sourceUrl);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public TextView title;
        public TextView source;
        public TextView time;
    }

    /**
     * The new list replaces the old reference, and its items get their titles cleaned only as
     * their rows are bound.
     */
    public void refresh(ArrayList<IndrustryNews> refreshIndrustryNewstList) {
        mIndrustryNewstList = refreshIndrustryNewstList;
        notifyDataSetChanged();
    }
}
