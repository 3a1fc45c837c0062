/*
 * Connects FragmentWaterSet's four ImageView fields to a layout and makes each of them send its
 * clicks to the fragment's onClick; reset nulls the four fields.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;

/**
 * Binds the four image fields; each forwards its click to target.onClick.
 */
public class FragmentWaterSet$$ViewInjector implements ButterKnife.Injector<FragmentWaterSet> {
  public void inject(ButterKnife.Finder finder, final FragmentWaterSet target, Object source) {
    View view;
    // One listener serves all four views, since the clicked view is passed on and onClick picks
    // the level from its id.
    View.OnClickListener click = new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onClick(p0);
      }
    };
    view = finder.findRequiredView(source, R.id.iv_t1, "field 'ivT1'");
    target.ivT1 = (ImageView) view;
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_t2, "field 'ivT2'");
    target.ivT2 = (ImageView) view;
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_t3, "field 'ivT3'");
    target.ivT3 = (ImageView) view;
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_t4, "field 'ivT4'");
    target.ivT4 = (ImageView) view;
    view.setOnClickListener(click);
  }

  /**
   * Called from ButterKnife.reset in the fragment's onDestroyView.
   */
  public void reset(FragmentWaterSet target) {
    target.ivT1 = null;
    target.ivT2 = null;
    target.ivT3 = null;
    target.ivT4 = null;
  }
}
