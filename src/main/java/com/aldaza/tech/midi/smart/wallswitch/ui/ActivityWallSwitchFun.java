/*
 * Shows the function menu for one switch of a wall switch, reading the device id, switch index and
 * on/off status from the launching intent in initView. Each of three buttons leads through the
 * shared onClick to the countdown, interval or program screen, forwarding the "pos" and "type"
 * extras unchanged along with the switch index.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * Implements OnClickListener so a single onClick serves the three task buttons registered in
 * initView.
 */
public class ActivityWallSwitchFun extends Activity implements View.OnClickListener {
    private TitleView mTitle;
    private Button mCutDownButton, mIntevalButton, mProgramButton;
    private boolean mPlugstatus;
    private int mChoose, mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wallswitch_fun);
        initView();
    }

    /**
     * Ui更新，查找View
     */
    private void initView() {

        mTitle = (TitleView) this.findViewById(R.id.wallswitch_fun_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Finishes without setting a result for the caller.
                ActivityWallSwitchFun.this.finish();
            }
        });

        mCutDownButton = (Button) this.findViewById(R.id.wallswitch_fun_daojishi_btn);
        mIntevalButton = (Button) this.findViewById(R.id.wallswitch_fun_jiange_btn);
        mProgramButton = (Button) this.findViewById(R.id.wallswitch_fun_program_btn);
        mCutDownButton.setOnClickListener(this);
        mIntevalButton.setOnClickListener(this);
        mProgramButton.setOnClickListener(this);

        // These extras are read once here and reused by every button handler below.
        mId = this.getIntent().getExtras().getInt(ActivityWallSwitch.class.getName());
        mChoose = this.getIntent().getExtras().getInt("wallswitchchoose");
        mPlugstatus = this.getIntent().getExtras().getBoolean("currentstatus");
        // mChoose is zero-based, so index 0 puts switch number 1 in the title.
        mTitle.showTitleName("墙壁开关第" + (mChoose + 1) + "开关");
        Log.e("wsdebug ", "mid = " + mId + "mchoose = " + mChoose);

    }


    /**
     * 跳转到倒计时界面
     */
    private void switchToCutdownUI() {
        Log.e("wsdebug", "switchcustdown");
        Intent mainIntent = new Intent(this, ActivityWallSwitchCutdownTask.class);
        Bundle bundle = new Bundle();
        // Read again from the incoming extras on each tap, with getInt giving 0 when absent;
        // together they choose which stored wall switch the cutdown screen edits.
        bundle.putInt("pos", getIntent().getExtras().getInt("pos"));
        bundle.putInt("type", getIntent().getExtras().getInt("type"));
        // the cutdown screen reads which device and switch to configure
        bundle.putInt(ActivityWallSwitch.class.getName(), mId);
        bundle.putInt("wallswitchchoose", mChoose);
        // The cutdown screen turns this status into its on/off label and into the open flag it
        // saves.
        bundle.putBoolean("currentstatus", mPlugstatus);
        mainIntent.putExtras(bundle);
        this.startActivity(mainIntent);

    }

    /**
     * 跳转到程序界面
     */
    private void switchToProgramUI() {
        // "pos", "type" and the switch index are passed here. The device id and status are not.
        Intent mainIntent = new Intent(this, ActivityWallSwitchProgramTask.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pos", getIntent().getExtras().getInt("pos"));
        bundle.putInt("type", getIntent().getExtras().getInt("type"));
        bundle.putInt("wallswitchchoose", mChoose);
        mainIntent.putExtras(bundle);
        this.startActivity(mainIntent);
    }

    /**
     * 跳转到间隔界面
     */
    private void switchToIntervalUI() {
        // Receives the same three extras as the program screen and nothing else.
        Intent mainIntent = new Intent(this, ActivityWallSwitchIntevalTask.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pos", getIntent().getExtras().getInt("pos"));
        bundle.putInt("type", getIntent().getExtras().getInt("type"));
        bundle.putInt("wallswitchchoose", mChoose);
        mainIntent.putExtras(bundle);
        this.startActivity(mainIntent);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id; any other id does nothing.
        switch (v.getId()) {
            case R.id.wallswitch_fun_daojishi_btn:
                switchToCutdownUI();
                break;
            case R.id.wallswitch_fun_jiange_btn:
                switchToIntervalUI();
                break;
            case R.id.wallswitch_fun_program_btn:
                switchToProgramUI();
                break;

            default:
                break;
        }

    }


}
