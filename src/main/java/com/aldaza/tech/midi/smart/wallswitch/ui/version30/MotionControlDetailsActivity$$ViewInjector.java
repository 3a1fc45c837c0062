/*
 * Binds the motion settings screen's eight views to the activity's fields and clears them again.
 * The views are the list, the title bar, three radio groups, the start and end labels, and the
 * save button. inject looks each required view up by resource id in source and casts it to the
 * field's type. reset nulls the same eight fields.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class MotionControlDetailsActivity$$ViewInjector implements ButterKnife.Injector<MotionControlDetailsActivity> {
  /**
   * Each cast fails if the layout holds another widget type under that id, e.g. titleView must be
   * a TitleView.
   */
  public void inject(ButterKnife.Finder finder, final MotionControlDetailsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (TitleView) view;
    view = finder.findRequiredView(source, R.id.gp_distance, "field 'gpDistance'");
    target.gpDistance = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.gp_strength, "field 'gpStrength'");
    target.gpStrength = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.gp_time, "field 'gpTime'");
    target.gpTime = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.tv_start, "field 'tvStart'");
    target.tvStart = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_end, "field 'tvEnd'");
    target.tvEnd = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_save, "field 'bSave'");
    target.bSave = (Button) view;
  }

  public void reset(MotionControlDetailsActivity target) {
    target.listView = null;
    target.titleView = null;
    target.gpDistance = null;
    target.gpStrength = null;
    target.gpTime = null;
    target.tvStart = null;
    target.tvEnd = null;
    target.bSave = null;
  }
}
