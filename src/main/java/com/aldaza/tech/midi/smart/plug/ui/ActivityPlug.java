/*
 * Runs the control screen for one smart plug, picked from FragmentDeviceList.mSmartDeviceList by
 * an index passed in the intent extras. onCreate binds the views, loads the plug and the
 * SystemCenter singleton, then sends clock, shared-state, task and power queries; each successful
 * callback stores the reply in the SmartPlug and redraws through updateUIInfo. Three static
 * handlers drive self-reposting runnables: a one-minute background refresh, a 2 s program-task
 * check and a 1 s countdown tick. These reach this instance's UI only through the static
 * mRefreshMsgHandler alias. The timers start on the first resume and again after returning from a
 * task edit screen, and stop on exit, on destroy, or on pause after an edit screen was opened.
 */
package com.aldaza.tech.midi.smart.plug.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug.TaskType;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * Implements OnClickListener so the open, close, auto and three task buttons share one onClick
 * that dispatches by view id.
 */
public class ActivityPlug extends Activity implements View.OnClickListener {

    private TitleView mTitle; // View - 整个页面的Title

    private ImageView mLightView;

    private TextView mTaskInfoText;

    private ImageView mOpenBtn;
    private ImageView mCloseBtn;
    private ImageView mTaskBtn;

    private ImageView mIntervalBtn;
    private ImageView mCutdownBtn;
    private ImageView mProgramBtn;

    private CheckBox mShareDeviceCheck;

    // State - 底部任务的显示状态
    public enum Device_State {
        /**
         * ON and OFF are used only when the plug has no task; AUTO covers any task type.
         * updateUIInfo derives the value, and openPlug and closePlug compare against it.
         */
        ON, OFF, AUTO
    };

    /**
     * Null until the first updateUIInfo call, which run() makes during onCreate, so later button
     * clicks always see a derived value.
     */
    private Device_State mDeviceState;

    // Data - 处理SmartPlug数据
    private static SmartPlug mPlug;
    // Data - 联网调用类
    private static SystemCenter mSystemCenter;

    // Data - 保存Device在list的序号
    private int mId;
    /**
     * True from initData until the first onResume, so the timers are started once per launch on
     * that path.
     */
    private boolean mFirstFlag;
    /**
     * Set just before a task edit activity starts. It makes onPause stop all three timers and the
     * next onResume start them again.
     */
    private boolean mEntryEditFlag = false;

    // Refresh
    private static final int CTRL_REFRESH_BG_MSG = 0x01;
    /**
     * Asks only for the countdown text to be redrawn from the locally ticked value, without any
     * network query.
     */
    private static final int UPDATE_CUTDOWN_TIME_MSG = 0x02;
    /**
     * 60000 ms; initData copies it into mRefreshTime, which the refresh runnable reads each time
     * it reposts.
     */
    private final int REFRESH_LONG_TIME = 1000 * 60; // 一分钟刷新一次
    private static final int DINGSHI_QUERY_TIME = 1000 * 2; // EDIT - 2s. 延时查询定时和循环一次
    private static final int CUTDOWN_QUERY_TIME = 1000 * 1; // 1s. 如果当前为倒计时，查询一次

    private static int mRefreshTime;
    private static Handler mRefreshHandler;
    /**
     * Sends a background refresh message, then reposts itself mRefreshTime later, so it keeps
     * firing until removeCallbacks is called. For example, if it is posted at onResume time t,
     * refreshes happen at t+60 s, t+120 s and so on.
     */
    private static Runnable mRefreshRunnable = new Runnable() {
        public void run() {
            MyRecord.RecordDebug("Background refresh thread", this);
            // Message.obtain takes a message from the pool instead of allocating a new one on
            // every tick.
            Message message = Message.obtain();
            message.what = CTRL_REFRESH_BG_MSG;
            mRefreshMsgHandler.sendMessage(message);
            mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
        }
    };

    private static Handler mDingshiQueryHandler;
    /**
     * Checks every 2 s. While a program task has an entry in progress, it triggers a refresh at
     * once and restarts the refresh timer from now.
     */
    private static Runnable mDingshiQueryRunnable = new Runnable() {
        public void run() {
            // Only a program task is checked here; for every other task type the runnable just
            // reposts itself.
            if (mPlug.getmTaskType() == TaskType.PROGRAM_TASK) {
                if (mPlug.getmProgramTask().haveTaskDoing()) {
                    Message message = Message.obtain();
                    message.what = CTRL_REFRESH_BG_MSG;
                    mRefreshMsgHandler.sendMessage(message);
                    // Removing and reposting restarts the one-minute timer from now. A forced
                    // refresh at 50 s then moves the next background refresh to 110 s instead of
                    // 60 s.
                    mRefreshHandler.removeCallbacks(mRefreshRunnable);
                    mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
                    MyRecord.RecordError("Program task is on time, do it.", this);
                }
            }
            // Reposts unconditionally, so the 2 s check keeps running whatever the task type,
            // until the handler callbacks are removed.
            mDingshiQueryHandler.postDelayed(mDingshiQueryRunnable,
                    DINGSHI_QUERY_TIME);
        }
    };

    private static Handler mCutDownQueryHandler;
    /**
     * Every second, while a countdown task has time left, it removes one unit through tickTime(1)
     * and redraws only the text. For example, a remaining time of 3 shows 2, 1 and 0 over three
     * ticks. After that, each tick sends a full refresh message for as long as the type stays
     * cutdown and the remaining time is not positive.
     */
    private static Runnable mCutDownQueryRunnable = new Runnable() {
        public void run() {
            if (mPlug.getmTaskType() == TaskType.CUTDOWN_TASK) {
                if (mPlug.getmCutdownTask().getRetime() > 0) {
                    mPlug.getmCutdownTask().tickTime(1);
                    Message message = Message.obtain();
                    message.what = UPDATE_CUTDOWN_TIME_MSG;
                    mRefreshMsgHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = CTRL_REFRESH_BG_MSG;
                    mRefreshMsgHandler.sendMessage(message);
                }
            }
            mCutDownQueryHandler.postDelayed(mCutDownQueryRunnable,
                    CUTDOWN_QUERY_TIME);
        }
    };

    /**
     * Static alias to the current instance's mMessageHandler, set in initData. It lets the static
     * runnables post into this activity's UI.
     */
    private static Handler mRefreshMsgHandler;

    /**
     * Created during field initialisation on the UI thread, so it is bound to the main looper and
     * handleMessage may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) // handler接收到消息后调用方法
        {
            switch (msg.what) {
            case CTRL_REFRESH_BG_MSG:
                // true marks a background refresh, so refreshDevice does not open the waiting
                // dialog.
                refreshDevice(true);
                break;
            case UPDATE_CUTDOWN_TIME_MSG:
                // Shows the remaining time after tickTime has already lowered it in the countdown
                // runnable.
                mTaskInfoText.setText(mPlug.getDaojishiTaskTime());
                break;
            }
        }
    };

    // Msg - Dialog
    private LoadingDialog mWaittingDialog;

    /**
     * The order matters: initData uses mTitle, which initView sets, and run's queries need the
     * mPlug and mSystemCenter that initData loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_ctrl);
        initView();
        initData();
        run();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.plug_ctrl_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
            public void onClick(View v) {
                super.onClick(v);
                // myexit removes all three timer callbacks before finishing, so no runnable keeps
                // reposting after the screen closes.
                myexit();
            }
        });
        
        mTitle.setRightButton(R.drawable.title_btn_refresh);
        mTitle.setRightButtonOnClickListener(new ViewClickVibrate() {
            public void onClick(View v) {
                super.onClick(v);
                // false makes refreshDevice show the waiting dialog, which the power-state
                // callback closes later.
                refreshDevice(false);
            }
        });

        mLightView = (ImageView) findViewById(R.id.plug_ctrl_light);
        mTaskInfoText = (TextView) findViewById(R.id.plug_ctrl_time_text);
        mOpenBtn = (ImageView) findViewById(R.id.plug_ctrl_open_btn);
        mOpenBtn.setOnClickListener(this);
        mCloseBtn = (ImageView) findViewById(R.id.plug_ctrl_close_btn);
        mCloseBtn.setOnClickListener(this);
        mTaskBtn = (ImageView) findViewById(R.id.plug_ctrl_auto_btn);
        mTaskBtn.setOnClickListener(this);

        mIntervalBtn = (ImageView) findViewById(R.id.plug_ctrl_jiange_btn);
        mIntervalBtn.setOnClickListener(this);
        mCutdownBtn = (ImageView) findViewById(R.id.plug_ctrl_daojishi_btn);
        mCutdownBtn.setOnClickListener(this);
        mProgramBtn = (ImageView) findViewById(R.id.plug_ctrl_program_btn);
        mProgramBtn.setOnClickListener(this);
    }

    /**
     * The extras key is this class's name and its int value is the list index. The list entry is
     * cast to SmartPlug, so it must be one.
     */
    private void initData() {
        mSystemCenter = SystemCenter.getInstance();
        Bundle bundle = this.getIntent().getExtras();
        // The same index is kept in mId and forwarded under the same key to every task edit
        // screen.
        mId = this.getIntent().getExtras()
                .getInt(ActivityPlug.class.getName());
        mPlug = (SmartPlug) FragmentDeviceList.mSmartDeviceList.get(bundle
                .getInt(ActivityPlug.class.getName()));
        mFirstFlag = true;

        // Handlers built here on the UI thread run their runnables on the main looper, so the
        // runnables may share mPlug with the UI code.
        mDingshiQueryHandler = new Handler();
        mCutDownQueryHandler = new Handler();

        mRefreshTime = REFRESH_LONG_TIME;
        mRefreshHandler = new Handler();

        // Must be assigned before onResume starts the timers, because every runnable sends its
        // messages through this alias.
        mRefreshMsgHandler = mMessageHandler;

        mTitle.showTitleName(mPlug.getSmartdevice_name());
        mWaittingDialog = new LoadingDialog(this);
    }

    /**
     * The four requests go out back to back, and updateUIInfo first draws the plug's cached state.
     * Only queryOnOff closes the dialog, so the dialog shown at the end stays up until the power
     * query answers or fails.
     */
    private void run() {
        setPlugTime();
        queryPlugShared();
        queryAllTask();
        queryOnOff();
        updateUIInfo();
        showWaitting();
    }

    private void setPlugTime() {
        // The clock setting is sent with no follow-up: every callback is empty, and failures are
        // not reported.
        mSystemCenter.setPlugTime(mPlug, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
            }

            @Override
            public void onAckError(byte err) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    private void queryPlugShared() {
        mSystemCenter.queryPlugShared(mPlug, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                // Stores the shared-state reply in the plug, then redraws the screen.
                mPlug.setmShared(data);
                updateUIInfo();
            }

            @Override
            public void onAckError(byte err) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    private void queryAllTask() {
        mSystemCenter.queryPlugAllTask(mPlug, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                // Stores the combined task reply, which sets the plug's task type and data that
                // updateUIInfo reads.
                mPlug.setAllTask(data);
                updateUIInfo();
            }

            @Override
            public void onAckError(byte err) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    /**
     * Closes the waiting dialog on every outcome, so run(), refreshDevice and onResume use it as
     * the signal that their request round has ended.
     */
    private void queryOnOff() {
        mSystemCenter.queryPlugOnOff(mPlug, new NetCallBack() {

            @Override
            public void onOk(byte[] data) {
                mPlug.setmPowerState(data); // 设置开关状态
                updateUIInfo();
                closeWaitting();
            }

            @Override
            public void onAckError(byte err) {
                closeWaitting();
            }

            @Override
            public void onTimeout() {
                closeWaitting();
            }

            @Override
            public void onNetError() {
                closeWaitting();
            }
        });
    }

    private void showSharedState() {
    }

    /**
     * Draws the screen from mPlug and derives mDeviceState. For example, no task with the power on
     * gives ON, the open button shown lit and the close button unlit; any task gives AUTO with
     * both dimmed.
     */
    private void updateUIInfo() { // 左上角颜色块、底部任务显示和选择定时方式

        if (mPlug.isOn()) {
            mLightView.setBackgroundResource(R.drawable.light_bg_on);
        } else {
            mLightView.setBackgroundColor(Color.TRANSPARENT);
        }

        // With a task active, the open and close images are both off whatever the power state; the
        // light still shows the real state.
        if (mPlug.getmTaskType() != TaskType.NONE) {
            mDeviceState = Device_State.AUTO;
            mOpenBtn.setImageResource(R.drawable.circle_btn_open_off);
            mCloseBtn.setImageResource(R.drawable.circle_btn_close_off);
            mTaskBtn.setImageResource(R.drawable.circle_btn_task_on);
        } else {
            mTaskBtn.setImageResource(R.drawable.circle_btn_task_off);
            if (mPlug.isOn()) {
                mDeviceState = Device_State.ON;
                mOpenBtn.setImageResource(R.drawable.circle_btn_open_on);
                mCloseBtn.setImageResource(R.drawable.circle_btn_close_off);
            } else {
                mDeviceState = Device_State.OFF;
                mOpenBtn.setImageResource(R.drawable.circle_btn_open_off);
                mCloseBtn.setImageResource(R.drawable.circle_btn_close_on);
            }
        }
// FLAG - 判断有任务就直接显示任务
 switch (mPlug.getmTaskType()) {
            // The countdown text set here is then refreshed every second by
            // UPDATE_CUTDOWN_TIME_MSG.
            case CUTDOWN_TASK:
                showAutoTask(true);
                // Debug - 设定底部显示方式
              mTaskInfoText.setText(mPlug.getDaojishiTaskTime());
                mCutdownBtn.setImageResource(R.drawable.task_cutdown_on);
                mIntervalBtn.setImageResource(R.drawable.task_interval_off);
                mProgramBtn.setImageResource(R.drawable.task_program_off);
                break;
            case PROGRAM_TASK:
                showAutoTask(true);
                mTaskInfoText.setText(mPlug.getDingshiTaskInfo());
                mCutdownBtn.setImageResource(R.drawable.task_cutdown_off);
                mIntervalBtn.setImageResource(R.drawable.task_interval_off);
                mProgramBtn.setImageResource(R.drawable.task_program_on);
                break;
            case INTERVALL_TASK:
                showAutoTask(true);
                mTaskInfoText.setText(mPlug.getCycleTaskInfo());
               mCutdownBtn.setImageResource(R.drawable.task_cutdown_off);
               mIntervalBtn.setImageResource(R.drawable.task_interval_on);
                mProgramBtn.setImageResource(R.drawable.task_program_off);
                break;
            // With no task, the three task buttons are hidden and the info text is cleared.
            case NONE:
                mTaskInfoText.setText("");
                showAutoTask(false);
 mCutdownBtn.setImageResource(R.drawable.task_cutdown_off);
                mIntervalBtn.setImageResource(R.drawable.task_interval_off);
                mProgramBtn.setImageResource(R.drawable.task_program_off);
                break;
            // Any other task type leaves the task buttons and the text as they are.
            default:
                break;
        }
        showSharedState();
    }

    /**
     * INVISIBLE keeps the buttons' layout space, so the surrounding views do not shift when the
     * task buttons hide.
     */
    private void showAutoTask(boolean res) {
        if (res) {
            mCutdownBtn.setVisibility(View.VISIBLE);
            mIntervalBtn.setVisibility(View.VISIBLE);
            mProgramBtn.setVisibility(View.VISIBLE);
        } else {
            mCutdownBtn.setVisibility(View.INVISIBLE);
            mIntervalBtn.setVisibility(View.INVISIBLE);
            mProgramBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first gives a short vibration through VibrateUtil with the value 60.
        VibrateUtil.vSimple(this, 60);
        switch (v.getId()) {
        case R.id.plug_ctrl_open_btn:
            openPlug();
            break;

        case R.id.plug_ctrl_auto_btn:
            // The auto button only reveals the task buttons; it sends nothing to the plug.
            showAutoTask(true);
            break;

        case R.id.plug_ctrl_close_btn:
            closePlug();
            break;

        case R.id.plug_ctrl_jiange_btn:
            switchToIntervalUI();
            break;
        case R.id.plug_ctrl_daojishi_btn:
            switchToCutdownUI();
            break;
        case R.id.plug_ctrl_program_btn:
            switchToProgramUI();
            break;

        default:
            break;
        }
    }

    private void setShared() {
    }

    /**
     * Skipped when the state is already ON; OFF or AUTO sends the request. An ack error or a
     * timeout shows the slow-network notice, and a network error shows the not-connected notice
     * and redraws.
     */
    private void openPlug() {
        if (mDeviceState != Device_State.ON) {
            showWaitting();
            // The task type is cleared locally before the request is sent, so it stays NONE even
            // if the request fails.
            enableNoneTask();
            mSystemCenter.openPlug(mPlug, new NetCallBack() {
                @Override
                public void onOk(byte[] data) {
                    mPlug.setmPowerState(data); // 设置开关状态
                    updateUIInfo();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte err) {
                    closeWaitting();
                    networkUnreachable();
                }

                @Override
                public void onTimeout() {
                    closeWaitting();
                    networkUnreachable();
                }

                @Override
                public void onNetError() {
                    closeWaitting();
                    networkError();
                }
            });
        }
    }

    /**
     * Mirrors openPlug: it is skipped only when the state is already OFF, and it also clears the
     * local task type before sending.
     */
    private void closePlug() {
        if (mDeviceState != Device_State.OFF) {
            enableNoneTask();
            showWaitting();
            mSystemCenter.closePlug(mPlug, new NetCallBack() {
                @Override
                public void onOk(byte[] data) {
                    mPlug.setmPowerState(data); // 设置开关状态
                    updateUIInfo();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte err) {
                    closeWaitting();
                    networkUnreachable();
                }

                @Override
                public void onTimeout() {
                    closeWaitting();
                    networkUnreachable();
                }

                @Override
                public void onNetError() {
                    closeWaitting();
                    networkError();
                }
            });
        }
    }

    /**
     * Task - 切换到没有任务！
     */
    private void enableNoneTask() {
        // Changes only the local SmartPlug; nothing here tells the device about the change.
        mPlug.setmTaskType(TaskType.NONE);
    }

    /**
     * The flag is set before startActivity so that the onPause that follows stops the timers. The
     * plug index goes along under the same extras key.
     */
    private void switchToCutdownUI() {
        mEntryEditFlag = true;
        Intent mainIntent = new Intent(ActivityPlug.this,
                ActivityCutdownTask.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityPlug.class.getName(), mId);
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
    }

    private void switchToProgramUI() {
        mEntryEditFlag = true;
        Intent mainIntent = new Intent(ActivityPlug.this,
                ActivityProgramTask.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityPlug.class.getName(), mId);
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
    }

    private void switchToIntervalUI() {
        mEntryEditFlag = true;
        Intent mainIntent = new Intent(ActivityPlug.this,
                ActivityIntevalTask.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityPlug.class.getName(), mId);
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
    }

    /**
     * Always queries the shared state and the power state, plus the one task query that matches
     * the cached task type. bg is true from the timer messages and false from the title refresh
     * button.
     */
    private void refreshDevice(boolean bg) {
        queryPlugShared();
        queryOnOff();
        switch (mPlug.getmTaskType()) {
        case CUTDOWN_TASK:
            queryDaojishi();
            break;
        case PROGRAM_TASK:
            queryDingshi();
            break;
        case INTERVALL_TASK:
            queryCycle();
            break;
        default:
            break;
        }
        if (!bg) {
            showWaitting();
        }
    }

    private void queryDaojishi() {
        mSystemCenter.queryPlugDaojishi(mPlug, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                // Parses the reply with the plug's Ver2 countdown format, which resets the
                // remaining time that the 1 s tick counts down.
                mPlug.getmCutdownTask().setCutdown_Ver2(data);
                updateUIInfo();
            }

            @Override
            public void onAckError(byte err) {
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onNetError() {
            }
        });
    }

    private void queryDingshi() {
        mSystemCenter.queryPlugDingshi(mPlug, new NetCallBack() {

            @Override
            public void onOk(byte[] data) {
                // Parses the program schedule that the 2 s runnable checks with haveTaskDoing.
                mPlug.getmProgramTask().setProgramTask(data);
                updateUIInfo();
            }

            @Override
            public void onAckError(byte err) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    private void queryCycle() {
        mSystemCenter.queryPlugCycle(mPlug, new NetCallBack() {

            @Override
            public void onOk(byte[] data) {
                // Stores the interval settings that getCycleTaskInfo formats for the info text.
                mPlug.getmIntervalTask().setCycle(data);
                updateUIInfo();
            }

            @Override
            public void onAckError(byte err) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    private void setSharedAck() {
    }

    /**
     * Used only by the open and close network-error paths. The redraw shows the task type that
     * enableNoneTask already cleared. closeWaitting does nothing when the dialog is not showing,
     * so the repeated call from those callbacks has no effect.
     */
    private void networkError() {
        // DEBUG - 网络连接不可用，每条消息都需要提示一下
        closeWaitting();
        ShowNotice.showShortNotice(
                this,
                MyTools.getString(this, R.string.net_not_connect));
        updateUIInfo();
    }

    /**
     * Unlike networkError, it logs the failure and does not redraw, so the buttons keep their
     * previous images.
     */
    private void networkUnreachable() {
        // Record - 普通日志.
        MyRecord.RecordError("Recv net error ack msg.", this);
        closeWaitting();
        ShowNotice.showShortNotice(this,
                MyTools.getString(this, R.string.net_very_slow));
    }

    /**
     * Back is handled like the title back button: it vibrates, then calls myexit so the timers
     * stop before the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            VibrateUtil.vSimple(this, 60);
            myexit();
            return true;
        }
        // Only BACK is consumed; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The timers restart only on the first resume or after an edit screen, the cases in which they
     * are not already running. Then an interval task gets a power query with the dialog, and a
     * cutdown task gets a countdown query.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mFirstFlag) {
            mFirstFlag = false;
            // The background refresh first fires a full minute later; the two check runnables are
            // posted to run at once.
            mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
            mDingshiQueryHandler.post(mDingshiQueryRunnable);
            mCutDownQueryHandler.post(mCutDownQueryRunnable);
        } else if (mEntryEditFlag) {
            mEntryEditFlag = false;
            mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
            mDingshiQueryHandler.post(mDingshiQueryRunnable);
            mCutDownQueryHandler.post(mCutDownQueryRunnable);
        }

        if (mPlug.getmTaskType() != TaskType.NONE) {
            if (mPlug.getmTaskType() == TaskType.INTERVALL_TASK) {
                showWaitting();
                queryOnOff();
            }
            if (mPlug.getmTaskType() == TaskType.CUTDOWN_TASK) {
                queryDaojishi();
            }
        }
        updateUIInfo();
    }

    /**
     * Pausing for any reason other than an edit screen leaves the timers running, because onResume
     * restarts them only after the edit path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mEntryEditFlag) {
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
            mDingshiQueryHandler.removeCallbacks(mDingshiQueryRunnable);
            mCutDownQueryHandler.removeCallbacks(mCutDownQueryRunnable);
        }
    }

    /**
     * Removes the callbacks before the base call so none of the static runnables fires against a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        mDingshiQueryHandler.removeCallbacks(mDingshiQueryRunnable);
        mCutDownQueryHandler.removeCallbacks(mCutDownQueryRunnable);
        super.onDestroy();
    }

    private void myexit() {
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        mDingshiQueryHandler.removeCallbacks(mDingshiQueryRunnable);
        mCutDownQueryHandler.removeCallbacks(mCutDownQueryRunnable);
        finish();
    }

    /**
     * The isShowing check keeps repeated calls from stacking dialogs, and the null check covers
     * calls made before initData creates it.
     */
    private void showWaitting() {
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
