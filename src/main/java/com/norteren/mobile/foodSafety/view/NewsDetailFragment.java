/*
 * Shows one hot-spot news item, picked by an id and a type passed as fragment arguments. It loads
 * the item in the background and fills the title, time, source, picture, body and a day-grouped
 * list of related items. It then offers sharing, a jump to the related list and a follow toggle.
 * onAttach stores the activity and onCreate reads the arguments. onCreateView inflates the views,
 * wires the buttons, builds both popups and starts RetrieveHotSpotDetailTask. When that task
 * succeeds it sets mHotSpotDetail, which the share handlers and FollowingNewslTask then read, and
 * FollowingNewslTask flips its isSub flag after each successful follow or unfollow.
 */
package com.norteren.mobile.foodSafety.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.activity.SNSShareActivity;
import com.norteren.mobile.foodSafety.data.HotSpot;
import com.norteren.mobile.foodSafety.data.HotSpotDetail;
import com.norteren.mobile.foodSafety.http.HotSpotClient;
import com.norteren.mobile.foodSafety.http.MyFollowingClient;
import com.norteren.mobile.foodSafety.utils.ImageDownloader;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsDetailFragment extends Fragment {

	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView. It serves as the
	 * Context for inflation, toasts, tasks and broadcasts.
	 */
	private Activity mActivity = null;

	/**
	 * Becomes true once a detail response with status 0 has been applied; nothing in this class
	 * sets it back to false.
	 */
	public boolean mSuccess = false;

	/**
	 * Read from the "tid" and "type" arguments and sent with the detail request; both stay 0 when
	 * there are no arguments.
	 */
	private long mId;
	private int mType;

	/**
	 * Null until RetrieveHotSpotDetailTask succeeds. The share handlers, goToSharePage, the
	 * related-list builders and FollowingNewslTask all dereference it.
	 */
	private HotSpotDetail mHotSpotDetail;

	private ScrollView mScrollView;
	private TextView mTvTitle;
	private TextView mTvTime;
	private TextView mTvSource;
	private TextView mTvContent;
	private FrameImageView mIvPic;
	private PopupWindow mPopupWindowShare;
	private PopupWindow mPopupWindowFollow;

	private LinearLayout mLinearLayout;
	private LinearLayout mLlRelatedList;
	private LinearLayout mLlOperations;

	private Button mBtnShare;
	private Button mBtnRelated;
	private Button mBtnFollow;

	private TextView mTvFollowResult;

	private ImageView mIvSinaShare;
	private ImageView mIvQQShare;
	private ImageView mIvMailShare;
	private ImageView mIvSMSShare;
	private ImageView mIvRenrenShare;
	private ImageView mIvShareCancel;

	private View mView;

	/**
	 * Kept so that a request still RUNNING is not started a second time.
	 */
	private RetrieveHotSpotDetailTask mRetrieveHotSpotDetailTask;
	private FollowingNewslTask mFollowingNewslTask;

	/**
	 * Packs the id under "tid" and the type under "type", the keys onCreate reads back.
	 */
	public static NewsDetailFragment newInstance(long id, int type) {
		NewsDetailFragment fragment = new NewsDetailFragment();
		Bundle args = new Bundle();
		args.putLong("tid", id);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mId = args.getLong("tid");
			mType = args.getInt("type");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates through the stored activity with no parent, so the container passed in is not
		// used for layout params.
		mView = LayoutInflater.from(mActivity).inflate(
				R.layout.hot_spot_detail_fragment_layout, null, false);
		mScrollView = (ScrollView) mView.findViewById(R.id.scroll);
		mTvTitle = (TextView) mView.findViewById(R.id.hot_spot_detail_title);
		mTvTime = (TextView) mView.findViewById(R.id.hot_spot_detail_time);
		mTvSource = (TextView) mView.findViewById(R.id.hot_spot_detail_source);
		mIvPic = (FrameImageView) mView.findViewById(R.id.detail_pic);
		mTvContent = (TextView) mView
				.findViewById(R.id.hot_spot_detail_content);
		mLinearLayout = (LinearLayout) mView
				.findViewById(R.id.related_list_layout);
		mLlRelatedList = (LinearLayout) mView.findViewById(R.id.related_list);
		mLlOperations = (LinearLayout) mView.findViewById(R.id.operations);

		mBtnShare = (Button) mView.findViewById(R.id.share);
		mBtnRelated = (Button) mView.findViewById(R.id.relate);
		mBtnFollow = (Button) mView.findViewById(R.id.follow);

		mBtnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the share popup just below the button, shifted 3 pixels down.
				mPopupWindowShare.showAsDropDown(mBtnShare, 0, 3);
			}
		});

		mBtnRelated.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Screen y of the related-list hint minus the bar height is how far to scroll. For
				// example, a hint at y=900 with a bar of 50 gives scrollBy(0, 850), which brings
				// the hint to screen y 50 if the scroll range allows.
				int[] location = new int[2];
				mView.findViewById(R.id.related_list_hint).getLocationOnScreen(
						location);
				mScrollView.scrollBy(0, location[1]
						- getNotificationBarHeight());
			}
		});

		mBtnFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				doFollowingNewsTask();
			}
		});

		initPopUpWindowShare();
		initPopUpWindowFollow();

		doRetrieveInfoTask();

		return mView;
	}

	/**
	 * The decor view height minus the visible display frame height. For example, 1280 - 1230 = 50;
	 * any other part of the window outside the visible frame is counted as well.
	 */
	private int getNotificationBarHeight() {
		Rect rect = new Rect();
		View view = mActivity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		return view.getHeight() - rect.height();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("tid", mId);
	}

	/**
	 * The window is first built around mView, then given the inflated share layout as its content,
	 * at full width and wrapped height. The background drawable together with focusable and
	 * outside-touchable lets a tap outside or the back key dismiss it.
	 */
	private void initPopUpWindowShare() {

		mPopupWindowShare = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.popup_window_layout, null);
		mPopupWindowShare.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.translucent_full_background));
		mPopupWindowShare.setContentView(contentView);
		mPopupWindowShare.setFocusable(true);
		mPopupWindowShare.setTouchable(true);
		mPopupWindowShare.setOutsideTouchable(true);

		mIvSinaShare = (ImageView) contentView.findViewById(R.id.sina_share);
		mIvQQShare = (ImageView) contentView.findViewById(R.id.qq_share);
		mIvMailShare = (ImageView) contentView.findViewById(R.id.mail_share);
		mIvSMSShare = (ImageView) contentView.findViewById(R.id.sms_share);
		mIvRenrenShare = (ImageView) contentView.findViewById(R.id.renren_share);
		mIvShareCancel = (ImageView) contentView.findViewById(R.id.share_cancel);

		mIvSinaShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindowShare.dismiss();

				// Logs an analytics event before sharing, under the name given.
				MobclickAgent.onEvent(mActivity, "SinaShare");

				// When the account is not yet authorized, OAuth runs first and the share page
				// opens only from onComplete. An OAuth error shows a toast and nothing is shared.
				if (!UMSnsService.isAuthorized(mActivity,
						UMSnsService.SHARE_TO.SINA)) {
					UMSnsService.oauthSina(mActivity,
							new UMSnsService.OauthCallbackListener() {

								@Override
								public void onError(UMSNSException arg0,
										SHARE_TO arg1) {
									Toast.makeText(mActivity,
											R.string.not_authorized,
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(Bundle arg0,
										SHARE_TO arg1) {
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
				MobclickAgent.onEvent(mActivity, "QQShare");

				mPopupWindowShare.dismiss();

				// Same authorize-then-share flow as above, for the TENC target.
				if (!UMSnsService.isAuthorized(mActivity,
						UMSnsService.SHARE_TO.TENC)) {
					UMSnsService.oauthTenc(mActivity,
							new UMSnsService.OauthCallbackListener() {

								@Override
								public void onError(UMSNSException arg0,
										SHARE_TO arg1) {
									Toast.makeText(mActivity,
											R.string.not_authorized,
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(Bundle arg0,
										SHARE_TO arg1) {
									goToSharePage(SNSShareActivity.SHARE_TO_QQ);
								}
							});
				} else {
					goToSharePage(SNSShareActivity.SHARE_TO_QQ);
				}
			}
		});

		mIvMailShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindowShare.dismiss();

				// The text is the share hint, the title in brackets, the URL label and the source
				// URL. It goes out as EXTRA_TEXT through a chooser whose title is the fixed string
				// given.
				Intent data = new Intent(Intent.ACTION_SEND);
				data.setType("plain/text");
				data.putExtra(
						Intent.EXTRA_TEXT,
						getString(R.string.sns_share_hint)
								+ "[" + mHotSpotDetail.title + "]，"
								+ getString(R.string.url)
								+ mHotSpotDetail.sourceUrl);

				startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
			}
		});

		mIvSMSShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindowShare.dismiss();

				// An "smsto:" URI with no number opens an SMS composer with an empty recipient,
				// and the body is supplied in the "sms_body" extra.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra(
						"sms_body",
						getString(R.string.sns_share_hint)
								+ "[" + mHotSpotDetail.title + "]，"
								+ getString(R.string.url)
								+ mHotSpotDetail.sourceUrl);
				startActivity(it);
			}
		});

		mIvRenrenShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindowShare.dismiss();

				MobclickAgent.onEvent(mActivity, "SinaShare");

				// Same authorize-then-share flow as above, for the RENR target.
				if (!UMSnsService.isAuthorized(mActivity,
						UMSnsService.SHARE_TO.RENR)) {
					UMSnsService.oauthRenr(mActivity,
							new UMSnsService.OauthCallbackListener() {

								@Override
								public void onError(UMSNSException arg0,
										SHARE_TO arg1) {
									Toast.makeText(mActivity,
											R.string.not_authorized,
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(Bundle arg0,
										SHARE_TO arg1) {
									goToSharePage(SNSShareActivity.SHARE_TO_RENREN);
								}
							});
				} else {
					goToSharePage(SNSShareActivity.SHARE_TO_RENREN);
				}
			}
		});

		mIvShareCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindowShare.dismiss();
			}
		});
	}

	/**
	 * Builds the same share text as the mail and SMS handlers and passes the target constant under
	 * "share_to" for SNSShareActivity.
	 */
	private void goToSharePage(int shareTo) {
		Intent intent = new Intent(mActivity, SNSShareActivity.class);
		intent.putExtra(
				"sns_content",
				getString(R.string.sns_share_hint) + "["
						+ mHotSpotDetail.title + "]，"
						+ getString(R.string.url) + mHotSpotDetail.sourceUrl);
		intent.putExtra("share_to", shareTo);
		startActivity(intent);
	}

	/**
	 * Sized to its content. mTvFollowResult gets its text from FollowingNewslTask just before the
	 * popup is shown.
	 */
	private void initPopUpWindowFollow() {

		mPopupWindowFollow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.popup_window_follow_layout, null);
		mPopupWindowFollow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.translucent_full_background));
		mPopupWindowFollow.setContentView(contentView);
		mPopupWindowFollow.setFocusable(true);
		mPopupWindowFollow.setTouchable(true);
		mPopupWindowFollow.setOutsideTouchable(true);

		mTvFollowResult = (TextView) contentView
				.findViewById(R.id.follow_result);

	}

	/**
	 * A new task object is made each time, since an AsyncTask can execute only once. A finished or
	 * cancelled task is replaced, but a running one is left alone.
	 */
	private void doRetrieveInfoTask() {
		if (mRetrieveHotSpotDetailTask == null
				|| mRetrieveHotSpotDetailTask.getStatus() != Status.RUNNING) {
			mRetrieveHotSpotDetailTask = new RetrieveHotSpotDetailTask(
					mActivity);
			mRetrieveHotSpotDetailTask.execute();
		}
	}

	/**
	 * Same guard as doRetrieveInfoTask, so repeated taps on follow while a request runs start
	 * nothing new.
	 */
	private void doFollowingNewsTask() {
		if (mFollowingNewslTask == null
				|| mFollowingNewslTask.getStatus() != Status.RUNNING) {
			mFollowingNewslTask = new FollowingNewslTask(mActivity);
			mFollowingNewslTask.execute();
		}
	}

	class RetrieveHotSpotDetailTask extends AsyncTask<Void, Void, Void> {

		private JSONObject json;
		private Context mContext;

		public RetrieveHotSpotDetailTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// With no network, cancelling here stops doInBackground from running, so no request
			// is made.
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread and sends the id, the type and the device IMEI. The result is
			// kept in the field for onPostExecute.
			json = HotSpotClient.getHotSpotDetail(mId, mType, Utils
					.getMobileIMEI(mContext));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Status 0 counts as success. A null response or any other status leaves the detail
			// views as inflated and mSuccess false.
			if (json != null && json.optInt("status") == 0) {
				mSuccess = true;

				mHotSpotDetail = new HotSpotDetail(json);

				// The picture view is made visible only for a non-null, non-empty URL, and the URL
				// first goes through Utils.getLegalImgUrl.
				if (mHotSpotDetail.imgUrl != null
						&& !mHotSpotDetail.imgUrl.equals("")) {
					mIvPic.setVisibility(View.VISIBLE);
					ImageDownloader.getInstance(mContext).download(
							Utils.getLegalImgUrl(
									mHotSpotDetail.imgUrl),
							mIvPic);
				}

				mTvTitle.setText(mHotSpotDetail.title);

				// time and source must be non-null here, since equals is called on them. An empty
				// value leaves its view untouched, and the source gets the "from" string as a
				// prefix.
				if (!mHotSpotDetail.time.equals("")) {
					mTvTime.setText(mHotSpotDetail.time);
				}

				if (!mHotSpotDetail.source.equals("")) {
					mTvSource
							.setText(mActivity.getString(R.string.from)
									+ mHotSpotDetail.source);
				}

				mTvContent.setText(mHotSpotDetail.content);

				// The related section appears only when there is at least one related item, which
				// addRelatedAffairs needs because it reads entry j=0 at once.
				if (mHotSpotDetail.relatedHotSpot.size() > 0) {
					mLinearLayout.setVisibility(View.VISIBLE);
					addRelatedAffairs();
				}

				// The follow button's look depends on isSub, so it is set only once the detail
				// exists.
				initFollowButton();

				mLlOperations.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Splits the related list into runs of consecutive entries with equal time and adds one block
	 * per run. For example, times [A,A,B,C,C]: at i=2 block 0..1 is added and j=2; at i=3 block
	 * 2..2 is added and j=3. The loop ends with i=5 and the last call adds 3..4. Equal times that
	 * are not next to each other form separate blocks.
	 */
	private void addRelatedAffairs() {
		ArrayList<HotSpot> relatedHotSpot = mHotSpotDetail.relatedHotSpot;
		int j = 0, i;

		for (i = 0; i < relatedHotSpot.size(); i++) {

			if (!relatedHotSpot.get(i).time
					.equals(relatedHotSpot.get(j).time)) {
				mLlRelatedList.addView(addAffairs(j, i - 1));
				j = i;
			}
		}

		mLlRelatedList.addView(addAffairs(j, i - 1));
	}

	/**
	 * Inflates one day block headed by the time of entry start and adds one row for each entry
	 * from start to end inclusive. Tapping a row opens the related item with its docId, title,
	 * source, time and sourceUrl.
	 */
	private View addAffairs(int start, int end) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.related_affairs_layout, null);
		final LinearLayout mLinearLayuout = (LinearLayout) view
				.findViewById(R.id.one_day_affairs);

		TextView time = (TextView) view.findViewById(R.id.time);
		time.setText(mHotSpotDetail.relatedHotSpot.get(start).time);

		for (int i = start; i <= end; i++) {

			View affair = LayoutInflater.from(mActivity).inflate(
					R.layout.related_affair_layout, null);
			TextView title = (TextView) affair
					.findViewById(R.id.related_affair_title);
			TextView source = (TextView) affair
					.findViewById(R.id.related_affair_source);

			final HotSpot relateAffair = mHotSpotDetail.relatedHotSpot.get(i);

			title.setText(relateAffair.title);
			source.setText(relateAffair.source);

			affair.findViewById(R.id.affair).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Utils.startRelatedAffairActivity(mActivity,
									relateAffair.docId, relateAffair.title,
									relateAffair.source, relateAffair.time,
									relateAffair.sourceUrl);
						}
					});

			mLinearLayuout.addView(affair);

		}

		// The dot toggle is wired only for blocks with two or more entries.
		if (end - start > 0) {
			view.findViewById(R.id.time_line_dot).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Whether child 2 is shown decides the direction, and every child from
							// index 2 on is hidden or shown together. Children 0 and 1 are never
							// changed.
							if (mLinearLayuout.getChildAt(2).isShown()) {
								for (int i = 2; i < mLinearLayuout
										.getChildCount(); i++) {
									mLinearLayuout.getChildAt(i).setVisibility(
											View.GONE);
								}
							} else {
								for (int i = 2; i < mLinearLayuout
										.getChildCount(); i++) {
									mLinearLayuout.getChildAt(i).setVisibility(
											View.VISIBLE);
								}
							}
						}
					});
		}
		return view;
	}

	/**
	 * A subscribed item gets the unfollow background, and any other item gets the follow one.
	 */
	private void initFollowButton() {
		if (mHotSpotDetail.isSub) {
			mBtnFollow.setBackgroundResource(R.drawable.bg_unfollow);
		} else {
			mBtnFollow.setBackgroundResource(R.drawable.bg_follow);
		}
	}


	/**
	 * Follows or unfollows the loaded item depending on isSub, then reports the outcome in the
	 * follow popup.
	 */
	class FollowingNewslTask extends AsyncTask<Void, Void, Void> {

		private JSONObject json = null;
		private Context mContext;

		public FollowingNewslTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
				cancel(true);
				Toast.makeText(mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Reads mHotSpotDetail, so it needs the detail task to have succeeded first. isSub
			// picks between the follow request and the delete request.
			if (!mHotSpotDetail.isSub) {
				json = MyFollowingClient.followingNews(mHotSpotDetail.id,
						Utils.getMobileIMEI(mContext));
			} else {
				json = MyFollowingClient.deleteMyFollowingNews(mHotSpotDetail.id,
						Utils.getMobileIMEI(mContext));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (json != null && json.optInt("status") == 0) {

				// The message is chosen from isSub as it was before the request. That is why the
				// flip below has to come after it.
				if (mHotSpotDetail.isSub) {
					mTvFollowResult.setText(R.string.del_sub_success);
					mPopupWindowFollow.showAsDropDown(mBtnFollow, 0, 3);
				} else {
					mTvFollowResult.setText(R.string.sub_sucess);
					mPopupWindowFollow.showAsDropDown(mBtnFollow, 0, 3);
				}

				mHotSpotDetail.isSub = !mHotSpotDetail.isSub;

				initFollowButton();

				// A "new_following" broadcast goes out after every successful follow or unfollow,
				// for receivers outside this fragment.
				Intent intent = new Intent();
				intent.setAction("new_following");
				mActivity.sendBroadcast(intent);
			}
		}
	}
}
