/*
 * Click listener whose every click calls VibrateUtil.vSimple with the clicked view's context and
 * the value 60.
 */
package com.aldaza.tech.midi.smart.utils;

import android.view.View;

/**
 * view的统一震动效果
 *
 * 对于使用的在使用的地方使用公式：
 *    view.setOnClickListener(new ViewClickVibrate());
 *
 */

public class ViewClickVibrate implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        VibrateUtil.vSimple(v.getContext(), 60);
    }
}
