/*
 * Shows the live readings of one detector picked from a device list, and keeps them fresh while
 * the screen is visible. On create it builds the views and looks up the detector. It then sends a
 * parameter query and a clock-set request, with a waiting dialog shown until the query answers or
 * fails. Periodic refresh runs through two static handlers: onResume posts a static runnable every
 * 2.5 seconds, each run sends BG_REFRESH_MSG to the current instance's handler, and that handler
 * issues a background query whose network errors are not shown. onPause and myexit stop the
 * runnable, and onDestroy drops the static handler reference only if it still points at this
 * instance.
 */
package com.aldaza.tech.midi.smart.detector.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.AppContext;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.detector.entity.SmartDetector;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class ActivityDetector extends Activity {
    /**
     * Static, so the detector is shared by all instances and the one opened last replaces it; the
     * background queries use it too.
     */
    private static SmartDetector mDetector;
    private TitleView mTitle;
    private SystemCenter mSystemCenter;
    private TextView mPm25Tv, mLocationTv, mWeatherTv, mTimeTv;
    private LinearLayout mLevelLl;
    private TextView mVocTv, mWenduTv, mShiduTv, mLevelTv;//voc,温度，湿度，等级
    private LoadingDialog mWaittingDialog;
    /**
     * Refresh period in milliseconds, as postDelayed takes it; copied into the static mRefreshTime
     * for the static runnable.
     */
    private final int REFRESH_LONG_TIME = 2500;
    private static int mRefreshTime;
    private static Handler mRefreshHandler;//刷新回调
    private static final int BG_REFRESH_MSG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detector_control);
        initView();
        initData();
        run();
    }

    private void initView() {
        mLevelLl = (LinearLayout) findViewById(R.id.pm2_5_level_ll);
        mTitle = (TitleView) findViewById(R.id.pm2_5_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                myexit();
            }
        });
        mTitle.removeRightButton();
        mTitle.hiddenRightButton();
        mTitle.setRightButton(R.drawable.title_btn_refresh);
        mTitle.setRightButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                run();
            }
        });
        mPm25Tv = (TextView) findViewById(R.id.detector_pm25_tv);
        mVocTv = (TextView) findViewById(R.id.detector_voc_tv);
        mWenduTv = (TextView) findViewById(R.id.detector_wendu_tv);
        mShiduTv = (TextView) findViewById(R.id.detector_shidu_tv);
        mLevelTv = (TextView) findViewById(R.id.detector_level_tv);
        mLocationTv = (TextView) findViewById(R.id.pm25_location_tv);
        mWeatherTv = (TextView) findViewById(R.id.pm25_weather_tv);
        mTimeTv = (TextView) findViewById(R.id.pm25_time_tv);
    }

    private void initData() {
        mSystemCenter = SystemCenter.getInstance();
        Bundle extras = getIntent().getExtras();
        // The extra is an index into the list of the opening screen ("currentact" 1:
        // ActivityDeviceType, else FragmentDeviceList). The extras must exist, and the entry must
        // be a SmartDetector, or the cast throws.
        int id = extras.getInt(ActivityDetector.class.getName());
        mDetector = (SmartDetector) (extras.getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList).get(id);
        mRefreshTime = REFRESH_LONG_TIME;
        // Created on the UI thread during onCreate, so the runnable runs on that thread's looper.
        mRefreshHandler = new Handler();
        // Points the static runnable at this instance's handler; onResume repeats this so a
        // resumed instance takes it back from another one.
        mRefreshMsgHandler = mMessageHandler;
        mTitle.showTitleName(mDetector.getSmartdevice_name());
        mLocationTv.setText(AppContext.mCity);
        mWeatherTv.setText(AppContext.mWeather);
        mTimeTv.setText(Utils.getCurTime());
        mWaittingDialog = new LoadingDialog(this);
    }

    private void run() {
        showWaitting();
        // false marks a foreground request, so network failures close the dialog and show a
        // notice.
        requestData(false);
        setTime();
    }

    private void requestData(final boolean bg) {
        //查询实时参数
        mSystemCenter.queryDetectorAllParams(mDetector, new NetCallBack() {

            @Override
            public void onTimeout() {
                // Background refreshes fail silently, leaving the last readings on screen.
                if (!bg) {
                    networkUnreachable();
                }

            }

            @Override
            public void onOk(byte[] data) {
                // Parses the reply into mDetectorParams before redrawing.
                mDetector.setmDetectorParams(data);
                closeWaitting();
                showParams();
            }

            @Override
            public void onNetError() {
                if (!bg) {
                    networkError();
                }

            }

            @Override
            public void onAckError(byte data) {

            }
        });
    }

    private void setTime() {
        //设置设备时间
        mSystemCenter.setDetectorTime(mDetector, new NetCallBack() {

            @Override
            public void onTimeout() {

            }

            @Override
            public void onOk(byte[] data) {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte data) {

            }
        });
    }

    private void showParams() {
        closeWaitting();
        mPm25Tv.setText(mDetector.mDetectorParams.mPm2_5 + "");
        // VOC arrives in hundredths: a raw 45 shows as 0.45.
        mVocTv.setText(Double.toString(mDetector.mDetectorParams.mVoc / 100.0) + "");
        mWenduTv.setText(mDetector.mDetectorParams.mTmp + "");
        mShiduTv.setText(mDetector.mDetectorParams.mWater + "");
        Resources resources = this.getResources();
        // LEVEL1 shows 优 in blue, LEVEL2 and LEVEL3 both show 良 in different colors, and LEVEL4
        // and LEVEL5 show 污染.
        switch (mDetector.mDetectorParams.getLevel()) {
            case LEVEL1:
                mLevelTv.setText("优");
                mLevelLl.setBackgroundColor(resources.getColor(R.color.soft_blue_color));
                mTitle.setbackgroundColor(resources.getColor(R.color.soft_blue_color));
                break;
            case LEVEL2:
                mLevelTv.setText("良");
                mLevelLl.setBackgroundColor(resources.getColor(R.color.pm25_level3));
                mTitle.setbackgroundColor(resources.getColor(R.color.pm25_level3));
                break;
            case LEVEL3:
                mLevelTv.setText("良");
                mLevelLl.setBackgroundColor(resources.getColor(R.color.pm25_level5));
                mTitle.setbackgroundColor(resources.getColor(R.color.pm25_level5));
                break;
            case LEVEL4:
                mLevelTv.setText("污染");
                mLevelLl.setBackgroundColor(resources.getColor(R.color.pm25_level5));
                mTitle.setbackgroundColor(resources.getColor(R.color.pm25_level5));
                break;
            case LEVEL5:
                mLevelTv.setText("污染");
                mLevelLl.setBackgroundColor(resources.getColor(R.color.pm25_level5));
                mTitle.setbackgroundColor(resources.getColor(R.color.pm25_level5));
                break;
            default:
                break;
        }
        // A PM2.5 reading above 100 overrides the device's level. With level code 1 and PM2.5 at
        // 120, the screen still shows 污染 in the level-5 color.
        if (mDetector.mDetectorParams.mPm2_5 > 100) {
            mLevelTv.setText("污染");
            mLevelLl.setBackgroundColor(resources.getColor(R.color.pm25_level5));
            mTitle.setbackgroundColor(resources.getColor(R.color.pm25_level5));
        }
    }

    //网络很不稳定
    private void networkUnreachable() {
        closeWaitting();
        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
    }

    //网络错误，未连接
    private void networkError() {
        closeWaitting();
        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_not_connect));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is consumed; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                VibrateUtil.vSimple(this, 60);
                myexit();
                break;
            default:
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRefreshMsgHandler = mMessageHandler;
        // The first refresh fires 2.5 seconds after resume; the runnable reposts itself, so it
        // repeats until removed.
        mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops background queries while hidden; onResume restarts the chain.
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMessageHandler.removeMessages(BG_REFRESH_MSG);
        // Another instance may have taken over the static handler in its onResume, so it is
        // cleared only if it is still this one's.
        if (mRefreshMsgHandler == mMessageHandler) {
            mRefreshMsgHandler = null;
        }
    }

    private void myexit() {
        // Removed before finishing so no further refresh is posted while the screen closes.
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        this.finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BG_REFRESH_MSG:
                    requestData(true);
                    break;
                default:
                    break;
            }
        }

    };

    private static Handler mRefreshMsgHandler;//刷新回调
    /**
     * Static, so any instance can remove the same runnable. It reads mRefreshMsgHandler on each
     * run, so the message goes to whichever instance set it last.
     */
    private static Runnable mRefreshRunnable = new Runnable() {
        public void run() {
            Message msg = Message.obtain();
            msg.what = BG_REFRESH_MSG;
            mRefreshMsgHandler.sendMessage(msg);
            mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
        }
    };

    private void showWaitting() {
        // The isShowing checks make show and close idempotent, so showParams calling closeWaitting
        // after onOk already did has no effect.
        if (mWaittingDialog != null && !mWaittingDialog.isShowing()) {
            mWaittingDialog.show();
        }
    }

    private void closeWaitting() {
        if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
            mWaittingDialog.dismiss();
        }
    }
}
