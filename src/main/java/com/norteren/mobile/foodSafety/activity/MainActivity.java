/*
 * Runs a five-tab home screen and a barcode scanning loop. onCreate fills the TabHost with one
 * intent-backed tab for each index 0 to 4, tagging each tab with its index as a string. It then
 * wires the scan button and asks the update agent to check for a newer build. The tab-change
 * listener keeps the static mCurrentTab in step, so dispatchKeyEvent can choose between asking to
 * exit and going back to tab 0. Scanning alternates between CaptureActivity and ScanResultActivity
 * through onActivityResult until either screen returns without RESULT_OK.
 */
package com.norteren.mobile.foodSafety.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.zxing.client.android.CaptureActivity;
import com.norteren.mobile.foodSafety.R;
import com.norteren.mobile.foodSafety.db.MyDBAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainActivity extends TabActivity {
    
    /**
     * Static, so other activities can switch tabs. It is reassigned on every onCreate, and
     * released when the activity finishes.
     */
    public static TabHost mTabHost;
    /**
     * Request codes that let onActivityResult tell whether the scanner (SCAN) or the result screen
     * (RESCAN) has returned.
     */
    private final int SCAN = 1;
    private final int RESCAN = 2;
    /**
     * Sizes mSpecs and mViews and bounds the loop in initTabHost, so every TAB_ index must stay
     * below it.
     */
    private final int tabCount = 5;
    private final int TAB_HOT_SPOT = 0;
    private final int TAB_INDRUSTRY_NEWS = 1;
    private final int TAB_SCAN = 2;
    private final int TAB_MAP_AROUND = 3;
    private final int TAB_DYNAMIC_EXPO = 4;

    private static final int DIALOG_BACK_MESSAGE = 0;

    /**
     * The last selected tab index. It is public and static, so it lives on in the process after
     * this instance is gone, and initTabHost sets it again on each create.
     */
    public static int mCurrentTab = 0;
    
    private Button mBtnScan;
    /**
     * Set only when the update listener reports an available update; the positive button of the
     * update prompt reads it.
     */
    private UpdateResponse mUpdateInfo = null;
    /**
     * Both arrays are indexed by tab number and filled by addTab.
     */
    private TabHost.TabSpec[] mSpecs;
    private View[] mViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_layout);

        // Must be assigned before initTabHost, which does nothing when the host is null.
        mTabHost = getTabHost();
        initTabHost();
        initScan();
        
        // Runs last, so an update prompt can appear over the fully built tabs.
        checkUpdate();

    }
    
    private void initScan() {
        mBtnScan = (Button) findViewById(R.id.scan);
        mBtnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.setClass(MainActivity.this, CaptureActivity.class);
                // The scanner's answer comes back to onActivityResult under SCAN.
                startActivityForResult(intent, SCAN);
                MobclickAgent.onEvent(MainActivity.this, "Scan");
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancel or failure from either screen ends the scan loop here.
        if (resultCode == RESULT_OK) {
            // The scanner's SCAN_RESULT text is forwarded as the barCode extra.
            if (requestCode == SCAN && data != null) {

                Intent intent = new Intent(this, ScanResultActivity.class);
                intent.putExtra("barCode", data.getStringExtra("SCAN_RESULT"));
                // Started under RESCAN so that an OK from the result screen reopens the scanner:
                // scan, then result OK, then scan again.
                startActivityForResult(intent, RESCAN);
            } else if (requestCode == RESCAN) {
                Intent intent = new Intent();
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.setClass(this, CaptureActivity.class);
                startActivityForResult(intent, SCAN);
            }
        }
    }

    private void initTabHost() {
        if (mTabHost != null) {
            mSpecs = new TabHost.TabSpec[tabCount];
            mViews = new View[tabCount];

            /**
             * tab的初始化.
             */
            for (int i = 0; i < tabCount; i++) {
                // Tabs are added in index order, so a tab's position equals its index and
                // setCurrentTab(TAB_HOT_SPOT) reaches the hot spot tab.
                addTab(i);
            }
            // A "tab" extra in the starting intent picks the first tab, defaulting to 0. The
            // listener is added after this call, so this initial selection is stored here.
            mTabHost.setCurrentTab(getIntent().getIntExtra("tab", 0));//跳到指定tab
            mCurrentTab = mTabHost.getCurrentTab();
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                @Override
                public void onTabChanged(String tabId) {
                    // The tab id is the index string given to newTabSpec in addTab, so parsing it
                    // back gives the index; for example "3" selects TAB_MAP_AROUND.
                    int index = Integer.valueOf(tabId);
                    switch (index) {
                        case TAB_HOT_SPOT:
                            MobclickAgent.onEvent(MainActivity.this, "HotSpot");
                            mCurrentTab = TAB_HOT_SPOT;
                            break;
                        case TAB_INDRUSTRY_NEWS:
                            MobclickAgent.onEvent(MainActivity.this, "IndrustryNews");
                            mCurrentTab = TAB_INDRUSTRY_NEWS;
                            break;
                        case TAB_SCAN:
                            // The scan tab logs no analytics event but still records itself as
                            // current.
                            mCurrentTab = TAB_SCAN;
                            break;
                        case TAB_MAP_AROUND:
                            MobclickAgent.onEvent(MainActivity.this, "MapAround");
                            mCurrentTab = TAB_MAP_AROUND;
                            break;
                        case TAB_DYNAMIC_EXPO:
                            MobclickAgent.onEvent(MainActivity.this, "DynamicExpo");
                            mCurrentTab = TAB_DYNAMIC_EXPO;
                            break;

                        default:
                            break;
                    }

                }

            });
        }
    }

    /**
     * 初始化tab.
     * 
     * @param index tab序号
     */
    private void addTab(int index) {

        Intent intent = new Intent();
        // Stays 0 for TAB_SCAN, so that tab's indicator gets resource 0, which
        // setBackgroundResource treats as no background.
        int nav = 0;
        switch (index) {
            case TAB_HOT_SPOT:
                intent.setClass(this, HotSpotActivity.class);
                nav = R.drawable.bg_tab_hot_spot;
                break;
            case TAB_INDRUSTRY_NEWS:
                intent.setClass(this, IndrustryNewsActivity.class);
                nav = R.drawable.bg_tab_indrustry_news;
                break;
            case TAB_SCAN:
                intent.setClass(this, AuthenticationBaikeActivity.class);
                break;
            case TAB_MAP_AROUND:
                intent.setClass(this, MapAroundActivity.class);
                nav = R.drawable.bg_tab_restaurant;
                break;
            case TAB_DYNAMIC_EXPO:
                intent.setClass(this, DynamicExpoActivity.class);
                nav = R.drawable.bg_tab_dynamic_expo;
                break;

            default:
                break;
        }
        // The tag is the index as a string, which onTabChanged parses back.
        mSpecs[index] = mTabHost.newTabSpec(String.valueOf(index));
        mSpecs[index].setContent(intent);
        mViews[index] = prepareTabView(this, nav);
        mSpecs[index].setIndicator(mViews[index]);
        mTabHost.addTab(mSpecs[index]);
    }

    private View prepareTabView(Context context, int nav) {
        // Each tab inflates its own indicator, whose tabMainNav image shows the tab's drawable.
        View view = LayoutInflater.from(context).inflate(R.layout.main_activity_tab_layout, null);

        ImageView iv = (ImageView) view.findViewById(R.id.tabMainNav);
        iv.setBackgroundResource(nav);

        return view;
    }
    
    private void checkUpdate() {  
        // Auto popup is off so that the listener below decides whether and how to prompt.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {  

            @Override  
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {  
                switch (updateStatus) {
                    case 0: // has update  
                        // Stored in a field so the positive button can pass it to showUpdateDialog
                        // later. A finished screen shows no dialog.
                        mUpdateInfo = updateInfo;
                        if (!isFinishing()) {
                            showUpdate();
                        }
                        break;
                    default:
                        break;
                }   
            }   
        });  
        // Starts the check; its outcome arrives in onUpdateReturned.
        UmengUpdateAgent.update(this); 
    }
    
    private void showUpdate() {

        // A two-step prompt: this dialog asks first, and only OK opens the update agent's own
        // dialog with the stored mUpdateInfo.
        Dialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.update_title)
                .setMessage(R.string.update_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, mUpdateInfo);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a Back ACTION_DOWN with repeat count 0 is consumed here; the matching ACTION_UP,
        // repeated downs and all other keys go to super.
        boolean result = false;
        // 截获返回键，退出程序.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // From any other tab, Back first returns to the hot spot tab; for example, on the map
            // tab the first Back goes to tab 0 and the second shows the exit dialog.
            if (mCurrentTab == TAB_HOT_SPOT) {
                // showDialog builds the dialog through onCreateDialog the first time and reuses it
                // on later calls.
                showDialog(DIALOG_BACK_MESSAGE);         
            } else {
                mTabHost.setCurrentTab(TAB_HOT_SPOT);
            }
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // An unknown id returns null.
        Dialog dialog = null;
        switch (id) {

        case DIALOG_BACK_MESSAGE:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_back_title)
                    .setMessage(R.string.dialog_back_message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Finishing makes isFinishing true in onDestroy, which then
                                    // releases mTabHost.
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, null)
                    .create();
            break;

        }

        return dialog;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the MyDBAdapter instance and calls clear on every destroy, configuration changes
        // included, not only when finishing.
        MyDBAdapter.getInstance(this).close();
        MyDBAdapter.clear();
        if (isFinishing()) {
            mTabHost = null;
        }
    }
}
