/*
 * Shows one day of records for a chosen SmartO2 device in three views: accumulated times, heart
 * rate and blood oxygen. onCreate reads the device and starting day from the intent extras.
 * refreshData then sends two queries through SystemCenter, and each reply is stored on the SmartO2
 * before showResultType rebuilds the shared row list from it. mResultType picks which of the
 * device's one-day lists fills mRecordDetailList, which the adapter displays; the previous/next
 * day buttons move mCurDate and query again. The adapter receives mHandler, and a message with
 * what 1 carrying a row index opens the chart screen for that row's begin/end pair.
 */
package com.aldaza.tech.midi.smart.o2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.o2.adapter.O2DetailResultAdapter;
import com.aldaza.tech.midi.smart.o2.adapter.O2DetailResultAdapter.RecordDetail;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityO2DetailData extends Activity implements View.OnClickListener {

    /**
     * Extra key whose value is an ordinal of ActivityO2History.ResultType; it is read in initData
     * and written again when opening the chart screen.
     */
    public static final String VALUE_TYPE = "value_type";
    /**
     * Extra key for an index into the device's history list, which is the leiji list for ALL and
     * the xueyang/xinlv list otherwise; it picks the starting day.
     */
    public static final String DAY_POSITION = "day_position";

    private LoadingDialog mWaittingDialog;
    private SystemCenter mSystemCenter;

    /**
     * Index of the device in the list chosen by "currentact"; it is passed on unchanged to the
     * control and chart screens.
     */
    private int position;
    private int mDayPostion;
    private SmartO2 mO2;
    /**
     * The day being shown. Month is 1-based, since the Calendar code subtracts 1 before use. Only
     * year, month and day are read, and they feed every query and the title.
     */
    private SmartO2.LeijiTime mCurDate;

    private O2DetailResultAdapter mO2DetailResultAdapter;
    /**
     * This is the same list instance handed to the adapter, so it is cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<RecordDetail> mRecordDetailList;

    /**
     * The current view; it selects the list showResultType reads and the type sent to the chart
     * screen.
     */
    private ActivityO2History.ResultType mResultType;

    private ImageView mTitleBackIv;
    private TextView mTitleNameTv;
    private ImageView mTitleSwitchIv;

    private TextView mSwitchAllTv;
    private FrameLayout mSwitchAllFl;
    private TextView mSwitchXueyangTv;
    private FrameLayout mSwitchXueyangFl;
    private TextView mSwitchXinlvTv;
    private FrameLayout mSwitchXinlvFl;

    private TextView mResultUnitTv;
    private ImageView mPreDateIv;
    private TextView mDateTv;
    private ImageView mNextDateIv;

    private ListView mResultLv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o2_detail_data);

        // Order matters: initData sets the adapter on mResultLv and writes mDateTv, so views must
        // exist first, and refreshData needs mO2, mCurDate and mResultType set by initData.
        initView();
        initData();
        refreshData();
    }

    private void initView() {
        mTitleBackIv = (ImageView) findViewById(R.id.o2_title_back_iv);
        mTitleBackIv.setOnClickListener(this);
        mTitleSwitchIv = (ImageView) findViewById(R.id.o2_title_switch_iv);
        mTitleSwitchIv.setOnClickListener(this);
        mTitleNameTv = (TextView) findViewById(R.id.o2_title_name_tv);
        mTitleNameTv.setOnClickListener(this);

        mSwitchAllTv = (TextView) findViewById(R.id.o2_switch_all_tv);
        mSwitchAllFl = (FrameLayout) findViewById(R.id.o2_switch_all_fl);
        mSwitchAllFl.setOnClickListener(this);
        mSwitchXueyangTv = (TextView) findViewById(R.id.o2_switch_xueyang_tv);
        mSwitchXueyangFl = (FrameLayout) findViewById(R.id.o2_switch_xueyang_fl);
        mSwitchXueyangFl.setOnClickListener(this);
        mSwitchXinlvTv = (TextView) findViewById(R.id.o2_switch_xinlv_tv);
        mSwitchXinlvFl = (FrameLayout) findViewById(R.id.o2_switch_xinlv_fl);
        mSwitchXinlvFl.setOnClickListener(this);

        mResultUnitTv = (TextView) findViewById(R.id.o2_detail_result_type_tv);
        mDateTv = (TextView) findViewById(R.id.o2_detail_date_tv);
        mPreDateIv = (ImageView) findViewById(R.id.o2_detail_pre_date_iv);
        mPreDateIv.setOnClickListener(this);
        mNextDateIv = (ImageView) findViewById(R.id.o2_detail_next_date_iv);
        mNextDateIv.setOnClickListener(this);

        mResultLv = (ListView) findViewById(R.id.o2_detail_result_lv);
    }

    private void initData() {
        mCurDate = new SmartO2.LeijiTime();
        mRecordDetailList = new ArrayList<RecordDetail>();
        mO2DetailResultAdapter = new O2DetailResultAdapter(this, mHandler, mRecordDetailList);
        mResultLv.setAdapter(mO2DetailResultAdapter);

        mSystemCenter = SystemCenter.getInstance();
        mWaittingDialog = new LoadingDialog(this);

        // The extras are required here. position indexes the device list that "currentact" names
        // (1 the device class screen, else the devices tab) and must point at a SmartO2 entry, or
        // the cast fails.
        position = getIntent().getExtras().getInt(ActivityO2DetailData.class.getName());
        mDayPostion = getIntent().getExtras().getInt(DAY_POSITION);
        mO2 = (SmartO2) (getIntent().getExtras().getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList).get(position);
        // Looks the type up by ordinal; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        mResultType = ActivityO2History.ResultType.values()[getIntent().getExtras().getInt(VALUE_TYPE)];

        switch (mResultType) {
            case ALL: {
                // For ALL, only the date fields are copied into the fresh LeijiTime, so the
                // history list entry is never changed by day switches.
                SmartO2.LeijiTime mLeijiTime = mO2.mHistoryLeiji.datas.get(mDayPostion);
                mCurDate.year = mLeijiTime.year;
                mCurDate.month = mLeijiTime.month;
                mCurDate.day = mLeijiTime.day;
                mDateTv.setText(mCurDate.getTimeDayCh());
                break;
            }
            case XINLV:
            case XUEYANG: {
                // Heart rate and blood oxygen share one history list, so the same day index picks
                // the date for both types.
                SmartO2.XueYangXinlvTime mXueYangXinlvTime = mO2.mHistoryXueYangXinlv.datas.get(mDayPostion);
                mCurDate.year = mXueYangXinlvTime.year;
                mCurDate.month = mXueYangXinlvTime.month;
                mCurDate.day = mXueYangXinlvTime.day;
                break;
            }
            default:
                break;
        }

        mTitleNameTv.setText(mO2.getSmartdevice_name());
    }

    private void refreshData() {
        showTitleDate();
        // The dialog is shown once for both queries, and whichever reply comes first closes it,
        // because closeWaitting only dismisses a showing dialog.
        showWaitting();

        // Switching here fills the rows from whatever one-day data mO2 already holds, which the
        // query replies below then overwrite.
        switch (mResultType) {
            case ALL: {
                switchToAll();
                break;
            }
            case XINLV: {
                switchToXinlv();
                break;
            }
            case XUEYANG: {
                switchToXueyang();
                break;
            }
            default:
                break;
        }

        byte queryType = 1;
        // Group ids are taken from the device's one-day objects and sent back with each query.
        byte xinlvXueyangGroupId = mO2.mHistoryXueYangXinlvOneDay.groupId;
        // The date bytes come from mCurDate, the same day for both queries.
        byte[] date = Utils.getDateByte4WithParams(mCurDate.year, mCurDate.month, mCurDate.day);
        byte[] beginTime = new byte[3];
        byte[] endTime = new byte[3];
        // Both queries are sent back to back without waiting. Each onOk rebuilds the rows from
        // mO2, so the list refreshes once per reply, in whatever order the replies arrive.
        mSystemCenter.queryO2HistoryXinlvXueyang(mO2, new NetCallBack() {

            @Override
            public void onTimeout() {
                networkUnreachable();
            }

            @Override
            public void onOk(byte[] data) {
                mO2.setHistoryXueyangXinlvOneDayParams(data);
                showResultType();
                closeWaitting();
            }

            @Override
            public void onNetError() {
                networkError();
            }

            @Override
            public void onAckError(byte code) {
                // Emptying the one-day list on an ack error makes the view show no rows rather
                // than a previous day's records.
                mO2.mHistoryXueYangXinlvOneDay.datas.clear();
                showResultType();
                closeWaitting();
                ShowNotice.showShortNotice(ActivityO2DetailData.this, "查询失败");
            }
        }, queryType, xinlvXueyangGroupId, date, beginTime, endTime);

        byte leijiGroupId = mO2.mHistoryLeijiOneDay.groupId;
        mSystemCenter.queryO2HistoryLeiji(mO2, new NetCallBack() {
            @Override
            public void onTimeout() {
                networkUnreachable();
            }

            @Override
            public void onOk(byte[] data) {
                mO2.setHistoryLeijiOneDayParams(data);
                showResultType();
                closeWaitting();
            }

            @Override
            public void onAckError(byte code) {
                mO2.mHistoryLeijiOneDay.datas.clear();
                showResultType();
                closeWaitting();
                ShowNotice.showShortNotice(ActivityO2DetailData.this, "查询失败");
            }

            @Override
            public void onNetError() {
                networkError();
            }
        }, queryType, leijiGroupId, date);
    }

    @Override
    public void onClick(View v) {
        // Only views given this listener in initView reach here. The title name view has a
        // listener but matches no case, so tapping it does nothing.
        switch (v.getId()) {
            case R.id.o2_title_back_iv: {
                close();
                break;
            }
            case R.id.o2_title_switch_iv: {
                switchToDetail();
                break;
            }
            case R.id.o2_switch_all_fl:
            case R.id.o2_switch_all_tv: {
                switchToAll();
                break;
            }
            case R.id.o2_switch_xueyang_fl:
            case R.id.o2_switch_xueyang_tv: {
                switchToXueyang();
                break;
            }
            case R.id.o2_switch_xinlv_fl:
            case R.id.o2_switch_xinlv_tv: {
                switchToXinlv();
                break;
            }
            case R.id.o2_detail_pre_date_iv: {//前一天
                switchToPreDay();
                break;
            }
            case R.id.o2_detail_next_date_iv: {//后一天
                switchToNextDay();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Refuses to move back once the earlier day is 30 or more whole days before now. c is built
     * before curDay and keeps the current time of day, so the difference is N days plus a few
     * milliseconds and integer division gives N. From 29 days back, the step gives 30 and is
     * refused; from 28 days back, it gives 29 and is allowed.
     */
    private void switchToPreDay() {
        Calendar c = Calendar.getInstance();
        Calendar curDay = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1, and add rolls over month and year, so 1
        // March steps back to the last day of February.
        c.set(mCurDate.year, mCurDate.month - 1, mCurDate.day);
        c.add(Calendar.DATE, -1);
        if ((curDay.getTimeInMillis() - c.getTimeInMillis()) / (1000 * 60 * 60 * 24) >= 30) {
            ShowNotice.showShortNotice(this, "前一天无记录");
        } else {
            //设置切换年月日
            mCurDate.year = c.get(Calendar.YEAR);
            // The +1 converts back to the 1-based month that mCurDate holds.
            mCurDate.month = c.get(Calendar.MONTH) + 1;
            mCurDate.day = c.get(Calendar.DATE);

            refreshData();
        }
    }

    /**
     * Refuses to move forward when the next day, at the current time of day, lies later than the
     * current moment.
     */
    private void switchToNextDay() {
        Calendar curDay = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.set(mCurDate.year, mCurDate.month - 1, mCurDate.day);
        c.add(Calendar.DATE, 1);
        if (curDay.getTimeInMillis() < c.getTimeInMillis()) {
            ShowNotice.showShortNotice(this, "后一天无记录");
        } else {
            //设置切换年月日
            mCurDate.year = c.get(Calendar.YEAR);
            mCurDate.month = c.get(Calendar.MONTH) + 1;
            mCurDate.day = c.get(Calendar.DATE);

            refreshData();
        }
    }

    private void showTitleDate() {
        mDateTv.setText(mCurDate.getTimeDayCh());
    }

    /**
     * Opens the control screen with the same device index, keyed by that class's name, plus
     * "currentact". This screen stays open beneath it.
     */
    private void switchToDetail() {
        Intent intent = new Intent(this, ActivityO2Control.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityO2Control.class.getName(), position);
        bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The three switch methods only relabel, set the type and rebuild rows; they do not query.
     * This works because every refresh fetches both one-day lists.
     */
    private void switchToAll() {
        mResultUnitTv.setText("累计");
        mResultType = ActivityO2History.ResultType.ALL;
        showResultType();
    }

    private void switchToXueyang() {
        mResultUnitTv.setText("血氧饱和度");
        mResultType = ActivityO2History.ResultType.XUEYANG;
        showResultType();
    }

    private void switchToXinlv() {
        mResultUnitTv.setText("心率");
        mResultType = ActivityO2History.ResultType.XINLV;
        showResultType();
    }

    private void showResultType() {
        // records come as consecutive begin/end pairs
        switch (mResultType) {
            case ALL: {
                changeSelectedTitle();

                mRecordDetailList.clear();
                // i advances twice per pass, so each begin/end pair becomes one row; for example,
                // 4 entries give rows from (0,1) and (2,3). The list is expected to hold an even
                // number of entries.
                for (int i = 0; i < mO2.mHistoryLeijiOneDay.datas.size(); ) {
                    SmartO2.LeijiTime begin = mO2.mHistoryLeijiOneDay.datas.get(i++);
                    SmartO2.LeijiTime end = mO2.mHistoryLeijiOneDay.datas.get(i++);
                    RecordDetail rd = new RecordDetail(begin.getTimeHourMinute(),
                            end.getTimeHourMinute(), end.getValueMinute());
                    rd.mResultType = ActivityO2History.ResultType.ALL;
                    rd.mResultUnit = "";
                    mRecordDetailList.add(rd);
                }
                break;
            }
            case XINLV: {
                changeSelectedTitle();

                mRecordDetailList.clear();
                for (int i = 0; i < mO2.mHistoryXueYangXinlvOneDay.datas.size(); ) {
                    SmartO2.XueYangXinlvTime begin = mO2.mHistoryXueYangXinlvOneDay.datas.get(i++);
                    SmartO2.XueYangXinlvTime end = mO2.mHistoryXueYangXinlvOneDay.datas.get(i++);
                    RecordDetail rd = new RecordDetail(begin.getTimeHourMinute(),
                            end.getTimeHourMinute(), (int) end.getValueXinlv());
                    rd.mResultType = ActivityO2History.ResultType.XINLV;
                    rd.mResultUnit = "次/分钟";
                    mRecordDetailList.add(rd);
                }
                break;
            }
            case XUEYANG: {
                changeSelectedTitle();

                mRecordDetailList.clear();
                for (int i = 0; i < mO2.mHistoryXueYangXinlvOneDay.datas.size(); ) {
                    SmartO2.XueYangXinlvTime begin = mO2.mHistoryXueYangXinlvOneDay.datas.get(i++);
                    SmartO2.XueYangXinlvTime end = mO2.mHistoryXueYangXinlvOneDay.datas.get(i++);
                    RecordDetail rd = new RecordDetail(begin.getTimeHourMinute(),
                            end.getTimeHourMinute(), (int) end.getValueXueyang());
                    rd.mResultType = ActivityO2History.ResultType.XUEYANG;
                    rd.mResultUnit = "%";
                    mRecordDetailList.add(rd);
                }
                break;
            }
            default:
                break;
        }

        // The adapter is notified once, after the whole list is rebuilt.
        mO2DetailResultAdapter.notifyDataSetChanged();
    }

    /**
     * As a field initializer, this runs before onCreate, so the handler exists when initData
     * passes it to the adapter. It is created on the main thread, so handleMessage runs there and
     * may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//切换到动态图表
                    // msg.obj must be an Integer row index, or the cast throws.
                    switchToDetailChart((Integer) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Row index pos maps to list entries pos*2 and pos*2+1; for example, row 2 uses entries 4 and
     * 5. For XINLV and XUEYANG there is no break, so control falls into default and opens the
     * chart. ALL breaks first and opens nothing.
     */
    private void switchToDetailChart(int pos) {
        // These empty objects are only replaced by list entries for the two measured types.
        SmartO2.XueYangXinlvTime mBeginTime = new SmartO2.XueYangXinlvTime();
        SmartO2.XueYangXinlvTime mEndTime = new SmartO2.XueYangXinlvTime();
        switch (mResultType) {
            case ALL: {

                break;
            }
            case XINLV:
            case XUEYANG: {
                mBeginTime = mO2.mHistoryXueYangXinlvOneDay.datas.get(pos * 2);
                mEndTime = mO2.mHistoryXueYangXinlvOneDay.datas.get(pos * 2 + 1);
            }
            default: {
                Intent intent = new Intent(this, ActivityO2DetailChart.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
                bundle.putInt(VALUE_TYPE, mResultType.ordinal());
                bundle.putSerializable("begin_time", mBeginTime);
                bundle.putSerializable("end_time", mEndTime);
                // The chart screen receives the device index, type, pair and current day; the pair
                // and day are passed as Serializable values.
                bundle.putSerializable("cur_date", mCurDate);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * Highlights the selected tab: its background becomes the selected drawable and its text soft
     * blue, while the other two are set to unselected drawables with white text.
     */
    private void changeSelectedTitle() {
        switch (mResultType) {
            case ALL: {
                mSwitchAllFl.setBackgroundResource(R.drawable.icon_menu_selected_up);
                mSwitchXueyangFl.setBackgroundResource(R.drawable.icon_menu_unselect_middle);
                mSwitchXinlvFl.setBackgroundResource(R.drawable.icon_menu_unselect_down);
                mSwitchAllTv.setTextColor(getResources().getColor(R.color.soft_blue_color));
                mSwitchXueyangTv.setTextColor(getResources().getColor(R.color.white));
                mSwitchXinlvTv.setTextColor(getResources().getColor(R.color.white));
                break;
            }
            case XINLV: {
                mSwitchAllFl.setBackgroundResource(R.drawable.icon_menu_unselect_up);
                mSwitchXueyangFl.setBackgroundResource(R.drawable.icon_menu_unselect_middle);
                mSwitchXinlvFl.setBackgroundResource(R.drawable.icon_menu_selected_down);
                mSwitchAllTv.setTextColor(getResources().getColor(R.color.white));
                mSwitchXueyangTv.setTextColor(getResources().getColor(R.color.white));
                mSwitchXinlvTv.setTextColor(getResources().getColor(R.color.soft_blue_color));
                break;
            }

            case XUEYANG: {
                mSwitchAllFl.setBackgroundResource(R.drawable.icon_menu_unselect_up);
                mSwitchXueyangFl.setBackgroundResource(R.drawable.icon_menu_selected_middle);
                mSwitchXinlvFl.setBackgroundResource(R.drawable.icon_menu_unselect_down);
                mSwitchAllTv.setTextColor(getResources().getColor(R.color.white));
                mSwitchXueyangTv.setTextColor(getResources().getColor(R.color.soft_blue_color));
                mSwitchXinlvTv.setTextColor(getResources().getColor(R.color.white));
                break;
            }
            default:
                break;
        }
    }

    private void close() {
        finish();
    }

    private void showWaitting() {
        // These guards make show and close safe to call repeatedly; for example, when both replies
        // call closeWaitting, the second call does nothing.
        if (mWaittingDialog != null && !mWaittingDialog.isShowing()) {
            mWaittingDialog.show();
        }
    }

    private void closeWaitting() {
        if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
            mWaittingDialog.dismiss();
        }
    }

    /**
     * Called on timeout, while networkError is called on a network error; both close the dialog
     * and show a different message.
     */
    private void networkUnreachable() {
        closeWaitting();
        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
    }

    private void networkError() {
        closeWaitting();
        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_not_connect));
    }
}
