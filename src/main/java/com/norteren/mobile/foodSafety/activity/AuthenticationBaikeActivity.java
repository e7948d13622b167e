/*
 * Shows six selectable entries, each a button with its own logo background, above three text
 * panels that open one at a time with a styled intro and scope text. Buttons share panels in
 * pairs: the first two use mTvIntro1, the next two mTvIntro2 and the last two mTvIntro3, with a
 * left background for the first button of a pair and a right one for the second. Every click
 * highlights its logo through changeBg, hides the other two panels, then shows, swaps or toggles
 * off its own panel, using mCurrentShow to know which button filled it last. The twelve spanned
 * texts are built once, in initTextStyle, before any listener is attached.
 */
package com.norteren.mobile.foodSafety.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.mobile.foodSafety.R;

public class AuthenticationBaikeActivity extends BaseActivity {
	
	private Button mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6;
	/**
	 * Logo backgrounds in button order, index 0 for mBtn1 through 5 for mBtn6; changeBg walks
	 * exactly six entries.
	 */
	private LinearLayout[] mLlLogoBgs;
	private TextView mTvIntro1, mTvIntro2, mTvIntro3;
	/**
	 * Number from 1 to 6 of the last clicked button, -1 before any click. It is not cleared when a
	 * panel is hidden, so a third click on the same button finds the panel hidden and shows it
	 * again.
	 */
	private int mCurrentShow = -1;

	/**
	 * Intro and scope texts per entry; a panel always shows an intro followed by the matching
	 * scope.
	 */
	private SpannableString mQSIntro, mQSScope;
	private SpannableString mHACCPIntro, mHACCPScope;
	private SpannableString mGreenFoodIntro, mGreenFoodScope;
	private SpannableString mNoHarmIntro, mNoHarmScope;
	private SpannableString mOrganicIntro, mOrganicScope;
	private SpannableString mHealthCareIntro, mHealthCareScope;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_baike_activity_layout);
        // Must run after setContentView, or findViewById cannot find the layout's views.
        init();
	}
	
	private void init() {
		// Built first so that no listener can ever read a null text.
		initTextStyle();
		mBtn1 = (Button) findViewById(R.id.btn1);
		mBtn2 = (Button) findViewById(R.id.btn2);
		mBtn3 = (Button) findViewById(R.id.btn3);
		mBtn4 = (Button) findViewById(R.id.btn4);
		mBtn5 = (Button) findViewById(R.id.btn5);
		mBtn6 = (Button) findViewById(R.id.btn6);
		
		mLlLogoBgs = new LinearLayout[6];
		mLlLogoBgs[0] = (LinearLayout) findViewById(R.id.logo_bg1);
		mLlLogoBgs[1] = (LinearLayout) findViewById(R.id.logo_bg2);
		mLlLogoBgs[2] = (LinearLayout) findViewById(R.id.logo_bg3);
		mLlLogoBgs[3] = (LinearLayout) findViewById(R.id.logo_bg4);
		mLlLogoBgs[4] = (LinearLayout) findViewById(R.id.logo_bg5);
		mLlLogoBgs[5] = (LinearLayout) findViewById(R.id.logo_bg6);
		
		mTvIntro1 = (TextView) findViewById(R.id.intro1);
		mTvIntro2 = (TextView) findViewById(R.id.intro2);
		mTvIntro3 = (TextView) findViewById(R.id.intro3);
		
		// Every listener follows the same pattern and differs only in the panel, background side,
		// logo index, texts and button number.
		mBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeBg(0);
				// Applied before the toggle check, so it is set even on the click that hides the
				// panel.
				mTvIntro1.setBackgroundResource(R.drawable.bg_intro_left);
				mTvIntro2.setVisibility(View.GONE);
				mTvIntro3.setVisibility(View.GONE);
				// isShown is true only if the panel and all its ancestors are visible. Example:
				// the first click on mBtn1 finds the panel hidden and shows the QS text; a second
				// click finds it shown with mCurrentShow 1, hides it and resets logo 0; clicking
				// mBtn2 instead finds mCurrentShow 1, not 2, and replaces the text in the same
				// panel.
				if(mTvIntro1.isShown()) {
					if(mCurrentShow == 1) {
						mTvIntro1.setVisibility(View.GONE);
						// Needed because changeBg has just marked this logo pressed, and a hidden
						// panel should leave no logo highlighted.
						mLlLogoBgs[0].setBackgroundResource(R.drawable.bg_logo_background_default);
					}
					else {
						// setText replaces the previous entry's text before append adds the scope
						// right after the intro.
						mTvIntro1.setText(mQSIntro);
						mTvIntro1.append(mQSScope);
					}
				}
				else {
					mTvIntro1.setVisibility(View.VISIBLE);
					mTvIntro1.setText(mQSIntro);
					mTvIntro1.append(mQSScope);
				}
				// Recorded on every path, including the one that hides the panel.
				mCurrentShow = 1;
			}
		});
		
		mBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeBg(1);
				mTvIntro1.setBackgroundResource(R.drawable.bg_intro_right);
				mTvIntro2.setVisibility(View.GONE);
				mTvIntro3.setVisibility(View.GONE);
				if(mTvIntro1.isShown()) {
					if(mCurrentShow == 2) {
						mTvIntro1.setVisibility(View.GONE);
						mLlLogoBgs[1].setBackgroundResource(R.drawable.bg_logo_background_default);
					}
					else {
						mTvIntro1.setText(mHACCPIntro);
						mTvIntro1.append(mHACCPScope);
					}
				}
				else {
					mTvIntro1.setVisibility(View.VISIBLE);
					mTvIntro1.setText(mHACCPIntro);
					mTvIntro1.append(mHACCPScope);
				}
				mCurrentShow = 2;
			}
		});
		
		mBtn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeBg(2);
				// The middle panel serves mBtn3 with the left background and mBtn4 with the right
				// one.
				mTvIntro2.setBackgroundResource(R.drawable.bg_intro_left);
				mTvIntro1.setVisibility(View.GONE);
				mTvIntro3.setVisibility(View.GONE);
				if(mTvIntro2.isShown()) {
					if(mCurrentShow == 3) {
						mTvIntro2.setVisibility(View.GONE);
						mLlLogoBgs[2].setBackgroundResource(R.drawable.bg_logo_background_default);
					}
					else {
						mTvIntro2.setText(mGreenFoodIntro);
						mTvIntro2.append(mGreenFoodScope);
					}
				}
				else {
					mTvIntro2.setVisibility(View.VISIBLE);
					mTvIntro2.setText(mGreenFoodIntro);
					mTvIntro2.append(mGreenFoodScope);
				}
				mCurrentShow = 3;
			}
		});
		
		mBtn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeBg(3);
				mTvIntro2.setBackgroundResource(R.drawable.bg_intro_right);
				mTvIntro1.setVisibility(View.GONE);
				mTvIntro3.setVisibility(View.GONE);
				if(mTvIntro2.isShown()) {
					if(mCurrentShow == 4) {
						mTvIntro2.setVisibility(View.GONE);
						mLlLogoBgs[3].setBackgroundResource(R.drawable.bg_logo_background_default);
					}
					else {
						mTvIntro2.setText(mNoHarmIntro);
						mTvIntro2.append(mNoHarmScope);
					}
				}
				else {
					mTvIntro2.setVisibility(View.VISIBLE);
					mTvIntro2.setText(mNoHarmIntro);
					mTvIntro2.append(mNoHarmScope);
				}
				mCurrentShow = 4;
			}
		});
		
		mBtn5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeBg(4);
				// The bottom panel serves mBtn5 with the left background and mBtn6 with the right
				// one.
				mTvIntro3.setBackgroundResource(R.drawable.bg_intro_left);
				mTvIntro1.setVisibility(View.GONE);
				mTvIntro2.setVisibility(View.GONE);
				if(mTvIntro3.isShown()) {
					if(mCurrentShow == 5) {
						mTvIntro3.setVisibility(View.GONE);
						mLlLogoBgs[4].setBackgroundResource(R.drawable.bg_logo_background_default);
					}
					else {
						mTvIntro3.setText(mOrganicIntro);
						mTvIntro3.append(mOrganicScope);
					}
				}
				else {
					mTvIntro3.setVisibility(View.VISIBLE);
					mTvIntro3.setText(mOrganicIntro);
					mTvIntro3.append(mOrganicScope);
				}
				mCurrentShow = 5;
			}
		});
		
		mBtn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeBg(5);
				mTvIntro3.setBackgroundResource(R.drawable.bg_intro_right);
				mTvIntro1.setVisibility(View.GONE);
				mTvIntro2.setVisibility(View.GONE);
				if(mTvIntro3.isShown()) {
					if(mCurrentShow == 6) {
						mTvIntro3.setVisibility(View.GONE);
						mLlLogoBgs[5].setBackgroundResource(R.drawable.bg_logo_background_default);
					}
					else {
						mTvIntro3.setText(mHealthCareIntro);
						mTvIntro3.append(mHealthCareScope);
					}
				}
				else {
					mTvIntro3.setVisibility(View.VISIBLE);
					mTvIntro3.setText(mHealthCareIntro);
					mTvIntro3.append(mHealthCareScope);
				}
				mCurrentShow = 6;
			}
		});
	}
	
	/**
	 * Highlights the logo at pos and resets all five others. pos is 0 to 5. Any other value leaves
	 * every logo at the default.
	 */
	private void changeBg(int pos) {
		for(int i = 0; i < 6; i++) {
			if(i == pos) {
				mLlLogoBgs[i].setBackgroundResource(R.drawable.bg_logo_background_pressed);
			}
			else {
				mLlLogoBgs[i].setBackgroundResource(R.drawable.bg_logo_background_default);
			}
		}
	}
	
	/**
	 * Gives each of the twelve texts the same style on its first four characters: 16 dip size,
	 * bold, and the RGB color 14, 66, 194. Each string resource must be at least four characters
	 * long, since setSpan rejects an end beyond the text length.
	 */
	private void initTextStyle() {
		mQSIntro = new SpannableString(getString(R.string.qs));
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span out of the
		// styling.
		mQSIntro.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mQSIntro.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mQSIntro.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The scope text gets its own styling, so its first four characters stand out again after
		// the intro.
		mQSScope = new SpannableString(getString(R.string.qs_scope));
		mQSScope.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mQSScope.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mQSScope.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mHACCPIntro = new SpannableString(getString(R.string.haccp));
		mHACCPIntro.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHACCPIntro.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHACCPIntro.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mHACCPScope = new SpannableString(getString(R.string.hacpp_scope));
		mHACCPScope.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHACCPScope.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHACCPScope.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mGreenFoodIntro = new SpannableString(getString(R.string.green_food));
		mGreenFoodIntro.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mGreenFoodIntro.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mGreenFoodIntro.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mGreenFoodScope = new SpannableString(getString(R.string.green_food_scope));
		mGreenFoodScope.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mGreenFoodScope.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mGreenFoodScope.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mNoHarmIntro = new SpannableString(getString(R.string.no_harm));
		mNoHarmIntro.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNoHarmIntro.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNoHarmIntro.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mNoHarmScope = new SpannableString(getString(R.string.no_harm_scope));
		mNoHarmScope.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNoHarmScope.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNoHarmScope.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mOrganicIntro = new SpannableString(getString(R.string.organic));
		mOrganicIntro.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mOrganicIntro.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mOrganicIntro.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mOrganicScope = new SpannableString(getString(R.string.organic_scope));
		mOrganicScope.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mOrganicScope.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mOrganicScope.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mHealthCareIntro = new SpannableString(getString(R.string.health_care));
		mHealthCareIntro.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHealthCareIntro.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHealthCareIntro.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mHealthCareScope = new SpannableString(getString(R.string.health_care_scope));
		mHealthCareScope.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHealthCareScope.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHealthCareScope.setSpan(new ForegroundColorSpan(Color.rgb(14, 66, 194)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
