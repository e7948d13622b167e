/*
 * Builds the settings screen: it shows the app version and cache size, clears the cache folder on
 * a background thread, stores an offline flag in shared preferences, and asks an update service
 * whose result reveals an update button or a no-update label. Three toggle buttons open one of
 * three panels at a time, for binding social accounts, following three fixed Weibo accounts and
 * sharing the app text. The bind and share panels read authorization state from UMSnsService,
 * while the follow panel chains two Weibo requests (own uid, then following list) and posts view
 * changes through mHandler. onCreate runs init before checkUpdate because the update listener
 * writes to views that init looks up.
 */
package com.norteren.mobile.foodSafety.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.utils.FileUtils;
import com.norteren.mobile.foodSafety.utils.JKSinaWeiboUtils;
import com.norteren.mobile.foodSafety.view.SlipButton;
import com.norteren.mobile.foodSafety.view.SlipButton.OnChangedListener;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.OauthCallbackListener;
import com.umeng.api.sns.UMSnsService.SHARE_TO;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	/**
	 * One preferences file shared with mEditor; the is_offline flag is read at start and written
	 * by the slip button.
	 */
	private SharedPreferences mSp;
	private Editor mEditor;

	private ImageView mIvFinish;
	private TextView mTvVersion;
	private TextView mTvClearCache;
	private Button mBtnVersionUpdate;
	private TextView mTvNoUpdate;

	private SlipButton mSbManualUpdate;

	/**
	 * what code of the one message the cache-clearing thread sends and mHandler checks before
	 * resetting the cache label.
	 */
	private final int CLEAR_CACHE_SUCCESS = 0;
	/**
	 * Created in init on the UI thread; background work such as cache clearing and Weibo callbacks
	 * routes its view changes through it.
	 */
	private Handler mHandler;

	/**
	 * Assigned only when the update check reports status 0; the version update button passes it to
	 * the update dialog.
	 */
	private UpdateResponse mUpdateInfo;
	
	private Button mBtnBind;
	private Button mBtnFollow;
	private Button mBtnShare;
	
	private LinearLayout mLlBind;
	private LinearLayout mLlFollow;
	private LinearLayout mLlShare;
	
	private TextView mTvCancelSinaBind;
	private TextView mTvCancelQQBind;
	private TextView mTvCancelRenrenBind;
	
	private Button mBtnSinaBind;
	private Button mBtnQQBind;
	private Button mBtnRenrenBind;
	
	private TextView mTvSearchFollowed;
	private TextView mTvFoodFollowed;
	private TextView mTvMedFollowed;
	
	private Button mBtnSearchFollow;
	private Button mBtnFoodFollow;
	private Button mBtnMedFollow;
	
	private ImageView mIvSinaShare;
	private ImageView mIvQQShare;
	private ImageView mIvRenrenShare;
	private ImageView mIvMailShare;
	private ImageView mIvSMSShare;
	
	/**
	 * Becomes true only once a following list arrives, so opening the follow panel retries the
	 * lookup until one request chain completes.
	 */
	private boolean isFollowshipChecked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);
		init();
		checkUpdate();
	}

	private void init() {
		// The editor is kept in a field so the slip button listener can reuse it on every change.
		mSp = getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
		mEditor = mSp.edit();

		mTvClearCache = (TextView) findViewById(R.id.clear_cache);
		mBtnVersionUpdate = (Button) findViewById(R.id.version_update);

		mIvFinish = (ImageView) findViewById(R.id.finish);
		mTvVersion = (TextView) findViewById(R.id.version);
		mTvVersion.setText(getString(R.string.version_info) + " "
				+ getVersionName());
		mTvNoUpdate = (TextView) findViewById(R.id.no_update);

		// Without a valid SD card the cache path is never read and the label shows the hint text,
		// the same as for an empty cache.
		if (FileUtils.isSdcardValid(this)) {
			long size = getFolerSize(new File(FileUtils.CACHE_PATH));
			if (size == 0) {
				mTvClearCache.setText(R.string.clear_cache_hint);
			} else {
				// Example: 1,572,864 bytes / 1,048,576 = 1.5, which ###.## formats as 1.5M; at
				// most two decimals are kept.
				DecimalFormat df = new DecimalFormat("###.##");
				mTvClearCache.setText(df.format(size / 1048576.0) + "M");// 1048576=1024*1024(Byte)
			}
		} else {
			mTvClearCache.setText(R.string.clear_cache_hint);
		}

		mTvClearCache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// File deletion runs off the UI thread; clearCache reports back through mHandler
				// instead of touching views from that thread.
				new Thread(new Runnable() {
					public void run() {
						clearCache();
					}
				}).start();
			}
		});

		mBtnVersionUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the response stored by checkUpdate's listener, which makes this button
				// visible only after assigning mUpdateInfo.
				UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
						mUpdateInfo);
			}
		});

		mIvFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Bound to the thread running init, so handleMessage and every posted Runnable change
		// views on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == CLEAR_CACHE_SUCCESS) {
					mTvClearCache.setText(R.string.clear_cache_hint);
					Toast.makeText(SettingActivity.this,
							R.string.clear_cache_finish, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		mSbManualUpdate = (SlipButton) findViewById(R.id.manual_update);
		// Starts the switch from the saved flag, defaulting to off when the key is absent.
		mSbManualUpdate
				.updateButtonState(mSp.getBoolean("is_offline", false));
		mSbManualUpdate.SetOnChangedListener(new OnChangedListener() {

			@Override
			public void OnChanged(boolean checkState) {
				if (checkState) {
					mEditor.putBoolean("is_offline", true);
				} else {
					mEditor.putBoolean("is_offline", false);
				}
				// commit writes synchronously, so the flag is stored before the listener returns.
				mEditor.commit();
			}
		});
		
		// All views used by the panel listeners are looked up here, before any click can reach
		// them.
		initMoreSetting();
	}
	
	/**
	 * The three toggle buttons act like tabs: opening one panel hides the other two and deselects
	 * their buttons, while clicking the open panel's button closes it and leaves none selected.
	 */
	private void initMoreSetting() {
		mBtnBind = (Button) findViewById(R.id.bind);
		mBtnFollow = (Button) findViewById(R.id.follow_official);
		mBtnShare = (Button) findViewById(R.id.share_app);
		
		mLlBind = (LinearLayout) findViewById(R.id.bind_setting);
		mLlFollow = (LinearLayout) findViewById(R.id.follow_setting);
		mLlShare = (LinearLayout) findViewById(R.id.share_setting);
		
		mBtnBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown serves as the panel's open state, so a second click collapses it.
				if (mLlBind.isShown()) {
					mLlBind.setVisibility(View.GONE);
					mBtnBind.setSelected(false);
				} else {
					mBtnBind.setSelected(true);
					mBtnFollow.setSelected(false);
					mBtnShare.setSelected(false);
					mLlBind.setVisibility(View.VISIBLE);
					mLlFollow.setVisibility(View.GONE);
					mLlShare.setVisibility(View.GONE);
					// Each visibility is refreshed every time the panel opens: the view matching
					// the current state is made visible and the other is hidden.
					checkBind();
				}
			}
		});
		
		mBtnFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Following needs a Sina token, so without Sina authorization the panel never
				// opens and only a toast appears.
				if (UMSnsService.isAuthorized(SettingActivity.this,
						SHARE_TO.SINA)) {
					if (mLlFollow.isShown()) {
						mLlFollow.setVisibility(View.GONE);
						mBtnFollow.setSelected(false);
					} else {
						mBtnBind.setSelected(false);
						mBtnFollow.setSelected(true);
						mBtnShare.setSelected(false);
						// Skips the network lookup once a following list has been applied; until
						// then each opening starts a fresh uid and following request.
						if (!isFollowshipChecked) {
							checkFollowship();
						}
						mLlBind.setVisibility(View.GONE);
						mLlFollow.setVisibility(View.VISIBLE);
						mLlShare.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(SettingActivity.this, R.string.bind_fisrt,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mBtnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLlShare.isShown()) {
					mLlShare.setVisibility(View.GONE);
					mBtnShare.setSelected(false);
				} else {
					mBtnBind.setSelected(false);
					mBtnFollow.setSelected(false);
					mBtnShare.setSelected(true);
					mLlBind.setVisibility(View.GONE);
					mLlFollow.setVisibility(View.GONE);
					mLlShare.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// initFollowSetting may start a follow lookup at once if Sina is already authorized, so
		// its views must be found before that request returns.
		initBindSetting();
		initFollowSetting();
		initShareSetting();
	}
	
	/**
	 * Each platform has a bind button and a cancel label; these handlers and checkBind always show
	 * one of the pair and hide the other. Cancel swaps at once, while bind swaps only when OAuth
	 * completes.
	 */
	private void initBindSetting() {
		mTvCancelSinaBind = (TextView) findViewById(R.id.sina_cancel_bind);
		mTvCancelQQBind = (TextView) findViewById(R.id.qq_cancel_bind);
		mTvCancelRenrenBind = (TextView) findViewById(R.id.renren_cancel_bind);
		
		mBtnSinaBind = (Button) findViewById(R.id.sina_go_binding);
		mBtnQQBind = (Button) findViewById(R.id.qq_go_binding);
		mBtnRenrenBind = (Button) findViewById(R.id.renren_go_binding);
		
		mTvCancelSinaBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The swap follows right after writeOffAccount returns, with no callback, so the
				// views assume the logout took effect.
				UMSnsService.writeOffAccount(SettingActivity.this, SHARE_TO.SINA);
				mBtnSinaBind.setVisibility(View.VISIBLE);
				mTvCancelSinaBind.setVisibility(View.GONE);
			}
		});
		
		mTvCancelQQBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UMSnsService.writeOffAccount(SettingActivity.this, SHARE_TO.TENC);
				mBtnQQBind.setVisibility(View.VISIBLE);
				mTvCancelQQBind.setVisibility(View.GONE);
			}
		});
		
		mTvCancelRenrenBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UMSnsService.writeOffAccount(SettingActivity.this, SHARE_TO.RENR);
				mBtnRenrenBind.setVisibility(View.VISIBLE);
				mTvCancelRenrenBind.setVisibility(View.GONE);
			}
		});
		
		mBtnSinaBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On failure the toast is the only change, so the bind button stays visible for
				// another try.
				UMSnsService.oauthSina(SettingActivity.this, new OauthCallbackListener() {
					
					@Override
					public void onError(UMSNSException arg0, SHARE_TO arg1) {
						Toast.makeText(SettingActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onComplete(Bundle arg0, SHARE_TO arg1) {
						mBtnSinaBind.setVisibility(View.GONE);
						mTvCancelSinaBind.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		mBtnQQBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UMSnsService.oauthTenc(SettingActivity.this, new OauthCallbackListener() {
					
					@Override
					public void onError(UMSNSException arg0, SHARE_TO arg1) {
						Toast.makeText(SettingActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onComplete(Bundle arg0, SHARE_TO arg1) {
						mBtnQQBind.setVisibility(View.GONE);
						mTvCancelQQBind.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		mBtnRenrenBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UMSnsService.oauthRenr(SettingActivity.this, new OauthCallbackListener() {
					
					@Override
					public void onError(UMSNSException arg0, SHARE_TO arg1) {
						Toast.makeText(SettingActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onComplete(Bundle arg0, SHARE_TO arg1) {
						mBtnRenrenBind.setVisibility(View.GONE);
						mTvCancelRenrenBind.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}
	
	/**
	 * Re-reads authorization for Sina, Tencent and Renren and shows bind when unauthorized, cancel
	 * when authorized, correcting views if an account changed state elsewhere, for example through
	 * the share panel's OAuth.
	 */
	private void checkBind() {
		if (!UMSnsService.isAuthorized(this, SHARE_TO.SINA)) {
			mBtnSinaBind.setVisibility(View.VISIBLE);
			mTvCancelSinaBind.setVisibility(View.GONE);
		} else {
			mTvCancelSinaBind.setVisibility(View.VISIBLE);
			mBtnSinaBind.setVisibility(View.GONE);
		}
		
		if (!UMSnsService.isAuthorized(this, SHARE_TO.TENC)) {
			mBtnQQBind.setVisibility(View.VISIBLE);
			mTvCancelQQBind.setVisibility(View.GONE);
		} else {
			mTvCancelQQBind.setVisibility(View.VISIBLE);
			mBtnQQBind.setVisibility(View.GONE);
		}
		
		if (!UMSnsService.isAuthorized(this, SHARE_TO.RENR)) {
			mBtnRenrenBind.setVisibility(View.VISIBLE);
			mTvCancelRenrenBind.setVisibility(View.GONE);
		} else {
			mTvCancelRenrenBind.setVisibility(View.VISIBLE);
			mBtnRenrenBind.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each target account has a followed label and a follow button; the ids used in these
	 * listeners must match those checked in initFollowship, or a followed account would keep
	 * showing its button.
	 */
	private void initFollowSetting() {
		mTvSearchFollowed = (TextView) findViewById(R.id.jike_search_followed);
		mTvFoodFollowed = (TextView) findViewById(R.id.jike_food_followed);
		mTvMedFollowed = (TextView) findViewById(R.id.jike_med_followed);
		
		mBtnSearchFollow = (Button) findViewById(R.id.jike_search_follow);
		mBtnFoodFollow = (Button) findViewById(R.id.jike_food_follow);
		mBtnMedFollow = (Button) findViewById(R.id.jike_med_follow);
		
		// The first lookup runs only with Sina authorization, because checkFollowship builds its
		// token from the stored Sina access token.
		if (UMSnsService.isAuthorized(SettingActivity.this, SHARE_TO.SINA)) {
			checkFollowship();
		}
		
		mBtnSearchFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each click builds a fresh token from the key field of the stored Sina access
				// token, with the fixed second argument shown.
				JSONObject json = UMSnsService.getAccessToken(SettingActivity.this, 
						SHARE_TO.SINA);
				final Oauth2AccessToken token = new Oauth2AccessToken(json.optString("key"), "10000");
				// Only onComplete changes the screen; IO and Weibo errors are ignored, so a failed
				// follow leaves the button in place with no message.
				JKSinaWeiboUtils.followUser(token, 1793290377L, "示例账号甲", new RequestListener() {
					
					@Override
					public void onIOException(IOException arg0) {
						
					}
					
					@Override
					public void onError(WeiboException arg0) {
						
					}
					
					@Override
					public void onComplete(String arg0) {
						// Posted through mHandler so the label swap and toast run on the UI thread
						// rather than in the request callback.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mTvSearchFollowed.setVisibility(View.VISIBLE);
								mBtnSearchFollow.setVisibility(View.GONE);
								Toast.makeText(SettingActivity.this, R.string.follow_success, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		});
		
		// Same flow as the first follow button, for the second account id and its own label and
		// button.
		mBtnFoodFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JSONObject json = UMSnsService.getAccessToken(SettingActivity.this, 
						SHARE_TO.SINA);
				final Oauth2AccessToken token = new Oauth2AccessToken(json.optString("key"), "10000");
				JKSinaWeiboUtils.followUser(token, 1654074304L, "示例账号乙", new RequestListener() {
					
					@Override
					public void onIOException(IOException arg0) {
						
					}
					
					@Override
					public void onError(WeiboException arg0) {
						
					}
					
					@Override
					public void onComplete(String arg0) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mTvFoodFollowed.setVisibility(View.VISIBLE);
								mBtnFoodFollow.setVisibility(View.GONE);
								Toast.makeText(SettingActivity.this, R.string.follow_success, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		});
		
		// Same flow again, for the third account id and its own label and button.
		mBtnMedFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JSONObject json = UMSnsService.getAccessToken(SettingActivity.this, 
						SHARE_TO.SINA);
				final Oauth2AccessToken token = new Oauth2AccessToken(json.optString("key"), "10000");
				JKSinaWeiboUtils.followUser(token, 2843868791L, "示例账号丙", new RequestListener() {
					
					@Override
					public void onIOException(IOException arg0) {
						
					}
					
					@Override
					public void onError(WeiboException arg0) {
						
					}
					
					@Override
					public void onComplete(String arg0) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mTvMedFollowed.setVisibility(View.VISIBLE);
								mBtnMedFollow.setVisibility(View.GONE);
								Toast.makeText(SettingActivity.this, R.string.follow_success, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Two chained requests: getUid returns JSON holding a uid, which feeds getFollowingUids with
	 * the fixed arguments 200 and 0, and the second response goes to initFollowship. Errors at
	 * either stage are ignored and leave isFollowshipChecked false, so the next panel opening
	 * tries again.
	 */
	private void checkFollowship() {
		JSONObject json = UMSnsService.getAccessToken(SettingActivity.this, 
				SHARE_TO.SINA);
		final Oauth2AccessToken token = new Oauth2AccessToken(json.optString("key"), "10000");
		JKSinaWeiboUtils.getUid(token, new RequestListener() {
			
			@Override
			public void onIOException(IOException arg0) {
				
			}
			
			@Override
			public void onError(WeiboException arg0) {
				
			}
			
			@Override
			public void onComplete(String uidResponse) {
				try {
					// A missing uid makes optLong return 0, and that value is still sent on to the
					// second request.
					JSONObject json = new JSONObject(uidResponse);
					JKSinaWeiboUtils.getFollowingUids(token, json.optLong("uid"), 
							200, 0, new RequestListener() {
						
						@Override
						public void onComplete(String followingResponse) {
							// Set before parsing, so even a response that initFollowship cannot
							// parse marks the check as done.
							isFollowshipChecked = true;
							initFollowship(followingResponse);
						}
						
						@Override
						public void onError(WeiboException arg0) {
							
						}
						
						@Override
						public void onIOException(IOException arg0) {
							
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Collects the ids array as strings and, for each of the three fixed accounts, posts either
	 * its followed label or its follow button. Example: ids [1654074304] shows the second
	 * account's label and the first and third accounts' buttons.
	 */
	private void initFollowship(String response) {
		ArrayList<String> uids = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray list = json.optJSONArray("ids");
			// A missing ids key leaves uids empty, so all three accounts show their follow
			// buttons.
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					// optString turns numeric entries into their decimal text, which is what
					// String.valueOf produces for the long constants compared below.
					uids.add(list.optString(i));
				}
			}
			
			if (uids.indexOf(String.valueOf(1793290377L)) != -1) {
				// Posting keeps view changes on the UI thread, since this method runs inside a
				// request callback.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mBtnSearchFollow.setVisibility(View.GONE);
						mTvSearchFollowed.setVisibility(View.VISIBLE);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mBtnSearchFollow.setVisibility(View.VISIBLE);
						mTvSearchFollowed.setVisibility(View.GONE);
					}
				});
			}
			
			if (uids.indexOf(String.valueOf(1654074304L)) != -1) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mBtnFoodFollow.setVisibility(View.GONE);
						mTvFoodFollowed.setVisibility(View.VISIBLE);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mBtnFoodFollow.setVisibility(View.VISIBLE);
						mTvFoodFollowed.setVisibility(View.GONE);
					}
				});
			}
			
			if (uids.indexOf(String.valueOf(2843868791L)) != -1) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mBtnMedFollow.setVisibility(View.GONE);
						mTvMedFollowed.setVisibility(View.VISIBLE);
					}
				});
			} else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mBtnMedFollow.setVisibility(View.VISIBLE);
						mTvMedFollowed.setVisibility(View.GONE);
					}
				});
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * The Sina, Tencent and Renren icons authorize first when needed and then open the share
	 * screen; mail and SMS hand the same app text to other apps through intents.
	 */
	private void initShareSetting() {
		mIvSinaShare = (ImageView) findViewById(R.id.sina_share);
		mIvQQShare = (ImageView) findViewById(R.id.qq_share);
		mIvMailShare = (ImageView) findViewById(R.id.mail_share);
		mIvSMSShare = (ImageView) findViewById(R.id.sms_share);
		mIvRenrenShare = (ImageView) findViewById(R.id.renren_share);
		
		mIvSinaShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!UMSnsService.isAuthorized(SettingActivity.this, SHARE_TO.SINA)) {
					UMSnsService.oauthSina(SettingActivity.this, new OauthCallbackListener() {
						
						@Override
						public void onError(UMSNSException arg0, SHARE_TO arg1) {
							Toast.makeText(SettingActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onComplete(Bundle arg0, SHARE_TO arg1) {
							// Sharing starts only after authorization succeeds.
							goToSharePage(SNSShareActivity.SHARE_TO_SINA);
						}
					});
				} else {
					goToSharePage(SNSShareActivity.SHARE_TO_SINA);
				}
			}
		});
		
		mIvQQShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!UMSnsService.isAuthorized(SettingActivity.this, SHARE_TO.TENC)) {
					UMSnsService.oauthTenc(SettingActivity.this, new OauthCallbackListener() {
						
						@Override
						public void onError(UMSNSException arg0, SHARE_TO arg1) {
							Toast.makeText(SettingActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onComplete(Bundle arg0, SHARE_TO arg1) {
							goToSharePage(SNSShareActivity.SHARE_TO_QQ);
						}
					});
				} else {
					goToSharePage(SNSShareActivity.SHARE_TO_QQ);
				}
			}
		});
		
		mIvRenrenShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!UMSnsService.isAuthorized(SettingActivity.this, SHARE_TO.RENR)) {
					UMSnsService.oauthRenr(SettingActivity.this, new OauthCallbackListener() {
						
						@Override
						public void onError(UMSNSException arg0, SHARE_TO arg1) {
							Toast.makeText(SettingActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onComplete(Bundle arg0, SHARE_TO arg1) {
							goToSharePage(SNSShareActivity.SHARE_TO_RENREN);
						}
					});
				} else {
					goToSharePage(SNSShareActivity.SHARE_TO_RENREN);
				}
			}
		});
		
		mIvMailShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);    
		        // ACTION_SEND here carries only the message text, with no recipient or subject;
		        // the chooser lets the user pick the sending app.
		        email.setType("plain/text");   
		        email.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.weibo_content)); 
		        startActivity(Intent.createChooser(email, "请选择邮件发送软件")); 
			}
		});
		
		mIvSMSShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// smsto: with no number opens a compose screen with an empty recipient, and the
				// body travels in the sms_body extra.
				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", getString(R.string.weibo_content));
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads versionName for the fixed package name; if that package is not found it returns an
	 * empty string, so the version label then ends with a trailing space.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			PackageInfo mPackageInfo = getPackageManager().getPackageInfo(
					"com.norteren.mobile.foodSafety", PackageManager.GET_CONFIGURATIONS);
			versionName = mPackageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Sums file lengths recursively through subfolders. listFiles returns null for a missing path
	 * or a non-directory, which counts as 0, so a missing cache folder shows the hint text.
	 * Example: a 1,048,576-byte file plus a subfolder holding 524,288 bytes gives 1,572,864.
	 */
	private long getFolerSize(File f) {
		long size = 0;
		File[] files = f.listFiles();
		if (files == null) {
			return 0;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size = size + getFolerSize(files[i]);
			} else {
				size = size + files[i].length();
			}
		}
		return size;
	}

	/**
	 * Runs on the worker thread started by the cache label. With no valid SD card it does nothing,
	 * so no message is sent and the label stays unchanged with no toast.
	 */
	private void clearCache() {
		if (FileUtils.isSdcardValid(this)) {
			File folder = new File(FileUtils.CACHE_PATH);
			FileUtils.clearDir(folder);
			Intent intent = new Intent();
			// The broadcast goes out only after clearDir returns, so any receiver runs after the
			// files are gone.
			intent.setAction("clear_readed_token");
			sendBroadcast(intent);
			// handleMessage then resets the label to the hint text and shows the finish toast on
			// the UI thread.
			mHandler.sendMessage(mHandler.obtainMessage(CLEAR_CACHE_SUCCESS));
		}
	}

	public void checkUpdate() {
		// With auto popup off, the result reaches only the listener below, which decides what to
		// show.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Registered before update starts the check, so the returned status reaches this listener.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Any other status value matches no case and leaves the screen unchanged.
				switch (updateStatus) {
				case 0: // 有更新
					mUpdateInfo = updateInfo;
					mBtnVersionUpdate.setVisibility(View.VISIBLE);
					break;
				case 1: // 无更新
					mTvNoUpdate.setVisibility(View.VISIBLE);
					break;
				case 2: // none wifi
					Toast.makeText(SettingActivity.this, "没有连接wifi,仅在wifi网络下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(SettingActivity.this, "连接超时",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * Opens the share screen with the shared app text. shareTo picks the platform by one of
	 * SNSShareActivity's SHARE_TO codes.
	 */
	private void goToSharePage(int shareTo) {
		Intent intent = new Intent(this, SNSShareActivity.class);
		intent.putExtra("sns_content", getString(R.string.weibo_content));
		intent.putExtra("share_to", shareTo);
		startActivity(intent);
	}
}
