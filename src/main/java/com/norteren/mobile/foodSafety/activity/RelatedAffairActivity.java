/*
 * Shows the detail of one article whose docId, title, time, source and source_url come from the
 * launching intent. onCreate reads the extras and then starts a RetrieveRelateAffairDeatailTask.
 * The task fetches the body from ScanClient.getNewsDetail when the intent has a from_news extra,
 * and from HotSpotClient.getRelatedAffairDetail otherwise. On a status-0 reply the title, time,
 * source and content are filled in. When the content is empty, the content view is replaced by an
 * underlined link that opens source_url.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.http.HotSpotClient;
import com.norteren.mobile.foodSafety.http.ScanClient;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RelatedAffairActivity extends Activity {

	private View mView;
	private Button mBtnBack;
	private TextView mTvTitle;
	private TextView mTvTime;
	private TextView mTvSource;
	private TextView mTvContent;
	private TextView mTvOriginal;
	private String mId;
	private RetrieveRelateAffairDeatailTask mRetrieveRelateAffairDeatailTask;
	private Intent intent;
	private String mUrl;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(this).inflate(
				R.layout.related_affair_activity_layout, null, false);
		setContentView(mView);
		init();
		// init has to run first, since the task reads intent and mId.
		doRetrieveInfoTask();
	}

	public void onResume() {
		super.onResume();
		// Analytics session calls, paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		intent = getIntent();
		mId = intent.getStringExtra("docId");
		mUrl = intent.getStringExtra("source_url");
		mBtnBack = (Button) findViewById(R.id.back);
		mTvTitle = (TextView) findViewById(R.id.hot_spot_detail_title);
		mTvTime = (TextView) findViewById(R.id.hot_spot_detail_time);
		mTvSource = (TextView) findViewById(R.id.hot_spot_detail_source);
		mTvContent = (TextView) findViewById(R.id.hot_spot_detail_content);

		mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		mTvOriginal = (TextView) findViewById(R.id.original_article);
	}

	private void doRetrieveInfoTask() {
		// A new fetch starts only when no task is running; onCreate is the only caller.
		if (mRetrieveRelateAffairDeatailTask == null
				|| mRetrieveRelateAffairDeatailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveRelateAffairDeatailTask = new RetrieveRelateAffairDeatailTask(
					this);
			mRetrieveRelateAffairDeatailTask.execute();
		}
	}

	class RetrieveRelateAffairDeatailTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private JSONObject json;

		public RetrieveRelateAffairDeatailTask(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
			// With no network the task is cancelled before any work, so onPostExecute does not run
			// and every view keeps its layout text.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(
						mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		protected Void doInBackground(Void... arg0) {
			// The two clients return differently shaped replies, which onPostExecute reads by the
			// same from_news test.
			if (intent.hasExtra("from_news")) {
				json = ScanClient.getNewsDetail(mId);
			} else {
				json = HotSpotClient.getRelatedAffairDetail(mId);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (json != null && json.optInt("status") == 0) {
				mTvTitle.setText(intent.getStringExtra("title"));
				// Time and source are set only when the extra is not empty, so an empty extra
				// leaves the layout text.
				if (!intent.getStringExtra("time").equals("")) {
					mTvTime.setText(intent.getStringExtra("time"));
				}
				if (!intent.getStringExtra("source").equals("")) {
					mTvSource.setText(getString(R.string.from)
							+ intent.getStringExtra("source"));
				}
				String content;
				if (intent.hasExtra("from_news")) {
					// A from_news reply nests the text under data.content; the other reply has
					// content at the top level.
					content = json.optJSONObject("data").optString(
							"content");
				} else {
					content = json.optString("content");
				}

				if (!content.equals("")) {
					mTvContent.setText(content);
				} else {
					// With no body text, the underlined original-article link is shown and the
					// content view is removed.
					mTvOriginal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					mTvOriginal.setVisibility(View.VISIBLE);
					mTvContent.setVisibility(View.GONE);
					mTvOriginal.setOnClickListener(new OnClickListener() {

						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// The link opens the source_url extra read in init.
							Uri content_url = Uri.parse(mUrl);
							intent.setData(content_url);
							startActivity(intent);
						}
					});
				}
			}
		}
	}

}
