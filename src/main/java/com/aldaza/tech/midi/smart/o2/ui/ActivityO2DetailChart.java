/*
 * Shows one oximeter session's heart-rate or blood-oxygen readings as a line chart with one slot
 * per minute. onCreate finds the views, reads the intent extras (value type, device position,
 * date, begin and end time), then run() sends a history query through SystemCenter. On success the
 * device object parses the reply, getChartData walks minute by minute from the first to the last
 * sample into mRecordDataList, and fillChartData draws that list. Every callback outcome dismisses
 * the loading dialog that run() shows.
 */
package com.aldaza.tech.midi.smart.o2.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2.LeijiTime;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2.XueYangXinlvTime;
import com.aldaza.tech.midi.smart.o2.ui.ActivityO2History.Record;
import com.aldaza.tech.midi.smart.o2.ui.ActivityO2History.ResultType;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.svenkapudija.fancychart.FancyChart;
import com.svenkapudija.fancychart.FancyChartPointListener;
import com.svenkapudija.fancychart.FancyChartStyle;
import com.svenkapudija.fancychart.data.ChartData;
import com.svenkapudija.fancychart.data.Point;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityO2DetailChart extends Activity implements View.OnClickListener {
    public static final String BEGIN_TIME = "begin_time";
    public static final String CUR_DATE = "cur_date";
    public static final String END_TIME = "end_time";
    public static final String POSITION = "position";
    public static final String VALUE_TYPE = "value_type";
    private FancyChart chart;
    private SmartO2.XueYangXinlvTime mBeginTime;
    private SmartO2.LeijiTime mCurDate;
    private SmartO2.XueYangXinlvTime mEndTime;
    private SmartO2 mO2;
    private ArrayList<Record> mRecordDataList;
    private int mResultType;
    private SystemCenter mSystemCenter;
    private ImageView mTitleBackIv;
    private TextView mTitleNameTv;
    private ImageView mTitleSwitchIv;
    private TextView mUnitTv;
    private LoadingDialog mWaittingDialog;
    private int position;
    /**
     * Most x-axis labels wanted. fillChartData uses it to thin labels, not points.
     */
    private int MAX_X_COUNT = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_o2_detail_chart);
        // initView must run before initData, which writes into mTitleNameTv, mUnitTv and the
        // chart's axis names.
        initView();
        initData();
        run();
    }

    private void initView() {

        chart = (FancyChart) this.findViewById(R.id.o2_detail_chart_chart);
        chart.setOnPointClickListener(new FancyChartPointListener() {
            @Override
            public void onClick(Point pt, int index) {}
        });

        FancyChartStyle style = new FancyChartStyle();
        style.setDrawBackgroundBelowLine(false);
        style.setDrawDataLine(true);
        style.setDrawHorizontalGrid(true);
        style.setDrawVerticalGrid(false);
        style.setHorizontalGridColor(Color.parseColor("#3b86c4"));
        style.setxAxisLegendColor(Color.WHITE);
        style.setyAxisLegendColor(Color.WHITE);
        chart.setStyle(style);

        mTitleBackIv = (ImageView) findViewById(R.id.o2_title_back_iv);
        mTitleBackIv.setOnClickListener(this);
        mTitleSwitchIv = (ImageView) findViewById(R.id.o2_title_switch_iv);
        mTitleSwitchIv.setOnClickListener(this);
        mTitleNameTv = (TextView) findViewById(R.id.o2_title_name_tv);
        mTitleNameTv.setOnClickListener(this);
        mUnitTv = (TextView) findViewById(R.id.o2_detail_chart_unit_tv);
        mUnitTv.setOnClickListener(this);
    }

    private void initData() {
        mWaittingDialog = new LoadingDialog(this);
        // getExtras() must be non-null. VALUE_TYPE holds an ordinal of ResultType, not a raw
        // reading kind.
        mResultType = getIntent().getExtras().getInt(VALUE_TYPE);
        position = getIntent().getExtras().getInt(POSITION);
        mCurDate = (LeijiTime) getIntent().getExtras().get(CUR_DATE);
        mBeginTime = (XueYangXinlvTime) getIntent().getExtras().get(BEGIN_TIME);
        mEndTime = (XueYangXinlvTime) getIntent().getExtras().get(END_TIME);
        // position indexes the device list that "currentact" names (1 the device class screen, else
        // the devices tab), and the entry there must be a SmartO2.
        mO2 = (SmartO2) (getIntent().getExtras().getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList).get(position);

        mSystemCenter = SystemCenter.getInstance();
        mRecordDataList = new ArrayList<ActivityO2History.Record>();

        mTitleNameTv.setText(mO2.getSmartdevice_name());

        // The ordinal must be in range or values() throws. A type matched by neither case leaves
        // the unit label and axis names unset.
        switch (ResultType.values()[mResultType]) {
            case XINLV:
                mUnitTv.setText("心率：次/分钟");
                chart.setAxisName("时间", "心率");
                break;
            case XUEYANG:
                mUnitTv.setText("血氧饱和度：%");
                chart.setAxisName("时间", "血氧");
                break;
        }
    }

    private void run() {
        showWaitting();
        // Passed through to the query unchanged, together with the page and the packed date and
        // times below.
        byte queryType = 2;
        // The page comes from the group id already held in the device's history object, so it
        // reflects whatever was parsed into it before.
        byte page = mO2.mHistoryXueYangXinlvOneTime.groupId;
        byte[] date = Utils.getDateByte4WithParams(mCurDate.year, mCurDate.month, mCurDate.day);
        // Each of hour, minute and second is narrowed to one byte, so the times travel as
        // three-byte arrays.
        byte[] beginTime = { (byte) mBeginTime.hour, (byte) mBeginTime.minute, (byte) mBeginTime.second };
        byte[] endTime = { (byte) mEndTime.hour, (byte) mEndTime.minute, (byte) mEndTime.second };
        mSystemCenter.queryO2HistoryXinlvXueyang(mO2, new NetCallBack() {
            @Override
            public void onTimeout() {
                networkUnreachable();
            }

            @Override
            public void onOk(byte[] data) {
                // The reply must be parsed into mO2.mHistoryXueYangXinlvOneTime first, because
                // refreshData reads the samples from there.
                mO2.setHistoryXueyangXinlvOneTimeParams(data);
                refreshData();
                closeWaitting();
            }

            @Override
            public void onNetError() {
                networkError();
            }

            // An ack error only closes the dialog. Unlike timeout and network error, it shows no
            // notice.
            @Override
            public void onAckError(byte ackdata_net) {
                closeWaitting();
            }
        }, queryType, page, date, beginTime, endTime);
    }

    private void getChartData() {
        // Only hour and minute are set below, so the calendar keeps today's date and the current
        // seconds. The day is captured so the walk stops if it crosses midnight.
        Calendar c = Calendar.getInstance();
        if (mO2.mHistoryXueYangXinlvOneTime.datas.size() != 0) {
            XueYangXinlvTime first = mO2.mHistoryXueYangXinlvOneTime.datas.get(0);
            XueYangXinlvTime lastest = mO2.mHistoryXueYangXinlvOneTime.datas
                    .get(mO2.mHistoryXueYangXinlvOneTime.datas.size() - 1);
            c.set(Calendar.HOUR_OF_DAY, first.hour);
            c.set(Calendar.MINUTE, first.minute);
            int day = c.get(Calendar.DAY_OF_YEAR);
            mRecordDataList.clear();
            // Builds one record per minute, inclusive of both ends. With a first sample at 10:58
            // and the latest at 11:01, it adds 10:58, 10:59, 11:00 and 11:01. At 11:02 the hour
            // matches and the minute is past, so the loop ends. Being do-while, it always adds at
            // least one record.
            do {
                int index = getTimeIndex(c);
                // -1 means no sample at this minute. The slot gets a label built from the calendar
                // and a value of 0, which fillChartData later skips as a point.
                if (index == -1) {
                    mRecordDataList.add(new Record(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)), 0));
                } else {
                    switch (ResultType.values()[mResultType]) {
                        case XINLV:
                            mRecordDataList.add(new Record(mO2.mHistoryXueYangXinlvOneTime.datas.get(index).getTimeHourMinute(),
                                    mO2.mHistoryXueYangXinlvOneTime.datas.get(index).getValueXinlv()));
                            break;
                        case XUEYANG:
                            mRecordDataList.add(new Record(mO2.mHistoryXueYangXinlvOneTime.datas.get(index).getTimeHourMinute(),
                                    mO2.mHistoryXueYangXinlvOneTime.datas.get(index).getValueXueyang()));
                            break;
                    }
                }
                c.add(Calendar.MINUTE, 1);
            } while ((!(c.get(Calendar.HOUR_OF_DAY) == lastest.hour && c.get(Calendar.MINUTE) > lastest.minute))
                    && !(c.get(Calendar.HOUR_OF_DAY) > lastest.hour) && c.get(Calendar.DAY_OF_YEAR) == day);
        }
    }

    /**
     * Linear search returning the position of the first sample whose hour and minute match this
     * minute, ignoring seconds, or -1. It runs once per minute, so the cost grows with minutes
     * times samples.
     */
    private int getTimeIndex(Calendar c) {
        int index = -1;
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        for (XueYangXinlvTime lt : mO2.mHistoryXueYangXinlvOneTime.datas) {
            if (lt.hour == hour && lt.minute == minute) {
                index = mO2.mHistoryXueYangXinlvOneTime.datas.indexOf(lt);
                break;
            }
        }
        return index;
    }

    private void refreshData() {
        getChartData();
        // With no records the chart is left as it was.
        if (mRecordDataList.size() != 0) {
            fillChartData();
        }
    }

    private void fillChartData() {
        ChartData data = new ChartData("#ffffff");

        // Keeps roughly MAX_X_COUNT labels. With 45 records, step is 45 / 20 + 1 = 3, giving
        // labels at 0, 3, …, 42, which is 15 labels. With 20 or fewer records, every record is
        // labelled.
        int step = 1;
        int size = mRecordDataList.size();
        if (size > MAX_X_COUNT) {
            step = (size / MAX_X_COUNT) + 1;
        }
        for (int i = 0; i < size; i++) {
            // Only positive values become points, so minutes without a sample show as gaps. The x
            // position is still the record index, so later points keep their place.
            if (Float.compare(mRecordDataList.get(i).mValue, 0) > 0)
                data.addPoint(i, mRecordDataList.get(i).mValue);
            // Labels are added by index, whether or not that record got a point.
            if (i % step == 0)
                data.addXValue(i, mRecordDataList.get(i).mDate);
        }
        // Old values are cleared first, so a second refresh replaces the line instead of adding
        // another.
        chart.clearValues();
        chart.addData(data);
        chart.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.o2_title_back_iv:
                close();
                break;
            case R.id.o2_title_switch_iv:
                switchToDetail();
                break;
        }
    }

    /**
     * Passes the same position, keyed by the control screen's class name, and the same
     * "currentact" flag, so that screen can resolve the same device list entry. This activity
     * stays on the back stack.
     */
    private void switchToDetail() {
        Intent intent = new Intent(this, ActivityO2Control.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityO2Control.class.getName(), position);
        bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void close() {
        finish();
    }

    /**
     * The isShowing checks keep a second show or dismiss from acting on a dialog already in that
     * state.
     */
    private void showWaitting() {
        if (mWaittingDialog != null && !mWaittingDialog.isShowing())
            mWaittingDialog.show();
    }

    private void closeWaitting() {
        if (mWaittingDialog != null && mWaittingDialog.isShowing())
            mWaittingDialog.dismiss();
    }

    /**
     * Timeout and network error differ only in the notice text resource shown after closing the
     * dialog.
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
