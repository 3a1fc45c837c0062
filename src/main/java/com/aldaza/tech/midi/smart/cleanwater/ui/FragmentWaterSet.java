/*
 * Lets the user pick one of four output temperature levels and keeps the highlighted image in step
 * with bean's outLevel. The UI uses indexes 0 to 3 while bean and the device use levels 1 to 4, so
 * each crossing between them adds or subtracts one. A click highlights the chosen image, stores
 * the level in bean and sends it through SystemCenter. A "refreshTemp" message on the EventBus
 * re-reads the level from bean. EventBus registration happens in onCreateView and is undone in
 * onDestroyView, together with unbinding.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.EventMessage;
import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentWaterSet extends Fragment {


    @InjectView(R.id.iv_t1)
    ImageView ivT1;
    @InjectView(R.id.iv_t2)
    ImageView ivT2;
    @InjectView(R.id.iv_t3)
    ImageView ivT3;
    @InjectView(R.id.iv_t4)
    ImageView ivT4;
    private SmartCleanwater bean;
    /**
     * Index of the highlighted image, 0 to 3; it must match what is drawn, because changeState
     * resets only that one image to normal.
     */
    private int selectPos;
    private ImageView[] imageViews;
    private int[] normalImage;
    private int[] selectedImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_water_set, null);
        ButterKnife.inject(this, view);
        EventBus.getDefault().register(this);
        bean = CleanwaterActivityTemp.bean;
        initView();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(EventMessage message) {
        if (message.getMsg().equals("refreshTemp")) {
            // E.g. an outLevel of 3 selects index 2, the third image.
            changeState(bean.getOutLevel() - 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        imageViews = new ImageView[]{ivT1, ivT2, ivT3, ivT4};
        normalImage = new int[]{R.drawable.t1_normal, R.drawable.t2_normal, R.drawable.t3_normal, R.drawable.t4_normal};
        selectedImage = new int[]{R.drawable.t1_selected, R.drawable.t2_selected, R.drawable.t3_selected, R.drawable.t4_selected};
        // Index 0 is drawn as selected first, so selectPos matches the screen before changeState
        // compares against it.
        selectPos = 0;
        imageViews[0].setImageResource(selectedImage[0]);
        changeState(bean.getOutLevel() - 1);
    }

    @OnClick({R.id.iv_t1, R.id.iv_t2, R.id.iv_t3, R.id.iv_t4})
    public void onClick(View view) {
        // An id outside the four cases leaves temp at 0, the first level.
        int temp = 0;
        switch (view.getId()) {
            case R.id.iv_t1:
                temp = 0;
                break;
            case R.id.iv_t2:
                temp = 1;
                break;
            case R.id.iv_t3:
                temp = 2;
                break;
            case R.id.iv_t4:
                temp = 3;
                break;
        }
        // The highlight changes before the request is sent; the reply and all errors are ignored,
        // so the new level stays shown even if sending fails.
        changeState(temp);
        SystemCenter.getInstance().setCleanWaterTempLevel(bean, temp + 1, new NetCallBack() {
            @Override public void onOk(byte[] ack) {}
            @Override public void onTimeout() {}
            @Override public void onNetError() {}
            @Override public void onAckError(byte code) {}
        });
    }

    private void changeState(int temp) {
        // Does nothing when temp is already selected, so a refresh with an unchanged level leaves
        // bean and the images alone; temp must be 0 to 3 or the array access throws.
        if (temp != selectPos) {
            bean.setOutLevel(temp + 1);
            imageViews[selectPos].setImageResource(normalImage[selectPos]);
            imageViews[temp].setImageResource(selectedImage[temp]);
            selectPos = temp;
        }
    }
}
