/*
 * Shows water usage for the shared device in litres and keeps it current by polling. onCreateView
 * inflates the layout, binds the views, takes the device object from CleanwaterActivityTemp.bean
 * and calls initView. initView hides the ll block for cleanwater type 1 and starts a Handler loop.
 * Each pass asks SystemCenter for all usage figures, and a reply is parsed into bean before twelve
 * values fill four rows of total, month and day labels. onDestroyView unbinds the views and stops
 * the loop.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;

public class FragmentUseWater extends Fragment {

    @InjectView(R.id.tv_day1)
    TextView tvDay1;
    @InjectView(R.id.tv_month1)
    TextView tvMonth1;
    @InjectView(R.id.tv_all1)
    TextView tvAll1;
    @InjectView(R.id.textView)
    TextView textView;
    @InjectView(R.id.tv_day2)
    TextView tvDay2;
    @InjectView(R.id.tv_month2)
    TextView tvMonth2;
    @InjectView(R.id.tv_all2)
    TextView tvAll2;
    @InjectView(R.id.tv_day3)
    TextView tvDay3;
    @InjectView(R.id.tv_month3)
    TextView tvMonth3;
    @InjectView(R.id.tv_all3)
    TextView tvAll3;
    @InjectView(R.id.tv_day4)
    TextView tvDay4;
    @InjectView(R.id.tv_month4)
    TextView tvMonth4;
    @InjectView(R.id.tv_all4)
    TextView tvAll4;
    @InjectView(R.id.ll)
    LinearLayout ll;
    private SmartCleanwater bean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clean_water_use_water, container, false);
        ButterKnife.inject(this, view);
        // bean must be set before initView, which reads its cleanwater type straight away.
        bean= CleanwaterActivityTemp.bean;
        initView();
        return view;
    }

    private void initView() {
        if (bean.getCleanWaterType() == 1) {
            ll.setVisibility(View.GONE);
        }
        handler = new Handler();
        // Polls the water usage every 3 seconds until the view is destroyed
        runnable = new Runnable() {
            @Override
            public void run() {
                initData();
                // The next pass is scheduled without waiting for the reply, so a slow reply can
                // overlap with later requests.
                handler.postDelayed(this, 3000);
            }
        };
        handler.post(runnable);
    }

    private void initData() {
        SystemCenter.getInstance().quaryAllUseWater(bean, new NetCallBack() {
            @Override
            public void onOk(byte[] ack) {
                // Parsing comes before the view check, so bean is updated even when the screen is
                // gone.
                bean.parseUseWater(ack);
                // Checking tvAll1 covers all twelve labels, since reset nulls them together; a
                // reply that arrives after onDestroyView only updates bean.
                if (tvAll1 == null) {
                    return;
                }
                // Values come in groups of three per row, ordered total, month, day; e.g. index 7
                // is the month figure of row 3 and index 11 the day figure of row 4.
                tvAll1.setText(bean.getUseWater()[0] + "L");
                tvMonth1.setText(bean.getUseWater()[1] + "L");
                tvDay1.setText(bean.getUseWater()[2] + "L");
                tvAll2.setText(bean.getUseWater()[3] + "L");
                tvMonth2.setText(bean.getUseWater()[4] + "L");
                tvDay2.setText(bean.getUseWater()[5] + "L");
                tvAll3.setText(bean.getUseWater()[6] + "L");
                tvMonth3.setText(bean.getUseWater()[7] + "L");
                tvDay3.setText(bean.getUseWater()[8] + "L");
                tvAll4.setText(bean.getUseWater()[9] + "L");
                tvMonth4.setText(bean.getUseWater()[10] + "L");
                tvDay4.setText(bean.getUseWater()[11] + "L");
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte code) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Removing the callback ends the polling; a request already sent can still answer later,
        // and the null check in onOk handles that reply.
        handler.removeCallbacks(runnable);
    }

    private Runnable runnable;
    private Handler handler;
}
