/*
 * Binds each view of one device list row to the matching ViewHolder field, and clears those fields
 * again. inject asks the finder for each required view by resource id in source, casts it to the
 * field's widget type and stores it. The quoted text names the field when the finder reports a
 * missing view. reset sets the same eleven fields back to null.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;

public class DeviceAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<DeviceAdapter.ViewHolder> {
  /**
   * source is the row view that ViewHolder's constructor passes in. A cast fails with
   * ClassCastException if the layout holds another widget type under an id, for example a plain
   * View under cb_logo1.
   */
  public void inject(ButterKnife.Finder finder, final DeviceAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'ivLogo'");
    target.ivLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_logo1, "field 'ivLogo1'");
    target.ivLogo1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cb_logo1, "field 'cbLogo1'");
    target.cbLogo1 = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.fl_logo1, "field 'flLogo1'");
    target.flLogo1 = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.iv_logo2, "field 'ivLogo2'");
    target.ivLogo2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cb_logo2, "field 'cbLogo2'");
    target.cbLogo2 = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.fl_logo2, "field 'flLogo2'");
    target.flLogo2 = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.iv_logo3, "field 'ivLogo3'");
    target.ivLogo3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cb_logo3, "field 'cbLogo3'");
    target.cbLogo3 = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.fl_logo3, "field 'flLogo3'");
    target.flLogo3 = (FrameLayout) view;
  }

  /**
   * Drops every reference inject took, so the holder no longer keeps the row's views alive.
   */
  public void reset(DeviceAdapter.ViewHolder target) {
    target.ivLogo = null;
    target.tvName = null;
    target.ivLogo1 = null;
    target.cbLogo1 = null;
    target.flLogo1 = null;
    target.ivLogo2 = null;
    target.cbLogo2 = null;
    target.flLogo2 = null;
    target.ivLogo3 = null;
    target.cbLogo3 = null;
    target.flLogo3 = null;
  }
}
