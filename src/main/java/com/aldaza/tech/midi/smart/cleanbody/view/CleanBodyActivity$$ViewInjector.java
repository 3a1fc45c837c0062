/*
 * Binds and unbinds CleanBodyActivity's eleven view fields for ButterKnife. inject looks up each
 * view by id in the source through the finder and casts it to the field's type; reset sets those
 * same fields back to null.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.widget.NoScrollViewPager;

public class CleanBodyActivity$$ViewInjector implements ButterKnife.Injector<CleanBodyActivity> {
  /**
   * findRequiredView throws when the id is absent in the source; the quoted text names the field
   * in that error message.
   */
  public void inject(ButterKnife.Finder finder, final com.aldaza.tech.midi.smart.cleanbody.view.CleanBodyActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    // A view under this id that is not a TextView makes the cast throw ClassCastException.
    target.tvTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPage'");
    // The layout must use NoScrollViewPager for this id, or the cast fails.
    target.viewPage = (NoScrollViewPager) view;
    view = finder.findRequiredView(source, R.id.zhaoming, "field 'zhaoming'");
    target.zhaoming = (ImageView) view;
    view = finder.findRequiredView(source, R.id.wendu, "field 'wendu'");
    target.wendu = (TextView) view;
    view = finder.findRequiredView(source, R.id.liuliang, "field 'liuliang'");
    target.liuliang = (TextView) view;
    view = finder.findRequiredView(source, R.id.fengwen, "field 'fengwen'");
    target.fengwen = (TextView) view;
    view = finder.findRequiredView(source, R.id.zhuowen, "field 'zhuowen'");
    target.zhuowen = (TextView) view;
    view = finder.findRequiredView(source, R.id.weizhi, "field 'weizhi'");
    target.weizhi = (TextView) view;
    view = finder.findRequiredView(source, R.id.remoteButton, "field 'remoteButton'");
    target.remoteButton = (Button) view;
    view = finder.findRequiredView(source, R.id.settingButton, "field 'settingButton'");
    target.settingButton = (Button) view;
  }

  /**
   * Must list the same fields as inject so no view reference outlives the binding.
   */
  public void reset(com.aldaza.tech.midi.smart.cleanbody.view.CleanBodyActivity target) {
    target.tvTime = null;
    target.tvDate = null;
    target.viewPage = null;
    target.zhaoming = null;
    target.wendu = null;
    target.liuliang = null;
    target.fengwen = null;
    target.zhuowen = null;
    target.weizhi = null;
    target.remoteButton = null;
    target.settingButton = null;
  }
}
