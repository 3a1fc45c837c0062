package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;

/**
 * Binds only the four image fields. No click listeners are attached here.
 */
public class FragmentWaterSet$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FragmentWaterSet target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_t1, "field 'ivT1'");
    target.ivT1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_t2, "field 'ivT2'");
    target.ivT2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_t3, "field 'ivT3'");
    target.ivT3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_t4, "field 'ivT4'");
    target.ivT4 = (ImageView) view;
  }

  public static void reset(FragmentWaterSet target) {
    target.ivT1 = null;
    target.ivT2 = null;
    target.ivT3 = null;
    target.ivT4 = null;
  }
}
