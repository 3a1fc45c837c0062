/*
 * Binds the title view, the two content frames and the FragmentTabHost of WallSwitchActivity by
 * id, using the platform tabcontent and tabhost ids for the tab widgets; reset clears all four
 * fields.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class WallSwitchActivity$$ViewInjector implements ButterKnife.Injector<com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity> {
  /**
   * All four views are required, so the layout must contain every id. Each cast assumes the layout
   * declares that exact widget type.
   */
  public void inject(ButterKnife.Finder finder, final com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (TitleView) view;
    view = finder.findRequiredView(source, R.id.realtabcontent, "field 'realtabcontent'");
    target.realtabcontent = (FrameLayout) view;
    view = finder.findRequiredView(source, android.R.id.tabcontent, "field 'tabcontent'");
    target.tabcontent = (FrameLayout) view;
    view = finder.findRequiredView(source, android.R.id.tabhost, "field 'tabhost'");
    target.tabhost = (FragmentTabHost) view;
  }

  public void reset(com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity target) {
    target.titleView = null;
    target.realtabcontent = null;
    target.tabcontent = null;
    target.tabhost = null;
  }
}
