/*
 * Lets the user edit a prefilled text, taken from the sns_content extra, and post it through
 * UMSnsService to the target named by the share_to extra. The share button reads the current text
 * into mShareContent and then dispatches on share_to to one of three methods. These methods differ
 * only in their SHARE_TO target. On a result of UPDATED each shows a success toast and closes the
 * screen; otherwise it shows a failure toast.
 */
package com.norteren.mobile.foodSafety.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.RETURN_STATUS;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

public class SNSShareActivity extends BaseActivity {

	private EditText mEtContent;
	private Button mBtnBack;
	private Button mBtnShare;
	private Intent intent;
	private String mShareContent;
	/**
	 * Values expected in the share_to extra; the share button's switch has cases only for
	 * SHARE_TO_SINA, SHARE_TO_RENREN and SHARE_TO_QQ.
	 */
	public static final int SHARE_TO_SINA = 0;
	public static final int SHARE_TO_RENREN = 1;
	public static final int SHARE_TO_QQ = 2;
	public static final int SHARE_TO_QZONE = 3;
	public static final int SHARE_TO_WEIXIN = 4;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_share_activity_layout);
		init();
	}


	
	private void init() {
		intent = getIntent();
		mShareContent= intent.getStringExtra("sns_content");
		mEtContent = (EditText) findViewById(R.id.sns_input);
		mBtnBack = (Button) findViewById(R.id.back);
		mBtnShare = (Button) findViewById(R.id.share);
		// The edit box starts with the text passed by the caller.
		mEtContent.setText(mShareContent);

		mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mBtnShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The text is read at tap time, so the user's edits replace the extra's text
				// before posting.
				mShareContent = mEtContent.getText().toString();
				// A missing extra gives -1, which, like any value without a case, falls to default
				// and does nothing.
				switch (intent.getIntExtra("share_to", -1)) {
				case SHARE_TO_SINA:
					shareToSina();
					break;

				case SHARE_TO_RENREN:
					shareToRenren();
					break;

				case SHARE_TO_QQ:
					shareToQQ();
					break;

				default:
					break;
				}

			}
		});

	}

	private void shareToSina() {
		try {
			// The text in mEtContent is what gets posted. The screen closes only when the status
			// is UPDATED; any other status or an exception keeps it open and shows a failure toast.
			if (UMSnsService.update(this, SHARE_TO.SINA, mShareContent, null) == RETURN_STATUS.UPDATED) {
				Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (UMSNSException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same flow as shareToSina, with the target SHARE_TO.RENR.
	 */
	private void shareToRenren() {
		try {
			if (UMSnsService.update(this, SHARE_TO.RENR, mShareContent, null) == RETURN_STATUS.UPDATED) {
				Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (UMSNSException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow, with the target SHARE_TO.TENC; it is reached through SHARE_TO_QQ.
	 */
	private void shareToQQ() {
		try {
			if (UMSnsService.update(this, SHARE_TO.TENC, mShareContent, null) == RETURN_STATUS.UPDATED) {
				Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (UMSNSException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}
	}
		
}
