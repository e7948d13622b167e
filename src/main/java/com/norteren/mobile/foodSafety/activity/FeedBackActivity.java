/*
 * Sends user feedback to a server and closes the screen once the server accepts it. Pressing
 * commit trims the advice text and starts a background task, which joins the advice with the mail
 * field and posts it with the device IMEI. The task shows a toast and finishes the activity only
 * when the reply's status is 0.
 */
package com.norteren.mobile.foodSafety.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.http.FeedbackClient;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private Button mBtnBack;
	private Button mBtnCommit;
	private EditText mEtAdvice;
	private String mAdvice;
	private EditText mEtCommitMail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity_layout);
		init();
	}

	private void init() {
		mBtnBack = (Button) findViewById(R.id.back);
		mBtnCommit = (Button) findViewById(R.id.commit);
		mEtAdvice = (EditText) findViewById(R.id.advice_input);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		mBtnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAdvice = mEtAdvice.getText().toString().trim();
				// Blank or whitespace-only advice is ignored with no message, so nothing is sent.
				if (!mAdvice.equals("")) {
					doCommitTask();
				}
			}
		});
		
		mEtCommitMail = (EditText) findViewById(R.id.commit_mail);
	}
	
	private FeedBacklTask mFeedBacklTask;
	
	private void doCommitTask(){
		// Taps while a send is running are dropped rather than queued, so one press cannot send
		// the same advice twice at once.
		if(mFeedBacklTask == null || mFeedBacklTask.getStatus() != AsyncTask.Status.RUNNING){
			mFeedBacklTask = new FeedBacklTask(this);
			mFeedBacklTask.execute();
		}
	}
	
	class FeedBacklTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;
		private JSONObject json = null;

		public FeedBacklTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				// Cancelling here skips doInBackground and onPostExecute, so nothing is sent and
				// the screen stays open.
				this.cancel(true);
				Toast.makeText(mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The mail address follows the advice on a line of its own, so both reach the server as
			// one string; the mail field is read on the background thread.
			json = FeedbackClient.feedBack(Utils.getMobileIMEI(mContext),
					mAdvice + "\n" + mEtCommitMail.getText().toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null reply or a nonzero status leaves the screen open with no message, so the user
			// can press commit again.
			if (json != null) {
				int status = json.optInt("status");
				if (status == 0) {
					Toast.makeText(mContext,
							getResources().getString(
									R.string.feed_back_success_hint),
							Toast.LENGTH_SHORT).show();
					FeedBackActivity.this.finish();
				}
			}
		}
	}
}
