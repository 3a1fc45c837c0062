/*
 * Shows and controls one air device taken from a shared device list, chosen by an index passed in
 * the launch intent. On creation it shows a loading dialog, asks SystemCenter for the device's
 * parameters and share state, and redraws everything through showParams whenever a reply arrives.
 * Each control tap sends a command, and the local SmartAir is changed only when an ok reply comes
 * back, followed by a redraw; timeouts and network errors close the dialog and show a short
 * notice. While the screen is resumed, two static runnables on a main-thread Handler post messages
 * to the resumed instance's mMessageHandler: one every 2.5 s starts a silent background refresh,
 * the other every second lowers the timer value and redraws the countdown. The static mAir,
 * mRefreshHandler and mRefreshMsgHandler are shared by all instances and by those runnables, which
 * onPause and myexit stop and onResume restarts.
 */
package com.aldaza.tech.midi.smart.air.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.air.entity.SmartAir;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.PopupAirTimerSelectView;
import com.aldaza.tech.midi.smart.widget.PopupFengView;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * Acts as the click listener for the views registered in initView; onClick routes each tap by view
 * id.
 */
public class ActivityAir extends Activity implements View.OnClickListener {
	
    /**
     * Message codes handled by mMessageHandler: BG_REFRESH_MSG starts a silent requestData, and
     * CUTDOWN_MSG redraws the countdown text.
     */
    private final static int BG_REFRESH_MSG = 1;
    private final static int CUTDOWN_MSG = 2;
    /**
     * Period in milliseconds of mCutDownRunnable; each period subtracts 1 from the device's
     * remaining timer value.
     */
    private final static long CUTDOWN_TIME = 1000;
    /**
     * Static so the static refresh runnable can read it; initData sets it to REFRESH_LONG_TIME, so
     * background refreshes run every 2500 ms.
     */
    private static int mRefreshTime;
    /**
     * Points at mMessageHandler of the most recently resumed activity and is cleared when that
     * activity is destroyed; both static runnables send their messages through it.
     */
    private static Handler mRefreshMsgHandler;
    /**
     * Background refresh period in milliseconds, copied into mRefreshTime.
     */
    private final int REFRESH_LONG_TIME = 2500;
    /**
     * Posts and removes both runnables. It is created with the no-argument constructor in
     * initData, so it is bound to the main thread's looper and the runnables run on the UI thread.
     * Being static, each newly created instance replaces it.
     */
    private static Handler mRefreshHandler;
    private TitleView mTitle;
    private TextView mPm25Tv, mWenduTv, mShiduTv, mLevelTv, mFuliziTv, mJiareTv,
            mJiashiTv, mGuangchumeiTv, mAutoTv, mShareTv, mFenglevelTv,
            mCutDownTimeTv;
    private LinearLayout  mAirLl, mfengLevelLl, mTimerLl;
    private PopupFengView mFengView;
    private PopupAirTimerSelectView mTimerView;
    private PopupWindow mSetFengWindow, mSetTimerWindow;
    /**
     * Static so the countdown runnable can change its timer. It holds the entry from the list it
     * was opened from ("currentact" 1: ActivityDeviceType, else FragmentDeviceList) itself, so
     * changes made here are seen through that list.
     */
    private static SmartAir mAir;
    private ImageView mOpenCloseIv, mFengIv, mTimerIv;
    private SystemCenter mSystemCenter;
    /**
     * Index of mAir in its source list, forwarded to the filter screen so that screen can find the
     * same entry.
     */
    private int pos;
    /**
     * Shown while a command or the first query is pending; showWaitting and closeWaitting check
     * isShowing, so repeated calls to either are harmless.
     */
    private LoadingDialog mWaittingDialog;

    /**
     * The call order matters: initData uses mTitle, which initView sets, and run needs the mAir
     * and mWaittingDialog that initData sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_control);
        initView();
        initData();
        run();
    }

    /**
     * Looks up the views, wires the title buttons and registers this activity as the click
     * listener for every control. The power-level icons are fetched here but are only set later by
     * showParams.
     */
    private void initView() {
        mTitle = (TitleView) findViewById(R.id.air_title);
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
        mTitle.setRightButton(R.drawable.air_title_setting);
        mTitle.setRightButtonOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                switchToFilter();
            }

        });
        // Starts with the switched-off colour; showParams replaces it once data arrives.
        mTitle.setbackgroundColor(getResources().getColor(R.color.pm25_close));
        mPm25Tv = (TextView) findViewById(R.id.air_pm25_tv);
        mWenduTv = (TextView) findViewById(R.id.air_wendu_tv);
        mShiduTv = (TextView) findViewById(R.id.air_shidu_tv);
        mAirLl = (LinearLayout) findViewById(R.id.air_ll);
        mLevelTv = (TextView) findViewById(R.id.air_level_tv);
        mLevelTv.setOnClickListener(this);
        mFuliziTv = (TextView) findViewById(R.id.air_fulizi_tv);
        mFuliziTv.setOnClickListener(this);
        mJiareTv = (TextView) findViewById(R.id.air_jiare_tv);
        mJiareTv.setOnClickListener(this);
        mJiashiTv = (TextView) findViewById(R.id.air_jiashi_tv);
        mJiashiTv.setOnClickListener(this);
        mGuangchumeiTv = (TextView) findViewById(R.id.air_guangchumei_tv);
        mGuangchumeiTv.setOnClickListener(this);
        mAutoTv = (TextView) findViewById(R.id.air_auto_tv);
        mAutoTv.setOnClickListener(this);
        mShareTv = (TextView) findViewById(R.id.air_share_tv);
        mShareTv.setOnClickListener(this);
        mfengLevelLl = (LinearLayout) findViewById(R.id.air_feng_ll);
        mfengLevelLl.setOnClickListener(this);
        mTimerLl = (LinearLayout) findViewById(R.id.air_timer_ll);
        mTimerLl.setOnClickListener(this);
        mOpenCloseIv = (ImageView) findViewById(R.id.air_open_close_share_iv);
        mOpenCloseIv.setOnClickListener(this);
        mFengIv = (ImageView) findViewById(R.id.air_feng_tv);
        mTimerIv = (ImageView) findViewById(R.id.air_timer_tv);
        mCutDownTimeTv = (TextView) findViewById(R.id.air_cutdown_time_tv);
        mFenglevelTv = (TextView) findViewById(R.id.air_cutdown_feng_level_tv);
    }
    
    /**
     * Reads the list index from the intent extras, keyed by this class's name, then resolves mAir
     * from the list selected by "currentact". It also binds the static handlers that the runnables
     * use.
     */
    private void initData() {
        mSystemCenter = SystemCenter.getInstance();
        Bundle receiveBundle = this.getIntent().getExtras();
        int position = receiveBundle.getInt(ActivityAir.class.getName());
        pos = position;
        // The position must index the list of the opening screen, and that entry must be a
        // SmartAir or the cast fails.
        mAir = (SmartAir) (receiveBundle.getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList).get(position);
        mRefreshTime = REFRESH_LONG_TIME;
        // Binding mRefreshMsgHandler here and again in onResume means the runnables always send to
        // the instance that most recently started or resumed.
        mRefreshHandler = new Handler();
        mRefreshMsgHandler = mMessageHandler;
        mTitle.showTitleName(mAir.getSmartdevice_name());
        mWaittingDialog = new LoadingDialog(this);
    }
    
    /**
     * Shows the dialog and fires both queries and the time command without waiting for any of
     * them. The dialog closes when the first successful query reply arrives or when a foreground
     * failure is reported.
     */
    private void run() {
        showWaitting();
        requestData(false);
        setTime();
    }
    
    /**
     * Forwards the list index under ActivityFliter's class name and passes "currentact" on (0 if
     * it was absent), so the filter screen resolves the same SmartAir from the same list.
     */
    private void switchToFilter() {
        Intent filter = new Intent(this, ActivityFliter.class);
        filter.putExtra(ActivityFliter.class.getName(), pos);
        filter.putExtra("currentact", getIntent().getIntExtra("currentact", 0));
        startActivity(filter);
    }
    
    // bg: background refresh, network failures are not reported to the user
    private void requestData(boolean bg) {
        // The two queries are independent. Whichever answers first closes the dialog and redraws
        // with partly refreshed state, and the second reply redraws again. An ack error does
        // nothing and leaves the dialog as it is.
        mSystemCenter.queryAirAllParams(mAir, new NetCallBack() {

            @Override
            public void onTimeout() {
                if(bg == false)
                    networkUnreachable();
            }

            @Override
            public void onOk(byte[] data) {
                // The payload is parsed into mAir before the redraw, so showParams reads the new
                // values.
                mAir.setParams(data);
                closeWaitting();
                showParams();
            }

            @Override
            public void onNetError() {
                if(bg == false)
                    networkError();
            }

            @Override
            public void onAckError(byte code) {
            }
            
        });
        mSystemCenter.queryAirShare(mAir, new NetCallBack(){

            @Override
            public void onTimeout() {
                if(bg == false)
                    networkUnreachable();
            }

            @Override
            public void onOk(byte[] data) {
                closeWaitting();
                mAir.setmShared(data);
                showParams();
            }

            @Override
            public void onNetError() {
                if(bg == false)
                    networkError();
            }

            @Override
            public void onAckError(byte code) {

            }
        });
    }
    
    private void setTime() {
        // Sends a time command for the device. Every callback is empty, so its result never
        // affects the screen.
        mSystemCenter.setAirTime(mAir, new NetCallBack() {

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
            public void onAckError(byte code) {
            }
            
        });
    }
    
    /**
     * Rebuilds the whole screen from mAir. It is called after every successful reply and when the
     * countdown reaches zero, so it must depend only on mAir's current state.
     */
    private void showParams() {
        closeWaitting();
        // Appending "" turns the number into text. TextView.setText(int) would instead treat an
        // int as a string resource id.
        mPm25Tv.setText(mAir.mAirParams.mPm2_5 + "");
        mWenduTv.setText(mAir.mAirParams.mTmp + "");
        mShiduTv.setText(mAir.mAirParams.mWater + "");
        
        // setCompoundDrawables draws with whatever bounds the drawable already has, so each
        // drawable gets its minimum size as bounds here or it would not appear.
        Drawable imgFuliziOpen = this.getResources().getDrawable(
                R.drawable.air_fulizi_open);
        imgFuliziOpen.setBounds(0, 0, imgFuliziOpen.getMinimumWidth(),
                imgFuliziOpen.getMinimumHeight());
        Drawable imgFuliziClose = this.getResources().getDrawable(
                R.drawable.air_fulizi_close);
        imgFuliziClose.setBounds(0, 0, imgFuliziClose.getMinimumWidth(),
                imgFuliziClose.getMinimumHeight());
        // Each toggle icon is the open or close variant, chosen from the matching flag on mAir.
        if (mAir.ismFulizi() == true)
            mFuliziTv.setCompoundDrawables(null, imgFuliziOpen, null, null);
        else
            mFuliziTv.setCompoundDrawables(null, imgFuliziClose, null, null);

        Drawable imgJiareOpen = this.getResources().getDrawable(
                R.drawable.air_jiare_open);
        imgJiareOpen.setBounds(0, 0, imgJiareOpen.getMinimumWidth(),
                imgJiareOpen.getMinimumHeight());
        Drawable imgJiareClose = this.getResources().getDrawable(
                R.drawable.air_jiare_close);
        imgJiareClose.setBounds(0, 0, imgJiareClose.getMinimumWidth(),
                imgJiareClose.getMinimumHeight());
        if (mAir.ismJiare() == true)
            mJiareTv.setCompoundDrawables(null, imgJiareOpen, null, null);
        else
            mJiareTv.setCompoundDrawables(null, imgJiareClose, null, null);

        Drawable imgJiaShiOpen = this.getResources().getDrawable(
                R.drawable.air_jiashi_open);
        imgJiaShiOpen.setBounds(0, 0, imgJiaShiOpen.getMinimumWidth(),
                imgJiaShiOpen.getMinimumHeight());
        Drawable imgJiashiClose = this.getResources().getDrawable(
                R.drawable.air_jiashi_close);
        imgJiashiClose.setBounds(0, 0, imgJiashiClose.getMinimumWidth(),
                imgJiashiClose.getMinimumHeight());
        if (mAir.ismJiashi() == true)
            mJiashiTv.setCompoundDrawables(null, imgJiaShiOpen, null, null);
        else
            mJiashiTv.setCompoundDrawables(null, imgJiashiClose, null, null);
        Drawable imgGuangOpen = this.getResources().getDrawable(
                R.drawable.air_guangchumei_open);
        imgGuangOpen.setBounds(0, 0, imgGuangOpen.getMinimumWidth(),
                imgGuangOpen.getMinimumHeight());
        Drawable imgGuangClose = this.getResources().getDrawable(
                R.drawable.air_guangchumei_close);
        imgGuangClose.setBounds(0, 0, imgGuangClose.getMinimumWidth(),
                imgGuangClose.getMinimumHeight());
        if (mAir.ismGuangchumei() == true)
            mGuangchumeiTv
                    .setCompoundDrawables(null, imgGuangOpen, null, null);
        else
            mGuangchumeiTv.setCompoundDrawables(null, imgGuangClose, null,
                    null);

        Drawable imgAutoOpen = this.getResources().getDrawable(
                R.drawable.air_auto_open);
        imgAutoOpen.setBounds(0, 0, imgAutoOpen.getMinimumWidth(),
                imgAutoOpen.getMinimumHeight());
        Drawable imgAutoClose = this.getResources().getDrawable(
                R.drawable.air_auto_close);
        imgAutoClose.setBounds(0, 0, imgAutoClose.getMinimumWidth(),
                imgAutoClose.getMinimumHeight());
        if (mAir.ismAuto() == true)
            mAutoTv.setCompoundDrawables(null, imgAutoOpen, null, null);
        else
            mAutoTv.setCompoundDrawables(null, imgAutoClose, null, null);

        Drawable imgShaJunOpen = this.getResources().getDrawable(R.drawable.air_share_open);
        imgShaJunOpen.setBounds(0, 0, imgShaJunOpen.getMinimumWidth(),
                imgShaJunOpen.getMinimumHeight());
        Drawable imgShaJunClose = this.getResources().getDrawable(R.drawable.air_share_close);
        imgShaJunClose.setBounds(0, 0, imgShaJunClose.getMinimumWidth(),
                imgShaJunClose.getMinimumHeight());
        if (mAir.ismShare() == true)
            mShareTv.setCompoundDrawables(null, imgShaJunOpen, null,
                    null);
        else
            mShareTv.setCompoundDrawables(null, imgShaJunClose,
                    null, null);

        // Sets the label, background, title colour and icons from the pollution level. A value
        // that matches no case keeps the previous colours and icons.
        switch (mAir.mAirParams.getLevel()) {
        case LEVEL1:
            mLevelTv.setText("优");
            mAirLl.setBackgroundColor(getResources().getColor(R.color.pm25_level1));
            mTitle.setbackgroundColor(getResources().getColor(R.color.pm25_level1));
            if (mAir.ismPower())
                mOpenCloseIv.setImageResource(R.drawable.air_power_open_1);
            else
                mOpenCloseIv.setImageResource(R.drawable.air_power_close_1);
            mTimerIv.setImageResource(R.drawable.icon_timer_level_1);
            mFengIv.setImageResource(R.drawable.icon_feng_level_1);
            break;
        // LEVEL2 uses the level-3 colour and the _3 power icons, but the level_2 timer and fan
        // icons.
        case LEVEL2:
            mLevelTv.setText("良");
            mAirLl.setBackgroundColor(getResources().getColor(R.color.pm25_level3));
            mTitle.setbackgroundColor(getResources().getColor(R.color.pm25_level3));
            if (mAir.ismPower())
                mOpenCloseIv.setImageResource(R.drawable.air_power_open_3);
            else
                mOpenCloseIv.setImageResource(R.drawable.air_power_close_3);
            mTimerIv.setImageResource(R.drawable.icon_timer_level_2);
            mFengIv.setImageResource(R.drawable.icon_feng_level_2);
            break;
        // LEVEL3, LEVEL4 and LEVEL5 share the level-5 colour and icons; they differ only in the
        // label, which is the same for LEVEL4 and LEVEL5.
        case LEVEL3:
            mLevelTv.setText("良");
            mAirLl.setBackgroundColor(getResources().getColor(R.color.pm25_level5));
            mTitle.setbackgroundColor(getResources().getColor(R.color.pm25_level5));
            if (mAir.ismPower())
                mOpenCloseIv.setImageResource(R.drawable.air_power_open_5);
            else
                mOpenCloseIv.setImageResource(R.drawable.air_power_close_5);
            mTimerIv.setImageResource(R.drawable.icon_timer_level_3);
            mFengIv.setImageResource(R.drawable.icon_feng_level_3);
            break;
        case LEVEL4:
            mLevelTv.setText("污染");
            mAirLl.setBackgroundColor(getResources().getColor(R.color.pm25_level5));
            mTitle.setbackgroundColor(getResources().getColor(R.color.pm25_level5));
            if (mAir.ismPower())
                mOpenCloseIv.setImageResource(R.drawable.air_power_open_5);
            else
                mOpenCloseIv.setImageResource(R.drawable.air_power_close_5);
            mTimerIv.setImageResource(R.drawable.icon_timer_level_3);
            mFengIv.setImageResource(R.drawable.icon_feng_level_3);
            break;
        case LEVEL5:
            mLevelTv.setText("污染");
            mAirLl.setBackgroundColor(getResources().getColor(R.color.pm25_level5));
            mTitle.setbackgroundColor(getResources().getColor(R.color.pm25_level5));
            if (mAir.ismPower())
                mOpenCloseIv.setImageResource(R.drawable.air_power_open_5);
            else
                mOpenCloseIv.setImageResource(R.drawable.air_power_close_5);
            mTimerIv.setImageResource(R.drawable.icon_timer_level_3);
            mFengIv.setImageResource(R.drawable.icon_feng_level_3);
            break;
        default:
            break;
        }
        
        // Runs after the switch so that a powered-off device overrides whatever the level chose.
        // Example: LEVEL1 with power off ends with the off label, the close colour and the _close
        // icons.
        if(!mAir.ismPower()) {
            mLevelTv.setText("关");
            mAirLl.setBackgroundColor(getResources().getColor(R.color.pm25_close));
            mTitle.setbackgroundColor(getResources().getColor(R.color.pm25_close));
            mOpenCloseIv.setImageResource(R.drawable.air_power_close_close);
            mTimerIv.setImageResource(R.drawable.icon_timer_level_close);
            mFengIv.setImageResource(R.drawable.icon_feng_level_close);
        }
        
        // The fan label is refreshed on every redraw; the countdown text is refreshed only by the
        // countdown tick.
        showFenglevel();
    }
    
    /**
     * Shows the remaining time, formatted by MyTools, while the timer flag is set, and otherwise
     * shows the plain timer label. When the value reaches 0, every function is switched off
     * locally and the screen is redrawn. This changes mAir only and sends no command.
     */
    private void showCutDownTime() {
        if (mCutDownTimeTv != null && mAir != null && mAir.ismTimer()) {
            mCutDownTimeTv.setText(MyTools.getCutDownTime(mAir
                    .getmTimerLongTime()));
            if (mAir.getmTimerLongTime() == 0) {
                mAir.closeAllFunction();
                showParams();
            }
        } else
            mCutDownTimeTv.setText("定时");
    }
    
    /**
     * Shows the fan level followed by the level suffix while the fan flag is set, and the plain
     * fan label otherwise.
     */
    private void showFenglevel() {
        if(mFenglevelTv != null && mAir != null && mAir.ismFeng())
            mFenglevelTv.setText(mAir.getmFengLevel() + "档");
        else
            mFenglevelTv.setText("风量");
    }

    /**
     * Most controls pass through isCantnotOperate first. The auto and power controls do not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.air_fulizi_tv:
            if(isCantnotOperate() == false)
                fulizi();
            break;
        case R.id.air_jiare_tv:
            if(isCantnotOperate() == false)
                jiare();
            break;
        case R.id.air_jiashi_tv:
            if(isCantnotOperate() == false)
                jiashi();
            break;
        case R.id.air_guangchumei_tv:
            if(isCantnotOperate() == false)
                guangchumei();
            break;
        // Not gated, because isCantnotOperate returns true whenever auto is on; gating this tap
        // would leave no way to turn auto off here.
        case R.id.air_auto_tv:
            auto();
            break;
        case R.id.air_share_tv:
            if(isCantnotOperate() == false)
                share();
            break;
        case R.id.air_feng_ll:
            if(isCantnotOperate() == false)
                showSetFengWindow();
            break;
        // Not gated, because isCantnotOperate returns true while the power is off; gating this tap
        // would stop the device from being switched on here.
        case R.id.air_open_close_share_iv:
            openCloseAir();
            break;
        case R.id.air_timer_ll:
            if(isCantnotOperate() == false)
                showSetTimerWindow();
            break;
        default:
            break;
        }
    }
    
    /**
     * Both checks always run, so with auto on and the power off two notices appear and the result
     * is true. With auto off and the power on, no notice appears and the result is false.
     */
    private boolean isCantnotOperate() {
        boolean res = false;
        if(mAir.ismAuto()) {
            ShowNotice.showShortNotice(this, "智能模式下按键无效");
            res = true;
        }
            
        if(mAir.ismPower() == false){
            ShowNotice.showShortNotice(this, "设备已经关机");
            res = true;
        }
        return res;
    }
    
    /**
     * Sends the opposite of the current flag: close if it is set, open if it is clear. The flag
     * flips only in onOk, so a failed command leaves both mAir and the screen unchanged. jiare,
     * jiashi, guangchumei and auto follow the same pattern.
     */
    private void fulizi() {
        this.showWaitting();
        if(mAir.ismFulizi() == true) {
            mSystemCenter.closeAirFulizi(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    // The new value is written before showParams, which reads it.
                    mAir.setmFulizi(false);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        } else {
            mSystemCenter.openAirFulizi(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmFulizi(true);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        }
    }
    
    /**
     * Same toggle pattern as fulizi, applied to the jiare flag.
     */
    private void jiare() {
        this.showWaitting();
        if(mAir.ismJiare() == true) {
            mSystemCenter.closeAirJiare(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmJiare(false);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        } else {
            mSystemCenter.openAirJiare(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmJiare(true);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        }
    }
    
    /**
     * Same toggle pattern as fulizi, applied to the jiashi flag.
     */
    private void jiashi() {
        this.showWaitting();
        if(mAir.ismJiashi() == true) {
            mSystemCenter.closeAirJiashi(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmJiashi(false);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        } else {
            mSystemCenter.openAirJiashi(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmJiashi(true);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        }
    }
    
    /**
     * Same toggle pattern as fulizi, applied to the guangchumei flag.
     */
    private void guangchumei() {
        this.showWaitting();
        if(mAir.ismGuangchumei() == true) {
            mSystemCenter.closeAirGuangchumei(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmGuangchumei(false);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        } else {
            mSystemCenter.openAirGuangchumei(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmGuangchumei(true);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        }
    }
    
    /**
     * Same toggle pattern as fulizi for the auto flag. Turning auto on makes isCantnotOperate
     * block most other controls.
     */
    private void auto() {
        this.showWaitting();
        if(mAir.ismAuto() == true) {
            mSystemCenter.closeAirAuto(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmAuto(false);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        } else {
            mSystemCenter.openAirAuto(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmAuto(true);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        }
    }
    
    /**
     * Target share value, computed before the request and read again in onOk, so the value stored
     * locally matches the one sent.
     */
    boolean shareValue;
    private void share() {
        showWaitting();
        if(mAir.ismShare())
            shareValue = false;
        else
            shareValue = true;
        // Unlike the other toggles, share uses a single set call that carries the target value as
        // its last argument, instead of separate open and close calls.
        mSystemCenter.setAirShare(mAir, new NetCallBack(){

            @Override
            public void onTimeout() {
                networkUnreachable();
                closeWaitting();
            }

            @Override
            public void onOk(byte[] data) {
                mAir.setmShare(shareValue);
                closeWaitting();
                showParams();
            }

            @Override
            public void onNetError() {
                networkError();
                closeWaitting();
            }

            @Override
            public void onAckError(byte code) {
            }
            
        }, shareValue);
    }
    
    /**
     * Opens a full-screen popup that starts at the current fan level. Confirming closes it and
     * sends the chosen level; cancelling only closes it.
     */
    private void showSetFengWindow() {
        mFengView = new PopupFengView(this, mAir.getmFengLevel(), new IDialogSimpleInterface() {

            @Override
            public void onSure() {
                mSetFengWindow.dismiss();
                showWaitting();
                mSystemCenter.setAirFeng(mAir, new NetCallBack() {

                    @Override
                    public void onTimeout() {
                        networkUnreachable();
                        closeWaitting();
                    }

                    @Override
                    public void onOk(byte[] data) {
                        // The chosen level is read from the popup again when the reply arrives and
                        // saved to mAir only on success.
                        mAir.setmFengLevel(mFengView.getmNewLevel());
                        closeWaitting();
                        showParams();
                    }

                    @Override
                    public void onNetError() {
                        networkError();
                        closeWaitting();
                    }

                    @Override
                    public void onAckError(byte code) {

                    }
                    
                }, (byte)mFengView.getmNewLevel());
            }

            @Override
            public void onCancel() {
                mSetFengWindow.dismiss();
            }}
       );
        // The fourth argument makes the popup focusable, so it takes key and touch input while it
        // is shown.
        mSetFengWindow = new PopupWindow(mFengView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mSetFengWindow.setFocusable(true);
        mSetFengWindow.setOutsideTouchable(true);
        mSetFengWindow.setTouchable(true);
        mSetFengWindow.setAnimationStyle(R.style.popupAnimation);
        // Anchored to the root layout, at the bottom and centred horizontally.
        mSetFengWindow.showAtLocation((View) this.findViewById(R.id.activity_air_main_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    /**
     * Same flow as showSetFengWindow, but for the timer. The popup starts at the current timer
     * value, and its chosen hour is sent as a byte.
     */
    private void showSetTimerWindow() {
        mTimerView = new PopupAirTimerSelectView(this, mAir.getmTimer(), new IDialogSimpleInterface() {

            @Override
            public void onSure() {
                mSetTimerWindow.dismiss();
                showWaitting();
                mSystemCenter.setAirTimer(mAir, new NetCallBack() {

                    @Override
                    public void onTimeout() {
                         networkUnreachable();
                         closeWaitting();
                    }

                    @Override
                    public void onOk(byte[] data) {
                        // The hour is stored only after the device acknowledges it. The countdown
                        // text then follows mAir's timer flag and remaining value.
                        mAir.setmTimer(mTimerView.getHour());
                        closeWaitting();
                        showParams();
                    }

                    @Override
                    public void onNetError() {
                        networkError();
                        closeWaitting();
                    }

                    @Override
                    public void onAckError(byte code) {

                    }
                    
                }, (byte)mTimerView.getHour());
            }

            @Override
            public void onCancel() {
                mSetTimerWindow.dismiss();
            }
            
        });
        mSetTimerWindow = new PopupWindow(mTimerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mSetTimerWindow.setFocusable(true);
        mSetTimerWindow.setOutsideTouchable(true);
        mSetTimerWindow.setTouchable(true);
        mSetTimerWindow.setAnimationStyle(R.style.popupAnimation);
        mSetTimerWindow.showAtLocation((View) this.findViewById(R.id.activity_air_main_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    /**
     * Toggles the power. A successful close also clears every function flag locally, so the redraw
     * shows all toggles off together with the off colours.
     */
    private void openCloseAir() {
        this.showWaitting();
        if(mAir.ismPower() == true) {
            mSystemCenter.closeAirPower(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    // setmPower(false) is called before closeAllFunction and showParams, so the
                    // redraw takes the powered-off branch.
                    mAir.setmPower(false);
                    mAir.closeAllFunction();
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        } else {
            mSystemCenter.openAirPower(mAir, new NetCallBack() {

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onOk(byte[] data) {
                    mAir.setmPower(true);
                    closeWaitting();
                    showParams();
                }

                @Override
                public void onNetError() {
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte code) {

                }
                
            });
        }
    }

    /**
     * Instance handler created on the main thread. The static runnables reach it only through
     * mRefreshMsgHandler, which is why that field is rebound in onResume.
     */
    @SuppressLint("HandlerLeak")
    private Handler mMessageHandler =new Handler(){
		@Override
          public void handleMessage(Message msg) {
              // Routes each message code: a background refresh reports no network failures, and a
              // countdown message only redraws the timer text.
              switch(msg.what) {                  
                  case BG_REFRESH_MSG:
                      requestData(true);
                      break;
                  case CUTDOWN_MSG:
                      showCutDownTime();
                      break;
                  default:
             }    
         }
     };
  
     // Periodic background refresh of the device state
     private static Runnable mRefreshRunnable = new Runnable() {
         public void run() {
         	// Each run asks the bound handler for a silent refresh, then schedules itself again.
         	// The loop continues until removeCallbacks is called in onPause or myexit.
         	Message msg = Message.obtain();
 	        msg.what = BG_REFRESH_MSG;
 	        mRefreshMsgHandler.sendMessage(msg);
             mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
         }
     };
  
     // Ticks every second and decrements the remaining timer time
     private static Runnable mCutDownRunnable = new Runnable() {
         public void run() {
         	// Runs on the main thread, so the message is handled only after this method returns
         	// and the decrement below has happened. Example: remaining 3, the tick stores 2 and
         	// showCutDownTime shows 2; when it reaches 0, the next redraw switches the functions
         	// off.
         	Message msg = Message.obtain();
 	        msg.what = CUTDOWN_MSG;
 	        mRefreshMsgHandler.sendMessage(msg);
 	        // The value is lowered on every tick, whether or not the timer flag is set.
 	        mAir.setmTimerLongTime(mAir.getmTimerLongTime()-1);
             mRefreshHandler.postDelayed(mCutDownRunnable, CUTDOWN_TIME);
         }
     };
     
     /**
      * Reports a timeout; the dialog is closed first so the notice is not hidden behind it.
      */
     private void networkUnreachable(){
    	 closeWaitting();
    	 ShowNotice.showShortNotice(this, MyTools.getString(this,R.string.net_very_slow));
     }
     
     /**
      * Reports a network error, using the same order as networkUnreachable.
      */
     private void networkError(){
    	 closeWaitting();
    	 ShowNotice.showShortNotice(this, MyTools.getString(this,R.string.net_not_connect));
     }
	 
     /**
      * Back is consumed: it vibrates with 60 passed to VibrateUtil, stops the runnables through
      * myexit and returns true. Every other key is handled by the default behaviour.
      */
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         switch (keyCode) {
             case KeyEvent.KEYCODE_BACK:
                 VibrateUtil.vSimple(this,60);
                 myexit();
                 break;
             default:
                 return super.onKeyDown(keyCode, event);
         }
         return true;
     }
	 
	/**
	 * Rebinds the static message handler to this instance, then starts both loops: the first
	 * refresh comes after mRefreshTime and the first countdown tick after one second.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	    mRefreshMsgHandler = mMessageHandler;
	    mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
	    mRefreshHandler.postDelayed(mCutDownRunnable, CUTDOWN_TIME);
	}
	
	/**
	 * Stops both loops so no refreshes or ticks run while the screen is not in front; onResume
	 * starts them again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	    mRefreshHandler.removeCallbacks(mRefreshRunnable);
	    mRefreshHandler.removeCallbacks(mCutDownRunnable);
	}

	/**
	 * Clears the static handler only if it still points at this instance, so a screen resumed
	 * later keeps its own binding.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRefreshMsgHandler == mMessageHandler)
			mRefreshMsgHandler = null;
	}

	/**
	 * Removes both runnables before finishing, the same as onPause does, then closes the screen.
	 */
	private void myexit() {
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
		mRefreshHandler.removeCallbacks(mCutDownRunnable);
		finish();

	}
	
    /**
     * Shows the dialog only if it exists and is not already visible.
     */
    private void showWaitting() {
		if (mWaittingDialog != null && !mWaittingDialog.isShowing())
			mWaittingDialog.show();
	}
	
	/**
	 * Dismisses the dialog only if it is visible, so the several callbacks that call this after
	 * one request cause no error.
	 */
	private void closeWaitting(){
		if (mWaittingDialog != null && mWaittingDialog.isShowing())
			mWaittingDialog.dismiss();
	}
	
	
}
