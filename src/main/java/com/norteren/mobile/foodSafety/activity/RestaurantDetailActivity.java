/*
 * Shows one restaurant's inspection details, two maps and a list of nearby restaurants. onCreate
 * reads the restaurant id from the launching intent and starts RetrieveRestaurantDetailTask. Only
 * when that task succeeds is mRestaurantDetail set, and then the detail text, map centering and
 * share and follow toolbar are built. Centering the maps starts RetrieveRestaurantsTask, which
 * fills mRestaurantList and then adds lettered markers to both maps and a lettered, clickable name
 * list. Each task checks for a network first, and FollowingReslTask flips the follow flag once the
 * server accepts the change.
 */
package com.norteren.mobile.foodSafety.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.data.Restaurant;
import com.norteren.mobile.foodSafety.data.RestaurantDetail;
import com.norteren.mobile.foodSafety.http.MyFollowingClient;
import com.norteren.mobile.foodSafety.http.RestaurantClient;
import com.norteren.mobile.foodSafety.utils.NetworkUtil;
import com.norteren.mobile.foodSafety.utils.Utils;
import com.norteren.mobile.foodSafety.view.BorderMapView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method that reads mRestaurantDetail runs only after the detail task has stored it, so that
 * field stays null until then.
 */
public class RestaurantDetailActivity extends MapActivity {
    /**
     * Values for state. SHOW_MORE means the record is collapsed and the next tap expands it;
     * SHOW_LESS means the reverse.
     */
    private final int SHOW_MORE = 0;
    private final int SHOW_LESS = 1;
    private MapView mMapView2;
    private MapController mMapController;
    private BorderMapView mMapView1;
    private PopupWindow mPopupWindowShare;
    private Button mBtnBack, mBtnShare, mBtnFollow;
    private TextView mTvAddress, mTvCompanyName, mTvScope, mTvResName, mTvValidity, mTvPermissionNo, mTvLevelDesc, mTvResult, mTvRecord;
    private ImageView mIvLevel, mIvShowMore, mIvCancel;
    private ImageView mIvSinaShare, mIvQQShare, mIvMailShare, mIvSMSShare, mIvRenrenShare, mIvShareCancel;
    private LinearLayout mLlResList;

    private RetrieveRestaurantDetailTask mRetrieveRestaurantDetailTask;
    private RetrieveRestaurantsTask mRetrieveRestaurantsTask;
    private FollowingReslTask mFollowingReslTask;

    private ArrayList<Restaurant> mRestaurantList;
    private RestaurantDetail mRestaurantDetail;
    private String id;

    private TextView mTv1, mTv2;
    private ImageView mIv1, mIv2;
    private Animation mAnim;

    /**
     * Starts collapsed, which matches the 3 lines set when the toggle collapses the record.
     */
    private int state = SHOW_MORE ;
    /**
     * Letters that label the nearby restaurants in both the map markers and the name list, by
     * position. The nine entries match the count of 9 requested in RetrieveRestaurantsTask.
     */
    private String[] index_list = {
        "A","B","C","D","E","F","G","H","I"
    };
    /**
     * Set by getLines as a side effect, and used as the expanded line count for mTvRecord. It
     * holds the count of lines, one more than the count of '\n' characters.
     */
    private int lineNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_detail_activity_layout);
        // init has to run first, because it finds every view and reads id, and the task's
        // onPostExecute writes into those views.
        init();
        doRetrieveRestaurantDetailTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        // Read once here and sent with the detail request. Nearby list items start this same
        // activity again with their own "id" extra.
        id = getIntent().getStringExtra("id");
        mTvResName = (TextView) findViewById(R.id.res_name);
        mTvAddress = (TextView) findViewById(R.id.address);
        mTvCompanyName = (TextView) findViewById(R.id.company_name);
        mTvScope = (TextView) findViewById(R.id.scope);
        mTvLevelDesc = (TextView) findViewById(R.id.level_desc);
        mTvPermissionNo = (TextView) findViewById(R.id.permission_no);
        mTvValidity = (TextView) findViewById(R.id.period_of_validity);
        mTvResult = (TextView) findViewById(R.id.result);
        mTvRecord = (TextView) findViewById(R.id.record);
        mIvLevel = (ImageView) findViewById(R.id.level);
        mBtnBack = (Button) findViewById(R.id.back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvShowMore = (ImageView) findViewById(R.id.show_more);
        mIvShowMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands to lineNum lines, the count getLines stored when the record was shown,
                // and swaps the icon to the collapse image.
                if (state == SHOW_MORE) {

                    mTvRecord.setLines(lineNum);
                    mIvShowMore.setImageResource(R.drawable.bg_show_less);
                    state = SHOW_LESS;
                } else {
                    // Collapses back to the same 3 lines that initRestaurantDetail uses to decide
                    // whether the toggle is needed.
                    mTvRecord.setLines(3);
                    mIvShowMore.setImageResource(R.drawable.bg_show_more);
                    state = SHOW_MORE;
                }
            }
        });
        mRestaurantList = new ArrayList<Restaurant>();
        // mapView is the small inline map and mapView2 is the enlarged one inside the R.id.anim
        // container. Both get the same zoom and later the same center and markers.
        mMapView1 = (BorderMapView) findViewById(R.id.mapView);
        mMapView2 = (MapView) findViewById(R.id.mapView2);

        mMapView1.setBuiltInZoomControls(false);
        mMapView2.setBuiltInZoomControls(false);

        // mMapController is kept only for the small map; the large map's controller is fetched
        // each time it is used.
        mMapController = mMapView1.getController();
        mMapController.setZoom(15);
        mMapView2.getController().setZoom(15);

        mIvCancel = (ImageView)findViewById(R.id.cancel);
        // Closing the enlarged map hides its container and also the close button itself.
        mIvCancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    findViewById(R.id.anim).setVisibility(View.GONE);
                    mIvCancel.setVisibility(View.GONE);
                }
            });

        mAnim = AnimationUtils.loadAnimation(this, R.anim.amplify);
        // The close button appears only when the enlarge animation ends, so it is not shown while
        // the map is still growing.
        mAnim.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIvCancel.setVisibility(View.VISIBLE);
                }
            });

        initSwitch();
    }

    private void initSwitch() {
        mIv1 = (ImageView)findViewById(R.id.iv1);
        mIv2 = (ImageView)findViewById(R.id.iv2);
        mTv1 = (TextView)findViewById(R.id.tab1);
        mTv2 = (TextView)findViewById(R.id.tab2);
        // The two tabs switch between official_info and around. The chosen tab gets the blue text
        // and its marker image, and the other gets grey text and a hidden marker.
        mTv1.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    mIv1.setVisibility(View.VISIBLE);
                    mIv2.setVisibility(View.INVISIBLE);
                    mTv1.setTextColor(Color.rgb(15,102,194));
                    mTv2.setTextColor(Color.rgb(138,138,138));
                    findViewById(R.id.official_info).setVisibility(View.VISIBLE);
                    findViewById(R.id.around).setVisibility(View.GONE);
                }
            });
        mTv2.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    mIv1.setVisibility(View.INVISIBLE);
                    mIv2.setVisibility(View.VISIBLE);
                    mTv2.setTextColor(Color.rgb(15,102,194));
                    mTv1.setTextColor(Color.rgb(138,138,138));
                    findViewById(R.id.official_info).setVisibility(View.GONE);
                    findViewById(R.id.around).setVisibility(View.VISIBLE);


                }
            });

    }

    /**
     * Must run after mRestaurantDetail is set. It centers both maps on the restaurant and then
     * fetches the nearby restaurants around that same point.
     */
    private void initMapView() {
        // The map API takes whole microdegrees. For example, a latitude of 31.2304 becomes
        // 31230400, and the int cast drops any fraction beyond six decimals.
        mMapController.animateTo(new GeoPoint(
            (int) (mRestaurantDetail.latitude * 1E6), (int) (mRestaurantDetail.longitude * 1E6)));
        mMapView2.getController().animateTo(
            new GeoPoint((int) (mRestaurantDetail.latitude * 1E6),
                (int) (mRestaurantDetail.longitude * 1E6)));
        doRetrieveRestaurantsTask();

    }

    private void doRetrieveRestaurantsTask() {
        // An AsyncTask instance can be executed only once, so a new one is made each time. A
        // request that is still running is left alone instead of being started twice.
        if (mRetrieveRestaurantsTask == null
            || mRetrieveRestaurantsTask.getStatus() != RetrieveRestaurantsTask.Status.RUNNING) {
            mRetrieveRestaurantsTask = new RetrieveRestaurantsTask(this);
            mRetrieveRestaurantsTask.execute();
        }
    }

    private void doRetrieveRestaurantDetailTask() {
        if (mRetrieveRestaurantDetailTask == null
            || mRetrieveRestaurantDetailTask.getStatus() != RetrieveRestaurantDetailTask.Status.RUNNING) {
            mRetrieveRestaurantDetailTask = new RetrieveRestaurantDetailTask(this);
            mRetrieveRestaurantDetailTask.execute();
        }
    }

    private void doFollowingReslTask() {
        // The same guard stops a double tap on follow from sending two toggles, which would flip
        // the flag twice.
        if (mFollowingReslTask == null
            || mFollowingReslTask.getStatus() != FollowingReslTask.Status.RUNNING) {
            mFollowingReslTask = new FollowingReslTask(this);
            mFollowingReslTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fetch tasks still running when the activity goes away, so their onPostExecute
        // does not write into views of a destroyed activity.
        if (mRetrieveRestaurantDetailTask != null
            && mRetrieveRestaurantDetailTask.getStatus() == RetrieveRestaurantDetailTask.Status.RUNNING) {
            mRetrieveRestaurantDetailTask.cancel(true);
        }
        if (mRetrieveRestaurantsTask != null
            && mRetrieveRestaurantsTask.getStatus() == RetrieveRestaurantsTask.Status.RUNNING) {
            mRetrieveRestaurantsTask.cancel(true);
        }
    }

    /**
     * Fills the official info tab from mRestaurantDetail. The company line shows the restaurant
     * name after the company label, and the result line joins the check time and result without a
     * separator.
     */
    private void initRestaurantDetail() {
        mTvResName.setText(mRestaurantDetail.name);
        mTvAddress.setText(mRestaurantDetail.address);
        mTvCompanyName.setText(getString(R.string.company_name) + mRestaurantDetail.name);
        mTvScope.setText(getString(R.string.scope) + mRestaurantDetail.scope);
        mTvPermissionNo.setText(getString(R.string.permission_no) + mRestaurantDetail.permissionNo);
        mTvValidity.setText(getString(R.string.period_of_validity) + mRestaurantDetail.periodOfValidity);
        mTvResult.setText(mRestaurantDetail.checkTime + mRestaurantDetail.checkResult);
        if (!TextUtils.isEmpty(mRestaurantDetail.record)) {
            mTvRecord.setText(getString(R.string.record) + mRestaurantDetail.record);
            // Shows the expand toggle only when the record has more than the 3 lines shown
            // collapsed.
            if (getLines(mRestaurantDetail.record) > 3) {
                mIvShowMore.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty or null record shows the label with a fixed "none" text and leaves the
            // expand toggle hidden.
            mTvRecord.setText(getString(R.string.record) + "无");
        }


        // Levels "A", "B" and "C" each get their own badge, color and description. Any other
        // value, including an empty one, falls to the no-level case.
        if (mRestaurantDetail.level.equals("A")) {
            mIvLevel.setImageResource(R.drawable.bg_level_a);
            mTvLevelDesc.setTextColor(Color.rgb(255, 136, 136));
            mTvLevelDesc.setText(R.string.level_a);
        } else if (mRestaurantDetail.level.equals("B")) {
            mIvLevel.setImageResource(R.drawable.bg_level_b);
            mTvLevelDesc.setTextColor(Color.rgb(105, 165, 235));
            mTvLevelDesc.setText(R.string.level_b);
        } else if (mRestaurantDetail.level.equals("C")) {
            mIvLevel.setImageResource(R.drawable.bg_level_c);
            mTvLevelDesc.setText(R.string.level_c);
            mTvLevelDesc.setTextColor(Color.rgb(101, 101, 101));
        } else {
            mIvLevel.setImageResource(R.drawable.bg_level_none);
            mTvLevelDesc.setTextColor(Color.rgb(138, 138, 138));
            mTvLevelDesc.setText(R.string.level_none);
        }

    }

    /**
     * Counts the lines between newline characters, so wrapped long lines are not counted. This
     * also updates lineNum, which the expand toggle relies on.
     */
    private int getLines(String record) {
        // Starts at 1 because text with no newline is still one line. For example, "a\nb\nc\nd"
        // has three '\n' characters and gives 4, which is more than 3 and so shows the toggle.
        int num = 1;
        for (int i = 0; i < record.length(); i++) {
            if (record.charAt(i) == '\n') {
                num++;
            }
        }
        lineNum = num;
        return num;
    }

    /**
     * Shows the share and follow bar. It is called only after the detail arrives, because
     * initFollowButton reads isFollowed from mRestaurantDetail.
     */
    private void initHoverTool() {
        findViewById(R.id.operations).setVisibility(View.VISIBLE);

        mBtnShare = (Button) findViewById(R.id.share);
        initPopUpWindowShare();
        mBtnShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the share panel just below the share button, shifted down by 3 pixels.
                    mPopupWindowShare.showAsDropDown(mBtnShare, 0, 3);
                }
            });


        mBtnFollow = (Button) findViewById(R.id.follow);
        initFollowButton();
        mBtnFollow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFollowingReslTask();
                }
            });

    }

    private void initPopUpWindowShare() {
        // The popup spans the full width and is only as tall as its content. The content view is
        // inflated separately and its share icons are wired below.
        mPopupWindowShare = new PopupWindow(findViewById(R.id.detail), LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_layout, null);
        mPopupWindowShare.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_full_background));
        mPopupWindowShare.setContentView(contentView);
        mPopupWindowShare.setFocusable(true);
        mPopupWindowShare.setTouchable(true);
        // Focusable, outside touch and a background drawable together let a tap outside the panel
        // or the back key close it.
        mPopupWindowShare.setOutsideTouchable(true);
        mIvSinaShare = (ImageView) contentView.findViewById(R.id.sina_share);
        mIvQQShare = (ImageView) contentView.findViewById(R.id.qq_share);
        mIvMailShare = (ImageView) contentView.findViewById(R.id.mail_share);
        mIvSMSShare = (ImageView) contentView.findViewById(R.id.sms_share);
        mIvRenrenShare = (ImageView) contentView.findViewById(R.id.renren_share);
        mIvShareCancel = (ImageView) contentView.findViewById(R.id.share_cancel);

        mIvSinaShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share target closes the panel first, so it is not left open over the
                    // page that opens next.
                    mPopupWindowShare.dismiss();
                    MobclickAgent.onEvent(RestaurantDetailActivity.this, "SinaShare");
                    // When the platform has no stored authorization, sharing waits for the OAuth
                    // flow. Success opens the share page and failure shows a toast, so the page
                    // never opens without authorization.
                    if (!UMSnsService.isAuthorized(RestaurantDetailActivity.this, UMSnsService.SHARE_TO.SINA)) {
                        UMSnsService.oauthSina(RestaurantDetailActivity.this, new UMSnsService.OauthCallbackListener() {
                                @Override
                                public void onComplete(Bundle values, UMSnsService.SHARE_TO platform) {
                                    goToSharePage(SNSShareActivity.SHARE_TO_SINA);
                                }

                                @Override
                                public void onError(UMSNSException e, UMSnsService.SHARE_TO platform) {
                                    Toast.makeText(RestaurantDetailActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT)
                                        .show();
                                }
                            });
                    } else {
                        goToSharePage(SNSShareActivity.SHARE_TO_SINA);
                    }
                }
            });

        mIvQQShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(RestaurantDetailActivity.this, "QQShare");
                    mPopupWindowShare.dismiss();
                    if (!UMSnsService.isAuthorized(RestaurantDetailActivity.this, UMSnsService.SHARE_TO.TENC)) {
                        UMSnsService.oauthTenc(RestaurantDetailActivity.this, new UMSnsService.OauthCallbackListener() {
                                @Override
                                public void onComplete(Bundle values, UMSnsService.SHARE_TO platform) {
                                    goToSharePage(SNSShareActivity.SHARE_TO_QQ);
                                }

                                @Override
                                public void onError(UMSNSException e, UMSnsService.SHARE_TO platform) {
                                    Toast.makeText(RestaurantDetailActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT)
                                        .show();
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
                    // Mail sharing hands the fixed share text to any app that takes ACTION_SEND
                    // and lets the user pick one through a chooser.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("plain/text");
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.sns_share_hint));
                    startActivity(Intent.createChooser(i, "请选择邮件发送软件"));
                }
            });

        mIvSMSShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopupWindowShare.dismiss();
                    // The smsto: URI has no recipient, so the messaging app opens with only the
                    // body filled in and the user chooses the number.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent smsRawMsg = new Intent(Intent.ACTION_SENDTO,smsToUri);
                    smsRawMsg.putExtra("sms_body", getString(R.string.sns_share_hint));
                    startActivity(smsRawMsg);
                }
            });

        mIvRenrenShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindowShare.dismiss();
                    MobclickAgent.onEvent(RestaurantDetailActivity.this, "SinaShare");
                    if (!UMSnsService.isAuthorized(RestaurantDetailActivity.this, UMSnsService.SHARE_TO.RENR)) {
                        UMSnsService.oauthRenr(RestaurantDetailActivity.this, new UMSnsService.OauthCallbackListener() {
                                @Override
                                public void onComplete(Bundle values, UMSnsService.SHARE_TO platform) {
                                    goToSharePage(SNSShareActivity.SHARE_TO_RENREN);
                                }

                                @Override
                                public void onError(UMSNSException e, UMSnsService.SHARE_TO platform) {
                                    Toast.makeText(RestaurantDetailActivity.this, R.string.not_authorized, Toast.LENGTH_SHORT)
                                        .show();
                                }
                            });
                    } else {
                        goToSharePage(SNSShareActivity.SHARE_TO_RENREN);
                    }
                }
            });


        // The cancel icon only closes the panel.
        mIvShareCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindowShare.dismiss();
                }
            });
    }

    /**
     * share_to selects the target platform in SNSShareActivity, one of its SHARE_TO codes.
     */
    private void goToSharePage(int share_to) {
        // The share page gets the same fixed hint text that mail and SMS use, so the text does not
        // depend on this restaurant.
        Intent intent = new Intent(RestaurantDetailActivity.this, SNSShareActivity.class);
        intent.putExtra("sns_content", getString(R.string.sns_share_hint));
        intent.putExtra("share_to", share_to);
        startActivity(intent);
    }

    private void initFollowButton() {
        // A followed restaurant shows the unfollow image, so the button always offers the action a
        // tap would perform.
        if (mRestaurantDetail.isFollowed) {
            mBtnFollow.setBackgroundResource(R.drawable.bg_unfollow_large);
        } else {
            mBtnFollow.setBackgroundResource(R.drawable.bg_follow_large);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isShown is true only when the enlarged map and all its parents are visible. In that
            // case back closes the enlarged map instead of leaving the page. Either way the key is
            // consumed.
            if (mMapView2.isShown()) {
                findViewById(R.id.anim).setVisibility(View.GONE);
                mIvCancel.setVisibility(View.GONE);
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void addToMap() {
        // The loop index i becomes the marker's position, so marker i is drawn with index_list[i]
        // and matches entry i in the name list.
        for (int i = 0; i < mRestaurantList.size(); i++) {
            Restaurant item = mRestaurantList.get(i);
            GeoPoint point = new GeoPoint((int) (item.latitude * 1E6), (int) (item.longitude * 1E6));
            RestaurantOverlay overlay;
            if (item.level.equals("A")) {
                overlay = new RestaurantOverlay(this, R.drawable.bg_location_a, point,i);
            } else if (item.level.equals("B")) {
                overlay = new RestaurantOverlay(this, R.drawable.bg_location_b, point,i);
            } else if (item.level.equals("C")) {
                overlay = new RestaurantOverlay(this, R.drawable.bg_location_c, point,i);
            } else {
                overlay = new RestaurantOverlay(this, R.drawable.bg_location_none, point,i);
            }
            // The same overlay object is added to both maps, and each map draws it with its own
            // projection.
            mMapView1.getOverlays().add(overlay);
            mMapView2.getOverlays().add(overlay);

            // A tap on the small map shows the enlarged map's container and plays the enlarge
            // animation, whose end listener then shows the close button.
            mMapView1.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        findViewById(R.id.anim).setVisibility(View.VISIBLE);
                        mMapView2.startAnimation(mAnim);

                    }
                });

        }
    }

    private void addToList() {
        mLlResList = (LinearLayout) findViewById(R.id.res_list);
        // Labels come from index_list by position, so the list needs no more entries than there
        // are letters.
        for (int i = 0; i < mRestaurantList.size();i++) {
            TextView resName = (TextView) LayoutInflater.from(this).inflate(R.layout.restaurant_detail_activity_listitem, null);
            // For example, the third restaurant named "X" is shown as "C.X", the same letter its
            // map marker carries.
            resName.setText(index_list[i] + "." + mRestaurantList.get(i).name);
            final int j = i;
            resName.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Opens another detail page for the tapped restaurant on top of this one,
                        // reusing j because i changes after the loop.
                        Intent intent =new Intent(RestaurantDetailActivity.this,RestaurantDetailActivity.class);
                        intent.putExtra("id",mRestaurantList.get(j).id);
                        startActivity(intent);
                    }
                });
            mLlResList.addView(resName);
        }
    }
    /**
     * Draws one nearby restaurant as a level-colored marker with its letter on it. It is tied to
     * the outer activity for its resources and index_list.
     */
    class RestaurantOverlay extends Overlay {
        private Paint mPaint= new Paint();
        private Bitmap mBmp;
        private GeoPoint mGeoPoint;
        private Context mCtx;
        private int position;

        public RestaurantOverlay(Context ctx, int drawable, GeoPoint point,int pos) {
            // The bitmap is decoded once here, not on every draw.
            mBmp = BitmapFactory.decodeResource(getResources(), drawable);
            mGeoPoint = point;
            mCtx = ctx;
            position = pos;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
            Point point=new Point();
            mapView.getProjection().toPixels(mGeoPoint, point);
            // Centers the marker on the point. For example, a 40-pixel-wide marker at x=100 has
            // its left edge at 80.
            canvas.drawBitmap(mBmp, point.x - mBmp.getWidth() / 2, point.y - mBmp.getHeight() /2 , null);
            mPaint.setTextSize(20);
            mPaint.setColor(Color.WHITE);
            mPaint.setFakeBoldText(true);
            // The letter starts a quarter of the marker's width left of center, with its baseline
            // on the point's y. For the same 40-pixel marker at x=100, the text starts at x=90.
            canvas.drawText(index_list[position], point.x - mBmp.getWidth() / 4, point.y-0, mPaint);

        }

        @Override
        public boolean onTap(GeoPoint point, MapView mapView) {

            // Taps are passed straight to the default handling, so markers do not react
            // themselves.
            return super.onTap(point, mapView);
        }

    }

    class RetrieveRestaurantsTask extends AsyncTask<Void, Void, Void> {
        private JSONObject json;
        private Context mContext;

        public RetrieveRestaurantsTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // With no network, cancelling here skips doInBackground and onPostExecute, so nothing
            // else changes.
            if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
                cancel(true);
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Asks for 9 restaurants around the shown restaurant's coordinates. The task starts
            // only from initMapView, so mRestaurantDetail is already set.
            json = RestaurantClient.getRestaurants(mRestaurantDetail.latitude, mRestaurantDetail.longitude, 9);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A status of 0 counts as success. Otherwise, or when no response came back, nothing
            // is added and both the map and list stay empty.
            if (json != null && json.optInt("status") == 0) {
                // Each returned item becomes a Restaurant in order, and that order sets the
                // letters used by addToMap and addToList.
                JSONArray list = json.optJSONObject("data").optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    Restaurant res = new Restaurant(list.optJSONObject(i));
                    mRestaurantList.add(res);
                }

                addToMap();
                addToList();
            }
        }

    }

    class FollowingReslTask extends AsyncTask<Void, Void, Void> {
        private JSONObject json = null;
        private Context mContext;

        public FollowingReslTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
                cancel(true);
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends 1 when the restaurant is already followed and 0 when it is not, so the server
            // is asked for the opposite of the current state.
            if (mRestaurantDetail.isFollowed) {
                json = MyFollowingClient.followingRestaurant(mRestaurantDetail.id, Utils.getMobileIMEI(mContext), 1);
            } else {
                json = MyFollowingClient.followingRestaurant(mRestaurantDetail.id, Utils.getMobileIMEI(mContext), 0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (json != null && json.optInt("status") == 0) {
                // The local flag changes only after the server reports status 0. Then the toast
                // and the button image follow the new value.
                mRestaurantDetail.isFollowed = !mRestaurantDetail.isFollowed;
                if (mRestaurantDetail.isFollowed) {
                    Toast.makeText(mContext, R.string.sub_sucess, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.del_sub_success, Toast.LENGTH_SHORT).show();
                }
                initFollowButton();
            }
        }

    }

    class RetrieveRestaurantDetailTask extends AsyncTask<Void, Void, Void> {
        private JSONObject json;
        private Context mContext;

        public RetrieveRestaurantDetailTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtil.getNetworkType(mContext) == NetworkUtil.TYPE_NONE) {
                cancel(true);
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the id from the intent along with the device IMEI from Utils.
            json = RestaurantClient.getRestaurantDetail(id, Utils.getMobileIMEI(mContext));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (json != null && json.optInt("status") == 0) {
                // Only the first list entry is used. An empty list or a failed request leaves the
                // scroll view hidden and the page empty.
                JSONArray list = json.optJSONObject("data").optJSONArray("list");
                if (list.length() > 0) {
                    mRestaurantDetail = new RestaurantDetail(list.optJSONObject(0));
                    // The content becomes visible before it is filled. initMapView then starts the
                    // nearby fetch, and initHoverTool needs the stored detail for the follow
                    // button.
                    findViewById(R.id.scroll).setVisibility(View.VISIBLE);
                    initRestaurantDetail();
                    initMapView();
                    initHoverTool();
                }
            }

        }

    }

}
