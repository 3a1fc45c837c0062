/*
 * Guides the user through adding a smart device in three steps: choose a device type, enter the
 * Wi-Fi SSID and passwords, then confirm, after which the phone sends the network credentials to
 * the device. Depending on the chosen type, provisioning runs either through an Esptouch AsyncTask
 * or through HF SmartLink followed by a second UDP stage over SciConfigureUDPSocket. Esptouch
 * devices and some UDP-configured types are saved to the local device database as soon as the
 * device answers. AIR, O2 and DETECTOR devices configured over UDP are saved only after
 * SystemCenter's LAN discovery reports them to mMessageHandler, within a 20-second check. The
 * step, device type, mSecond flag and the static mConfigureOk flag are shared between the UI
 * handlers and these asynchronous callbacks. On success the SSID and password are stored in
 * preferences, and the new device bean is handed to the device information screen.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.sci.cfg.SciConfigureUDPSocket;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.MessageManager;
import com.aldaza.tech.midi.smart.app.SystemConfig;
import com.aldaza.tech.midi.smart.app.SystemPrefs;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.DialogSimpleTip;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;

/**
 * Holds the wizard state from the step buttons through to the asynchronous provisioning callbacks,
 * which all report back through fields of this activity.
 */
public class ActivityAddDevice extends Activity {
    private ImageView mStepIv;
    private LinearLayout mStep1Ll;
    private LinearLayout mStep2Ll;
    private Spinner mDeviceTypeSpinner;
    private ArrayAdapter<String> mDeviceTypeAdapter;
    private TitleView mTitle;
    private EditText mSsidEt;
    private EditText mSsidPwdEt;
    private EditText mDevicePwdEt;
    private CheckBox mShowPwdCb;

    private LoadingDialog mLoadingDialog;
    private DialogSimpleTip mDialogSure;
    private DialogSimpleTip mDialoNotice;
    private EspWifiAdminSimple mWifiAdmin;
    private Context mParent;
    /**
     * Created with the activity on the main thread, so configuration callbacks from other threads
     * post through it before touching views, dialogs or the database.
     */
    private Handler handler = new Handler();
    /**
     * Used only for the delayed 20-second check that reports failure when a UDP-configured device
     * has not appeared in LAN discovery.
     */
    private Handler mQueryTypeHandler = new Handler();
    private DBSmartDeviceUtils mDBSmartDeviceUtils;
    //sci协议接口
    private SciConfigureUDPSocket mPlugCfgSocket;
    //HF模块配置接口
    private SmartLinkManipulator sm;
    /**
     * Latest Esptouch task; stopEspTask cancels it when the loading dialog is cancelled or the
     * activity is destroyed.
     */
    private EsptouchAsyncTask2 mEspTask;
    /**
     * Bean for AIR, O2 and DETECTOR devices configured over UDP: mSciCfgCallBack fills in MAC,
     * SSID and password, and mMessageHandler adds the type and name once the device is found on
     * the LAN, then saves it.
     */
    private SmartDeviceBean mNewSdb = new SmartDeviceBean();

    /**
     * STEP1 picks the device type, STEP2 collects the SSID and passwords, and STEP3 confirms and
     * starts provisioning.
     */
    private enum CfgStep {
        CFG_STEP1, CFG_STEP2, CFG_STEP3
    }

    /**
     * Changed only by goToPreStep and goToNextStep and rendered by showStep.
     */
    private CfgStep mStep;

    /**
     * Set from the spinner position in showStep3 and read by every later callback to decide how to
     * configure, name and save the device.
     */
    private SmartDeviceBean.SmartDeviceType mDeviceType;

    /**
     * True only for spinner position 6, which shares the DETECTOR type but is provisioned through
     * Esptouch instead of HF SmartLink.
     */
    private boolean mSecond;

    /**
     * initData replaces this with localized titles in the same order before the adapter is built;
     * showStep3 maps spinner positions by this order.
     */
    private String[] DeviceTypes = {"检测仪", "空气净化器", "制氧机", "插座",
            "取暖器", "墙壁开关", "检测仪2代", "净水机", "洁身器", "防沉迷"};

    /**
     * Static, so one flag is shared by every instance of the activity; beginBrodcast clears it for
     * each attempt, and mMessageHandler sets it so the 20-second check does not report a result
     * that was already handled.
     */
    private static boolean mConfigureOk = false;

    private SystemCenter mSystemCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData binds the adapter to the spinner and
        // draws step one; mWifiAdmin must exist before espSmartCfg reads the connected BSSID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        mParent = this;
        mWifiAdmin = new EspWifiAdminSimple(this);
        initView();
        initData();
        run();

    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.add_device_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setRightButton(R.drawable.title_btn_next);
        // Back: on step one it leaves the activity, otherwise it moves one step back and redraws;
        // from STEP3 it returns to the SSID form.
        mTitle.setLeftButton("", new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (mStep == CfgStep.CFG_STEP1) {
                    ActivityAddDevice.this.finish();
                } else {
                    goToPreStep();
                    showStep();
                }
            }
        });
        // Next: advances the step and redraws; at STEP3 the step stays STEP3 and showStep opens
        // the confirmation dialog again.
        mTitle.setRightButton("", new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The previous step is kept to detect a failed STEP2 check, where goToNextStep
                // leaves mStep at STEP2; redrawing then would let showStep2 reset the SSID field
                // to the connected network.
                CfgStep preStep = mStep;
                goToNextStep();
                // A rejected STEP2 input keeps the fields as typed.
                if (preStep != CfgStep.CFG_STEP2 || mStep != CfgStep.CFG_STEP2) {
                    showStep();
                }
            }
        });
        mTitle.showTitleName(getResources().getString(R.string.title_add_new_device));

        mStepIv = (ImageView) findViewById(R.id.add_device_step_iv);
        mStep1Ll = (LinearLayout) findViewById(R.id.add_device_step1_ll);
        mDeviceTypeSpinner = (Spinner) mStep1Ll.findViewById(R.id.add_plug_device_type_spinner);

        mStep2Ll = (LinearLayout) findViewById(R.id.add_device_step2_plug_ll);
        mSsidEt = (EditText) findViewById(R.id.add_plug_ssid_edittext);
        mSsidPwdEt = (EditText) findViewById(R.id.add_plug_ssid_pwd_edittext);
        mDevicePwdEt = (EditText) findViewById(R.id.add_plug_plug_pwd_edittext);
        // The device password field is masked and set invisible, but checkDevicePwd still
        // validates its text and the save paths store it as the device password.
        mDevicePwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mDevicePwdEt.setVisibility(View.INVISIBLE);

        mShowPwdCb = (CheckBox) findViewById(R.id.add_plug_pwd_checkbox);
        // Switches only the Wi-Fi password field between visible and masked input, with a short
        // vibration on each change.
        mShowPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                VibrateUtil.vSimple(mParent, 60);
                if (isChecked) {
                    mSsidPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mSsidPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
            }
        });
    }

    private void initData() {
        // The titles must keep the order that showStep3 maps to device types: for example position
        // 3 is PLUG86 and position 6 is the second DETECTOR entry.
        String[] typeTable = {MyTools.getString(this, R.string.device_detector_title),
                MyTools.getString(this, R.string.device_air_title),
                MyTools.getString(this, R.string.device_oxygen_title),
                MyTools.getString(this, R.string.device_plug_title),
                MyTools.getString(this, R.string.device_heat_title),
                MyTools.getString(this, R.string.device_wallswitch_title),
                MyTools.getString(this, R.string.device_detector2_title),
                MyTools.getString(this, R.string.device_water_title),
                MyTools.getString(this, R.string.device_bodyclean_title),
                MyTools.getString(this, R.string.device_antigame_title)};
        DeviceTypes = typeTable;
        mSystemCenter = SystemCenter.getInstance();

        mDBSmartDeviceUtils = new DBSmartDeviceUtils(this);
        mDeviceTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, DeviceTypes);
        mDeviceTypeSpinner.setAdapter(mDeviceTypeAdapter);
        mDeviceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Created before anything can call showWaitting or closeWaitting; cancelling it is how the
        // user aborts a running provisioning attempt.
        mLoadingDialog = new LoadingDialog(this);
        // Cancelling the loading dialog stops the Esptouch, HF SmartLink and UDP configuration,
        // whichever one was started.
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopEspTask();
                if (sm != null)
                    sm.StopConnection();
                if (mPlugCfgSocket != null)
                    mPlugCfgSocket.stop();
            }
        });
        // The UDP configuration socket is built once here and reused by sciSmartCfg for every
        // attempt.
        if (mPlugCfgSocket == null) {
            mPlugCfgSocket = new SciConfigureUDPSocket(this);
        }
        // Starts the wizard at step one; showStep needs the views that initView looked up.
        mStep = CfgStep.CFG_STEP1;
        showStep();
    }

    /**
     * Stores the phone's Wi-Fi MAC under the global PhoneMac preference only when none is stored
     * yet, so later launches keep the first value saved.
     */
    @SuppressLint("NewApi")
    private void run() {
        // 获取本机的MacAddress
        if (SystemPrefs.getPrefs(this).getGlobalString("PhoneMac").isEmpty())
            SystemPrefs.getPrefs(this).putGlobalString("PhoneMac", getLocalMacAddress(this));
    }

    /**
     * 获得手机的mac地址
     *
     * @param context 上下文
     * @return 返回地址
     */
    public String getLocalMacAddress(Context context) {

        // Reads the MAC from the current Wi-Fi connection info and returns a fixed all-zero
        // colon-separated string when the platform reports none, so the result is never null.
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        return info.getMacAddress() == null ? "00:00:00:00:00:00" : info.getMacAddress();
    }

    /**
     * Moves one step back; STEP1 has no case because the back button finishes the activity there
     * instead.
     */
    private void goToPreStep() {
        switch (mStep) {
            case CFG_STEP2:
                mStep = CfgStep.CFG_STEP1;
                break;
            case CFG_STEP3:
                mStep = CfgStep.CFG_STEP2;
                break;
        }
    }

    /**
     * Moves one step forward; only the move from STEP2 to STEP3 depends on input validation.
     */
    private void goToNextStep() {
        switch (mStep) {
            case CFG_STEP1:
                mStep = CfgStep.CFG_STEP2;
                break;
            case CFG_STEP2:
                // On invalid input the step stays at STEP2 and the fields keep what was typed.
                if (checkParams()) {
                    mStep = CfgStep.CFG_STEP3;
                }
                break;
            // STEP3 has no next step, so it stays put and showStep shows the confirmation dialog
            // again.
            case CFG_STEP3:
                mStep = CfgStep.CFG_STEP3;
                break;
        }
    }

    /**
     * Checks the SSID, Wi-Fi password and device password in that order and shows a notice only
     * for the first failing field; it returns true when all three pass.
     */
    private boolean checkParams() {
        boolean res = false;
        if (!checkSsid()) {
            ShowNotice.showShortNotice(mParent, MyTools.getString(mParent, R.string.ssid_error));
        } else if (!checkSsidPwd()) {
            ShowNotice.showShortNotice(mParent, MyTools.getString(mParent, R.string.ssid_pwd_error));
        } else if (!checkDevicePwd()) {
            ShowNotice.showShortNotice(mParent, MyTools.getString(mParent, R.string.device_pwd_error));
        } else {
            res = true;
        }
        return res;
    }

    private boolean checkSsid() {
        // The SSID must contain something other than whitespace; "   " is rejected after trimming.
        return !mSsidEt.getText().toString().trim().equals("");
    }

    private boolean checkSsidPwd() {
        String ssidPwd = mSsidPwdEt.getText().toString().trim();
        // Accepts a password that is empty after trimming or has at least 8 characters: "abcdefg"
        // (7) fails and "abcdefgh" (8) passes.
        return ssidPwd.length() >= 8 || ssidPwd.length() == 0 ? true : false;
    }

    private boolean checkDevicePwd() {
        // Accepts either no text or exactly six ASCII digits: "123456" passes, "12345" fails on
        // length and "12345a" fails in the digit loop.
        boolean res = true;
        String devicePwd = mDevicePwdEt.getText().toString();
        if (devicePwd != null && devicePwd.length() != 0 && devicePwd.length() != 6) {
            res = false;
        } else {
            for (int i = 0; i < devicePwd.length(); i++) {
                if (devicePwd.charAt(i) < '0' || devicePwd.charAt(i) > '9') {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * STEP3 does not draw a screen directly; it opens the confirmation dialog, whose OK button
     * calls showStep3.
     */
    private void showStep() {
        switch (mStep) {
            case CFG_STEP1:
                showStep1();
                break;
            case CFG_STEP2:
                showStep2();
                break;
            case CFG_STEP3:
                showCfgNotice();
                break;
        }
    }

    private void showStep1() {
        mStep1Ll.setVisibility(View.VISIBLE);
        mStep2Ll.setVisibility(View.GONE);
        mStepIv.setImageResource(R.drawable.step1);
    }

    /**
     * Each time step two is shown, the SSID field is reset to the network the phone is connected
     * to, which is why a rejected Next press skips this redraw.
     */
    private void showStep2() {
        mStep1Ll.setVisibility(View.GONE);
        mStep2Ll.setVisibility(View.VISIBLE);
        mStepIv.setImageResource(R.drawable.step2);
        mSsidEt.setText(Utils.getSSid(this));

        // switchToPlugInfo writes pre_ssid and pre_ssid_pwd after a successful setup; the stored
        // password is filled in only when the current SSID equals the stored one, otherwise the
        // password field keeps its text.
        String preSsid = SystemPrefs.getPrefs(this).getGlobalString("pre_ssid");
        if (mSsidEt.getText().toString().equals(preSsid)) {
            mSsidPwdEt.setText(SystemPrefs.getPrefs(this).getGlobalString("pre_ssid_pwd"));
        }
    }

    private void showStep3() {
        // Hides both forms, maps the spinner position to a device type and starts provisioning at
        // once; mSecond is reset first, so only position 6 leaves it true.
        mStep1Ll.setVisibility(View.GONE);
        mStep2Ll.setVisibility(View.GONE);
        mStepIv.setImageResource(R.drawable.step3);
        mSecond = false;
        // Positions follow the typeTable order in initData, so position 3 gives PLUG86 and
        // position 6 gives DETECTOR with mSecond set.
        if (mDeviceTypeSpinner.getSelectedItemPosition() == 0) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.DETECTOR;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 1) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.AIR;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 2) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.O2;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 3) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.PLUG86;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 4) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.WARM;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 5) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.WALLSWITCH;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 6) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.DETECTOR;
            mSecond = true;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 7) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.CLEANWATER;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 8) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.CLEANBODY;
        } else if (mDeviceTypeSpinner.getSelectedItemPosition() == 9) {
            mDeviceType = SmartDeviceBean.SmartDeviceType.ANTIGAME;
        }
        beginBrodcast();
    }

    private void showCfgNotice() {
        // Asks for confirmation before provisioning; OK runs showStep3, and Cancel only closes the
        // dialog while mStep stays STEP3.
        mDialoNotice = new DialogSimpleTip(mParent, getResources().getString(R.string.tip2),
                getResources().getString(R.string.configure_notice), true, new IDialogSimpleInterface() {

            @Override
            public void onSure() {
                showStep3();
                mDialoNotice.dismiss();
            }

            @Override
            public void onCancel() {
                mDialoNotice.dismiss();
            }
        });
        mDialoNotice.show();
    }

    private void beginBrodcast() {
        // Shows the cancelable loading dialog, clears the shared success flag and chooses the path
        // by type: Esptouch for PLUG86, CLEANWATER, CLEANBODY, ANTIGAME, WARM, PLUG, WALLSWITCH
        // and the mSecond detector, and HF SmartLink for AIR, O2 and the other DETECTOR.
        showWaitting();
        mConfigureOk = false;
        switch (mDeviceType) {
            case PLUG86:
            case CLEANWATER:
            case CLEANBODY:
            case ANTIGAME:
            case WARM:
                espSmartCfg(mSsidEt.getText().toString(), mSsidPwdEt.getText().toString(), mDeviceType);
                break;
            case AIR:
                hfSmartCfg(mSsidEt.getText().toString(), mSsidPwdEt.getText().toString());
                break;
            case O2:
                hfSmartCfg(mSsidEt.getText().toString(), mSsidPwdEt.getText().toString());
                break;
            case DETECTOR:
                if (mSecond) {//为配置检测仪2代
                    espSmartCfg(mSsidEt.getText().toString(), mSsidPwdEt.getText().toString(), mDeviceType);
                } else {//配置检测仪1代
                    hfSmartCfg(mSsidEt.getText().toString(), mSsidPwdEt.getText().toString());
                }
                break;
            case PLUG:
                espSmartCfg(mSsidEt.getText().toString(), mSsidPwdEt.getText().toString(), mDeviceType);
                break;
            case WALLSWITCH:
                espSmartCfg(mSsidEt.getText().toString(), mSsidPwdEt.getText().toString(), mDeviceType);
                break;
        }
    }

    private void espSmartCfg(String ssid, String pwd, SmartDeviceBean.SmartDeviceType type) {
        // The task parameters are passed in the order doInBackground reads them: SSID, BSSID of
        // the access point the phone is on, password, and the hidden-SSID flag.
        String apBssid = mWifiAdmin.getWifiConnectedBssid();
        String isSsidHiddenStr = "NO";
        mEspTask = new EsptouchAsyncTask2();
        mEspTask.execute(ssid, apBssid, pwd, isSsidHiddenStr);

    }

    private void stopEspTask() {
        // cancel(true) interrupts the AsyncTask worker, and interrupt asks the inner EsptouchTask
        // to stop; the inner task stays null until doInBackground creates it.
        if (mEspTask != null) {
            mEspTask.cancel(true);
            if (mEspTask.mEsptouchTask != null)
                mEspTask.mEsptouchTask.interrupt();
        }
    }

    private void hfSmartCfg(String ssid, String pwd) {
        // First HF stage: the shared manipulator sends the SSID and password, and mHFCfgCallback
        // receives either the module's MAC and IP or a timeout.
        sm = SmartLinkManipulator.getInstence(this);
        sm.setConnection(ssid, pwd);
        sm.Startconnection(mHFCfgCallback);
    }

    private void sciSmartCfg(String ssid, String pwd, String devicePwd, byte[] deviceMac, String ip) {
        // Second stage after HF SmartLink: sends the Wi-Fi settings, SystemConfig.SERVER_IP, a
        // port chosen by type and the device password over UDP, after setIp with the module IP
        // when one is given. PLUG86, CLEANWATER and PLUG use startCfg without the MAC, AIR, O2 and
        // DETECTOR use startCfg2 with the MAC bytes, and results arrive in mSciCfgCallBack.
        if (ip != null)
            mPlugCfgSocket.setIp(ip);
        switch (mDeviceType) {
            case PLUG86:
                mPlugCfgSocket.startCfg(ssid, pwd, SystemConfig.SERVER_IP, 5100, devicePwd, true, mSciCfgCallBack);
                break;
            case AIR:
                mPlugCfgSocket.startCfg2(ssid, pwd, SystemConfig.SERVER_IP, 5099, devicePwd, deviceMac, true, mSciCfgCallBack);
                break;
            case O2:
                mPlugCfgSocket.startCfg2(ssid, pwd, SystemConfig.SERVER_IP, 5089, devicePwd, deviceMac, true, mSciCfgCallBack);
                break;
            case DETECTOR:
                mPlugCfgSocket.startCfg2(ssid, pwd, SystemConfig.SERVER_IP, 5099, devicePwd, deviceMac, true, mSciCfgCallBack);
                break;
            case CLEANWATER:
                mPlugCfgSocket.startCfg(ssid, pwd, SystemConfig.SERVER_IP, 5120, devicePwd, true, mSciCfgCallBack);
                break;
            case PLUG:
                mPlugCfgSocket.startCfg(ssid, pwd, SystemConfig.SERVER_IP, 5100, devicePwd, true, mSciCfgCallBack);
                break;
        }
    }

    private void showCfgFlDialog() {
        // Shown after a timeout or failure in either configuration stage; both buttons only
        // dismiss it, so the user can retry from STEP3 with Next.
        mDialogSure = new DialogSimpleTip(mParent, getResources().getString(R.string.tip2),
                getResources().getString(R.string.configure_fl), true, new IDialogSimpleInterface() {

            @Override
            public void onSure() {
                mDialogSure.dismiss();
            }

            @Override
            public void onCancel() {
                mDialogSure.dismiss();
            }
        });
        mDialogSure.show();

    }

    /**
     * Runs the Esptouch exchange off the main thread, then on success saves the new device and
     * opens it on the main thread.
     */
    private class EsptouchAsyncTask2 extends AsyncTask<String, Void, IEsptouchResult> {
        /**
         * Set on the worker thread in doInBackground and read by stopEspTask on the main thread to
         * interrupt it.
         */
        private IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute() {
            Log.i("sunke", "esppreexe");
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            String apSsid = params[0];
            String apBssid = params[1];
            String apPassword = params[2];
            String isSsidHiddenStr = params[3];
            boolean isSsidHidden = false;
            Log.i("sunke", "espdoback" + apSsid + apBssid);

            // Only the exact string "YES" marks the SSID as hidden, and espSmartCfg passes "NO".
            if (isSsidHiddenStr.equals("YES")) {
                isSsidHidden = true;
            }
            // A cancel that arrives before the Esptouch task is created skips it entirely.
            if (isCancelled()) {
                return null;
            }
            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
                    isSsidHidden, ActivityAddDevice.this);
            // executeForResult blocks this worker thread until Esptouch returns a result.
            IEsptouchResult result = mEsptouchTask.executeForResult();
            return result;
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
            Log.i("sunke", "onpostexecute");
            // A cancelled Esptouch result is ignored; stopEspTask runs only from the loading
            // dialog's cancel listener and from onDestroy, and both of those close the dialog.
            if (!result.isCancelled()) {
                if (result.isSuc()) {
                    // Builds a colon-separated MAC from the first 12 characters of the reported
                    // BSSID: "18fe34a1b2c3" becomes "18:fe:34:a1:b2:c3", and a shorter BSSID would
                    // throw StringIndexOutOfBoundsException.
                    StringBuffer sb = new StringBuffer();
                    sb.append(result.getBssid().charAt(0));
                    sb.append(result.getBssid().charAt(1));
                    sb.append(":");
                    sb.append(result.getBssid().charAt(2));
                    sb.append(result.getBssid().charAt(3));
                    sb.append(":");
                    sb.append(result.getBssid().charAt(4));
                    sb.append(result.getBssid().charAt(5));
                    sb.append(":");
                    sb.append(result.getBssid().charAt(6));
                    sb.append(result.getBssid().charAt(7));
                    sb.append(":");
                    sb.append(result.getBssid().charAt(8));
                    sb.append(result.getBssid().charAt(9));
                    sb.append(":");
                    sb.append(result.getBssid().charAt(10));
                    sb.append(result.getBssid().charAt(11));
                    Toast.makeText(ActivityAddDevice.this, "第二步成功:" + sb.toString(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(ActivityAddDevice.this, MyTools.getString(ActivityAddDevice.this, R.string.finish_config), Toast.LENGTH_SHORT).show();
                    // The new bean gets the formatted MAC and the trimmed device password; its
                    // SSID, type ordinal and default name depend on mDeviceType.
                    SmartDeviceBean sdb86 = new SmartDeviceBean();
                    sdb86.setSmartdevice_find(0);
                    sdb86.setSmartdevice_mac(sb.toString());
                    sdb86.setSmartdevice_pwd(mDevicePwdEt.getText().toString().trim());
                    switch (mDeviceType) {
                        case PLUG86:
                            sdb86.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            sdb86.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.PLUG86.ordinal());
                            sdb86.setSmartdevice_name(MyTools.getString(ActivityAddDevice.this, R.string.device_plug_addtitle));
                            break;
                        case DETECTOR:
                            sdb86.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            sdb86.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.DETECTOR.ordinal());
                            sdb86.setSmartdevice_name("新添加检测仪2代");
                            break;
                        case CLEANWATER:
                            sdb86.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            sdb86.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.CLEANWATER.ordinal());
                            sdb86.setSmartdevice_name(MyTools.getString(ActivityAddDevice.this, R.string.device_water_addtitle));
                            break;
                        case CLEANBODY:
                            sdb86.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            sdb86.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.CLEANBODY.ordinal());
                            sdb86.setSmartdevice_name("新添加洁身器");
                            break;
                        case ANTIGAME:
                            sdb86.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            sdb86.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.ANTIGAME.ordinal());
                            sdb86.setSmartdevice_name("新添加防沉迷");
                            break;
                        case WARM:
                            sdb86.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            sdb86.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.WARM.ordinal());
                            sdb86.setSmartdevice_name("新添加取暖器");
                            break;
                        // For the wall switch, the device's own MAC is stored in the SSID field
                        // instead of the network name.
                        case WALLSWITCH:
                            sdb86.setSmartdevice_ssid(sb.toString());
                            sdb86.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.WALLSWITCH.ordinal());
                            sdb86.setSmartdevice_name("新添加墙壁开关");
                            break;
                    }
                    sdb86.setSmartdevice_icon("");
                    // Saved before navigation, because switchToPlugInfo finishes this activity.
                    mDBSmartDeviceUtils.insertSmartDevice(sdb86);
                    closeWaitting();
                    // For PLUG86 and ANTIGAME a background query is sent through
                    // refreshPlug86Data, and the main thread then waits two seconds before leaving
                    // the screen.
                    if (mDeviceType == SmartDeviceBean.SmartDeviceType.PLUG86
                            || mDeviceType == SmartDeviceBean.SmartDeviceType.ANTIGAME) {
                        refreshPlug86Data(sdb86, true);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                    }
                    switchToPlugInfo(sdb86);
                } else {
                    Toast.makeText(ActivityAddDevice.this, MyTools.getString(ActivityAddDevice.this, R.string.config_error), Toast.LENGTH_SHORT).show();
                    closeWaitting();
                }
            }
        }

    }

    private void switchToPlugInfo(SmartDeviceBean sdb) {
        // Remembers the SSID and Wi-Fi password for showStep2 on the next setup, opens the
        // information screen with the bean as a Parcelable keyed by that activity's class name,
        // and finishes this one.
        SystemPrefs.getPrefs(this).putGlobalString("pre_ssid", mSsidEt.getText().toString());
        SystemPrefs.getPrefs(this).putGlobalString("pre_ssid_pwd", mSsidPwdEt.getText().toString());

        Intent mainIntent = new Intent(this, ActivityDevicceInformation.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ActivityDevicceInformation.class.getName(), sdb);
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
        this.finish();
    }

    private void showWaitting() {
        // Shows the dialog only when it is not already showing, so repeated calls do nothing
        // extra.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }


    private void closeWaitting() {
        // Dismisses only a dialog that is showing, because many callbacks and onDestroy can each
        // call this in the same attempt.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Results of the UDP stage; each callback posts its work through handler, so views, dialogs
     * and the database are used on the main thread.
     */
    private SciConfigureUDPSocket.SciCfgCallBack mSciCfgCallBack = new SciConfigureUDPSocket.SciCfgCallBack() {
        @Override
        public void onTimeOut() {
            // Timeout and failure are handled the same way: close the loading dialog, stop the
            // socket and show the failure dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityAddDevice.this, "配置超时", Toast.LENGTH_SHORT).show();
                    closeWaitting();
                    mPlugCfgSocket.stop();
                    showCfgFlDialog();
                }
            });
        }

        @Override
        public void onOk(final SciConfigureUDPSocket.Module m) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityAddDevice.this, "第二步成功:" + m.mac, Toast.LENGTH_SHORT).show();
                    // PLUG86, CLEANWATER and PLUG are saved immediately; AIR, O2 and DETECTOR are
                    // only prepared in mNewSdb and saved later by mMessageHandler when LAN
                    // discovery reports the same MAC.
                    switch (mDeviceType) {
                        case PLUG86:
                            Toast.makeText(ActivityAddDevice.this, "配置完成", Toast.LENGTH_SHORT).show();
                            SmartDeviceBean sdb86 = new SmartDeviceBean();
                            sdb86.setSmartdevice_find(0);
                            sdb86.setSmartdevice_mac(m.mac);
                            sdb86.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            sdb86.setSmartdevice_pwd(mDevicePwdEt.getText().toString().trim());
                            sdb86.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.PLUG86.ordinal());
                            sdb86.setSmartdevice_name("新添加86开关");
                            sdb86.setSmartdevice_icon("");
                            mDBSmartDeviceUtils.insertSmartDevice(sdb86);
                            closeWaitting();
                            refreshPlug86Data(sdb86, true);
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                            switchToPlugInfo(sdb86);
                            break;
                        case AIR:
                        case O2:
                        case DETECTOR:
                            // The type and name are left unset here, and mMessageHandler fills
                            // them in from the discovered device's type.
                            mNewSdb.setSmartdevice_find(0);
                            mNewSdb.setSmartdevice_mac(m.mac);
                            mNewSdb.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            mNewSdb.setSmartdevice_pwd(mDevicePwdEt.getText().toString().trim());
                            mNewSdb.setSmartdevice_icon("");
                            // 20秒内未在局域网中找到该设备则提示配置失败
                            mQueryTypeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 20 seconds after onOk; mMessageHandler sets
                                    // mConfigureOk on both a match and a type mismatch, so only a
                                    // device that was never seen in that time produces this
                                    // notice.
                                    if (!mConfigureOk) {
                                        closeWaitting();
                                        ShowNotice.showShortNotice(ActivityAddDevice.this, "配置失败，请重新配置");
                                    }
                                }
                            }, 1000 * 20);
                            // Restarts LAN discovery, which onResume stopped, so the device's
                            // reply reaches mMessageHandler; queryAirOnline is given callbacks
                            // that do nothing, so discovery and the 20-second check decide the
                            // outcome.
                            mSystemCenter.reStartLocalFind();
                            mSystemCenter.queryAirOnline(mNewSdb, new NetCallBack() {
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
                                public void onAckError(byte errorCode) {
                                }
                            });

                            break;
                        case CLEANWATER:
                            Toast.makeText(ActivityAddDevice.this, "配置完成", Toast.LENGTH_SHORT).show();
                            SmartDeviceBean clearnwater = new SmartDeviceBean();
                            clearnwater.setSmartdevice_find(0);
                            clearnwater.setSmartdevice_mac(m.mac);
                            clearnwater.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            clearnwater.setSmartdevice_pwd(mDevicePwdEt.getText().toString().trim());
                            clearnwater.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.PLUG86.ordinal());
                            clearnwater.setSmartdevice_name("新添加净水机");
                            clearnwater.setSmartdevice_icon("");
                            mDBSmartDeviceUtils.insertSmartDevice(clearnwater);
                            closeWaitting();
                            refreshPlug86Data(clearnwater, true);
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                            switchToPlugInfo(clearnwater);
                            break;
                        case PLUG:
                            Toast.makeText(ActivityAddDevice.this, "配置完成", Toast.LENGTH_SHORT).show();
                            SmartDeviceBean sdb = new SmartDeviceBean();
                            sdb.setSmartdevice_find(0);
                            sdb.setSmartdevice_mac(m.mac);
                            sdb.setSmartdevice_ssid(mSsidEt.getText().toString().trim());
                            sdb.setSmartdevice_pwd(mDevicePwdEt.getText().toString().trim());
                            sdb.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.PLUG.ordinal());
                            sdb.setSmartdevice_name("新添加插座");
                            sdb.setSmartdevice_icon("");
                            mDBSmartDeviceUtils.insertSmartDevice(sdb);
                            closeWaitting();
                            switchToPlugInfo(sdb);
                            break;
                    }
                }
            });
        }

        @Override
        public void onFail() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ActivityAddDevice.this, "配置失败", Toast.LENGTH_SHORT).show();
                    closeWaitting();
                    mPlugCfgSocket.stop();
                    showCfgFlDialog();
                }
            });
        }
    };

    /**
     * Results of the HF SmartLink stage, also posted through handler to the main thread; only
     * onConnect leads on to the UDP stage.
     */
    SmartLinkManipulator.ConnectCallBack mHFCfgCallback = new SmartLinkManipulator.ConnectCallBack() {

        @Override
        public void onConnectTimeOut() {
            // A timeout closes the loading dialog, stops the SmartLink broadcast and shows the
            // failure dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityAddDevice.this, "配置超时", Toast.LENGTH_SHORT).show();
                    closeWaitting();
                    sm.StopConnection();
                    showCfgFlDialog();
                }
            });
        }

        @Override
        public void onConnect(final ModuleInfo mi) {
            //收到模块返回的mac后，通过UDP进行第二步配置

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Formats the module's first 12 MAC characters into colon-separated pairs; the
                    // colon form is shown in the toast and converted to bytes by
                    // MyTools.strMacToByte for startCfg2.
                    StringBuffer sb = new StringBuffer();
                    sb.append(mi.getMac().charAt(0));
                    sb.append(mi.getMac().charAt(1));
                    sb.append(":");
                    sb.append(mi.getMac().charAt(2));
                    sb.append(mi.getMac().charAt(3));
                    sb.append(":");
                    sb.append(mi.getMac().charAt(4));
                    sb.append(mi.getMac().charAt(5));
                    sb.append(":");
                    sb.append(mi.getMac().charAt(6));
                    sb.append(mi.getMac().charAt(7));
                    sb.append(":");
                    sb.append(mi.getMac().charAt(8));
                    sb.append(mi.getMac().charAt(9));
                    sb.append(":");
                    sb.append(mi.getMac().charAt(10));
                    sb.append(mi.getMac().charAt(11));
                    sm.StopConnection();     //第一步配置完成后，即可停止模块配置
                    Toast.makeText(ActivityAddDevice.this, "第一步成功:" + sb.toString(), Toast.LENGTH_SHORT).show();
                    // The SSID and passwords are read from the fields again without trimming, and
                    // the module IP goes to sciSmartCfg for setIp.
                    sciSmartCfg(mSsidEt.getText().toString(), mSsidPwdEt.getText().toString(),
                            mDevicePwdEt.getText().toString(), MyTools.strMacToByte(sb.toString()), mi.getModuleIP());
                }
            });
        }

        // Only shows a toast on the main thread; configuration continues in onConnect.
        @Override
        public void onConnectOk() {
            //连接成功后一般做一个弹框提示

            handler.post(new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ActivityAddDevice.this, "HF模块连接成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

    @Override
    public void onResume() {
        // On entry, discovery is stopped and this activity's handler takes over discovery
        // messages; discovery restarts in onStop, or earlier when a UDP-configured device has to
        // be found.
        super.onResume();
        //进入页面时先停止主动搜索局域网id
        mSystemCenter.stopLocalFind();
        mSystemCenter.setFindHandler(mMessageHandler);

    }

    @Override
    public void onStop() {
        // Hands the discovery handler back and restarts discovery whenever the activity is hidden,
        // including after switchToPlugInfo opens the information screen.
        super.onStop();
        mSystemCenter.resetFindHandler();
        mSystemCenter.reStartLocalFind();
    }

    @Override
    public void onDestroy() {
        // Stops each provisioning channel that may still be running; sm exists only if the HF path
        // was started, so it is null-checked.
        super.onDestroy();
        closeWaitting();
        stopEspTask();
        if (mPlugCfgSocket != null)
            mPlugCfgSocket.stop();
        if (sm != null)
            sm.StopConnection();
    }

    /**
     * Receives LAN discovery messages while this activity is in front; msg.what is used as the
     * ordinal of a MessageManager.MessageType.
     */
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MessageManager.MessageType m = MessageManager.MessageType.values()[msg.what];
            switch (m) {
                case FIND_SOCKET_RECV_DATA_MSG:
                    // getFindRecvData turns the raw packet into a UDPData, and only a device whose
                    // MAC equals mNewSdb's MAC is considered.
                    UDPData tmpData = mSystemCenter.getFindRecvData((UDPData) msg.obj, SystemCenter.NetType.LOCAL);
                    if (tmpData != null) {
                        SmartDeviceBean sdb = tmpData.mSmartDevice;
                        if (sdb != null && mNewSdb.getSmartdevice_mac().equals(sdb.getSmartdevice_mac())) {
                            SmartDeviceBean.SmartDeviceType sdt = SmartDeviceBean.SmartDeviceType.values()[sdb.getSmartdevice_type()];
                            // A device that reports a different type from the one chosen means the
                            // wrong type was selected: mConfigureOk is set so the 20-second check
                            // stays silent, discovery is stopped, and the break leaves the outer
                            // switch.
                            if (sdt != mDeviceType) {
                                mConfigureOk = true;
                                closeWaitting();
                                ShowNotice.showShortNotice(ActivityAddDevice.this, "配置失败，设备类型选择错误");
                                mSystemCenter.stopLocalFind();
                                break;
                            }

                            // When the types match, the bean gets the type ordinal and a default
                            // name, is saved, and the success flag is set before the information
                            // screen opens.
                            switch (sdt) {
                                case PLUG86:
                                    mNewSdb.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.PLUG86.ordinal());
                                    mNewSdb.setSmartdevice_name("新添加新插座");
                                    mDBSmartDeviceUtils.insertSmartDevice(mNewSdb);
                                    closeWaitting();
                                    mConfigureOk = true;
                                    ShowNotice.showShortNotice(ActivityAddDevice.this, "配置完成");
                                    switchToPlugInfo(mNewSdb);
                                    break;
                                case AIR:
                                    mNewSdb.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.AIR.ordinal());
                                    mNewSdb.setSmartdevice_name("新添加空气净化器");
                                    mDBSmartDeviceUtils.insertSmartDevice(mNewSdb);
                                    closeWaitting();
                                    mConfigureOk = true;
                                    ShowNotice.showShortNotice(ActivityAddDevice.this, "配置完成");
                                    switchToPlugInfo(mNewSdb);
                                    break;
                                case O2:
                                    mNewSdb.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.O2.ordinal());
                                    mNewSdb.setSmartdevice_name("新添加制氧机");
                                    mDBSmartDeviceUtils.insertSmartDevice(mNewSdb);
                                    closeWaitting();
                                    mConfigureOk = true;
                                    ShowNotice.showShortNotice(ActivityAddDevice.this, "配置完成");
                                    switchToPlugInfo(mNewSdb);
                                    break;
                                case DETECTOR:
                                    mNewSdb.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.DETECTOR.ordinal());
                                    mNewSdb.setSmartdevice_name("新添加检测仪");
                                    mDBSmartDeviceUtils.insertSmartDevice(mNewSdb);
                                    closeWaitting();
                                    mConfigureOk = true;
                                    ShowNotice.showShortNotice(ActivityAddDevice.this, "配置完成");
                                    switchToPlugInfo(mNewSdb);
                                    break;
                                case CLEANWATER:
                                    mNewSdb.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.CLEANWATER.ordinal());
                                    mNewSdb.setSmartdevice_name("新添加净水机");
                                    mDBSmartDeviceUtils.insertSmartDevice(mNewSdb);
                                    closeWaitting();
                                    mConfigureOk = true;
                                    ShowNotice.showShortNotice(ActivityAddDevice.this, "配置完成");
                                    switchToPlugInfo(mNewSdb);
                                    break;
                                case CLEANBODY:
                                    mNewSdb.setSmartdevice_type(SmartDeviceBean.SmartDeviceType.CLEANBODY.ordinal());
                                    mNewSdb.setSmartdevice_name("新添加洁身器");
                                    mDBSmartDeviceUtils.insertSmartDevice(mNewSdb);
                                    closeWaitting();
                                    mConfigureOk = true;
                                    ShowNotice.showShortNotice(ActivityAddDevice.this, "配置完成");
                                    switchToPlugInfo(mNewSdb);
                                    break;
                            }
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Sends a query for the device through SystemCenter; when background is true, as every caller
     * here passes, the callbacks only log and leave the loading dialog alone.
     */
    private void refreshPlug86Data(SmartDeviceBean sdb, final boolean background) {
        mSystemCenter.queryPlug86Rid(sdb, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                Log.d("sunke", "onok");
                if (!background)
                    closeWaitting();
            }

            @Override
            public void onTimeout() {
                Log.d("sunke", "timeout");
                if (!background)
                    closeWaitting();
            }

            @Override
            public void onAckError(byte errorCode) {
            }

            @Override
            public void onNetError() {
                Log.d("sunke", "onerror");
                if (!background)
                    closeWaitting();
            }
        });
    }

}
