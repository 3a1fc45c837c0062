/*
 * Shows the state of four filters of the shared device, each as a remaining-time value and a
 * percentage. onCreateView inflates the layout, binds the views, takes the device from
 * CleanwaterActivityTemp.bean and sends a single quaryCleanWaterFilter request; unlike the usage
 * screen, nothing is polled. The reply is parsed into bean. Indexes 0 to 3 of its time and rate
 * arrays fill the mian, keli, romo and tan rows in that order. The injector routes clicks on the
 * four buy views to onClick.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;

import java.util.Locale;

public class FragmentWaterFilter extends Fragment {


    @InjectView(R.id.tv_mian_day)
    TextView tvMianDay;
    @InjectView(R.id.tv_mian_rate)
    TextView tvMianRate;
    @InjectView(R.id.tv_buy_mian)
    TextView tvBuyMian;
    @InjectView(R.id.tv_keli_day)
    TextView tvKeliDay;
    @InjectView(R.id.tv_keli_rate)
    TextView tvKeliRate;
    @InjectView(R.id.tv_buy_keli)
    TextView tvBuyKeli;
    @InjectView(R.id.tv_romo_day)
    TextView tvRomoDay;
    @InjectView(R.id.tv_romo_rate)
    TextView tvRomoRate;
    @InjectView(R.id.buy_romo)
    TextView buyRomo;
    @InjectView(R.id.tv_tan_day)
    TextView tvTanDay;
    @InjectView(R.id.tv_tan_rate)
    TextView tvTanRate;
    @InjectView(R.id.tv_buy_tan)
    TextView tvBuyTan;
    private SmartCleanwater bean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clean_water_water_filter, container, false);
        ButterKnife.inject(this, view);
        bean= CleanwaterActivityTemp.bean;
        initView();
        return view;
    }

    private void initView() {
        // Timeout, network and ack errors are ignored, so on failure the labels keep whatever text
        // the layout gives them.
        SystemCenter.getInstance().quaryCleanWaterFilter(bean, new NetCallBack() {
            @Override
            public void onOk(byte[] ack) {
                // Parsing comes before the view check, so bean is updated even if the screen has
                // gone.
                bean.parseFilter(ack);
                // A reply arriving after the views were released has nothing to show.
                if (tvMianDay == null) {
                    return;
                }
                // getResources needs the fragment to be attached; it is reached only while the
                // views are still bound.
                Configuration config = getResources().getConfiguration();
                // isEnglish is true for every locale that is not exactly simplified Chinese, e.g.
                // traditional Chinese or French.
                boolean isEnglish = !Locale.SIMPLIFIED_CHINESE.equals(config.locale);
                // The day suffix is added when the locale is Locale.SIMPLIFIED_CHINESE.
                // Otherwise only the bare number is shown. The rate always gets "%".
                if (!isEnglish) {
                    tvMianDay.setText(bean.getFilterTime()[0] + "天");
                    tvMianRate.setText(bean.getFilterRate()[0] + "%");
                    tvKeliDay.setText(bean.getFilterTime()[1] + "天");
                    tvKeliRate.setText(bean.getFilterRate()[1] + "%");
                    tvRomoDay.setText(bean.getFilterTime()[2] + "天");
                    tvRomoRate.setText(bean.getFilterRate()[2] + "%");
                    tvTanDay.setText(bean.getFilterTime()[3] + "天");
                    tvTanRate.setText(bean.getFilterRate()[3] + "%");
                } else {
                    // Prefixing "" turns the value into a String, so the CharSequence overload of
                    // setText is used whatever type the array holds; a time of 30 shows as 30.
                    tvMianDay.setText("" + bean.getFilterTime()[0]);
                    tvMianRate.setText(bean.getFilterRate()[0] + "%");
                    tvKeliDay.setText("" + bean.getFilterTime()[1]);
                    tvKeliRate.setText(bean.getFilterRate()[1] + "%");
                    tvRomoDay.setText("" + bean.getFilterTime()[2]);
                    tvRomoRate.setText(bean.getFilterRate()[2] + "%");
                    tvTanDay.setText("" + bean.getFilterTime()[3]);
                    tvTanRate.setText(bean.getFilterRate()[3] + "%");
                }
                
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
    }

    /**
     * Bound to the four buy views by the injector, which passes the clicked view so that its id
     * tells them apart.
     */
    @OnClick({R.id.tv_buy_mian, R.id.tv_buy_keli, R.id.buy_romo, R.id.tv_buy_tan})
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
