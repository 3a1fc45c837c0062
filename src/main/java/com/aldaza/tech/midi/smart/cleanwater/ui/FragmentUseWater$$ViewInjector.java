/*
 * Connects FragmentUseWater's fourteen view fields to the views of a layout and releases them
 * again. inject looks up each id through the ButterKnife finder, casts the result to the field's
 * type and stores it on the target. reset sets those same fields back to null. Both methods list
 * the same fields, so a field added to or removed from one needs the same change in the other.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;

public class FragmentUseWater$$ViewInjector implements ButterKnife.Injector<FragmentUseWater> {
  /**
   * Every lookup is required: findRequiredView fails with the given description when the id is
   * absent from source, so each id here must exist in the inflated layout.
   */
  public void inject(ButterKnife.Finder finder, final FragmentUseWater target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_day1, "field 'tvDay1'");
    target.tvDay1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_month1, "field 'tvMonth1'");
    target.tvMonth1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_all1, "field 'tvAll1'");
    target.tvAll1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_day2, "field 'tvDay2'");
    target.tvDay2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_month2, "field 'tvMonth2'");
    target.tvMonth2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_all2, "field 'tvAll2'");
    target.tvAll2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_day3, "field 'tvDay3'");
    target.tvDay3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_month3, "field 'tvMonth3'");
    target.tvMonth3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_all3, "field 'tvAll3'");
    target.tvAll3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_day4, "field 'tvDay4'");
    target.tvDay4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_month4, "field 'tvMonth4'");
    target.tvMonth4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_all4, "field 'tvAll4'");
    target.tvAll4 = (TextView) view;
    // ll is the only field cast to LinearLayout; the other thirteen are TextViews.
    view = finder.findRequiredView(source, R.id.ll, "field 'll'");
    target.ll = (LinearLayout) view;
  }

  /**
   * Reached through ButterKnife.reset in the fragment's onDestroyView; after it, a null field
   * tells the fragment's callbacks that no view is bound.
   */
  public void reset(FragmentUseWater target) {
    target.tvDay1 = null;
    target.tvMonth1 = null;
    target.tvAll1 = null;
    target.textView = null;
    target.tvDay2 = null;
    target.tvMonth2 = null;
    target.tvAll2 = null;
    target.tvDay3 = null;
    target.tvMonth3 = null;
    target.tvAll3 = null;
    target.tvDay4 = null;
    target.tvMonth4 = null;
    target.tvAll4 = null;
    target.ll = null;
  }
}
