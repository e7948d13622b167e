/*
 * Hosts tabs in a TabHost, launching an activity inside each tab through an Intent. Each tab's
 * indicator is a custom view that shows one drawable. The caller may choose the starting tab
 * through the "tab" extra.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.norteren.mobile.foodSafety.R;

public class BaikeActivity extends TabActivity {
	
	/**
	 * Static and public, so code outside this activity can reach the tab host after onCreate has
	 * set it.
	 */
	public static TabHost mTabHost;
	private TabSpec[] mSpecs;
	private View[] mViews;
	
	private final int tabCount = 2;
	
	private final int TAB_AUTHENTICATION_BAIKE = 0;
	private final int TAB_FOOD_BAIKE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_activity_layout);
		
		mTabHost = getTabHost();
		
		initTabHost();
	}
	
	private void initTabHost() {
		if(mTabHost != null) {
			// Only the first tabCount slots are filled.
			mSpecs = new TabSpec[5];
			mViews = new View[5];
			
			for(int i = 0; i < tabCount; i++) {
				addTab(i);
			}
			// With no "tab" extra, the first tab (index 0) is selected.
			mTabHost.setCurrentTab(getIntent().getIntExtra("tab", 0));
		}
	}

	private void addTab(int index) {
		Intent intent = new Intent();
		
		// Stays 0 if index matches neither case.
		int drawable = 0;
		switch(index) {
		case TAB_AUTHENTICATION_BAIKE: { 
			intent.setClass(this, AuthenticationBaikeActivity.class);
			drawable = R.drawable.bg_tab_hot_spot;
            break;
		}
        case TAB_FOOD_BAIKE: {
        	intent.setClass(this, AuthenticationBaikeActivity.class);
        	drawable = R.drawable.bg_tab_indrustry_news;
            break;
        }
    	}
		
		// The tab's tag is its index as a string, for example "1" for the second tab.
		mSpecs[index] = mTabHost.newTabSpec(String.valueOf(index));
		mSpecs[index].setContent(intent);
		
		mViews[index] = prepareTabView(this, drawable);
		
		mSpecs[index].setIndicator(mViews[index]);
		mTabHost.addTab(mSpecs[index]);
	}
	
	private View prepareTabView(Context context, int drawable){
		View view = LayoutInflater.from(context).inflate(R.layout.main_activity_tab_layout, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tabMainNav);
		iv.setBackgroundResource(drawable);
		return view;
	}
}
