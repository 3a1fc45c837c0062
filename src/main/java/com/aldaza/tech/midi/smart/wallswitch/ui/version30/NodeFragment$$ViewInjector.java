/*
 * Looks up five required views in the given source by resource id, casts each to its widget type
 * and stores it in the matching field of a NodeFragment; reset clears the same five fields.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;

public class NodeFragment$$ViewInjector implements ButterKnife.Injector<com.aldaza.tech.midi.smart.wallswitch.ui.version30.NodeFragment> {
  /**
   * Each view goes through findRequiredView with a field description, so a missing id fails at
   * that lookup rather than leaving a null field; each cast assumes the layout uses that widget
   * type.
   */
  public void inject(ButterKnife.Finder finder, final com.aldaza.tech.midi.smart.wallswitch.ui.version30.NodeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
    target.deviceName = (TextView) view;
    view = finder.findRequiredView(source, R.id.toggleButton, "field 'toggleButton'");
    target.toggleButton = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.layout_main, "field 'layoutMain'");
    target.layoutMain = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'ivLogo'");
    target.ivLogo = (ImageView) view;
  }

  /**
   * Drops the fragment's references to the five views so they are not held after the view is gone.
   */
  public void reset(com.aldaza.tech.midi.smart.wallswitch.ui.version30.NodeFragment target) {
    target.listView = null;
    target.deviceName = null;
    target.toggleButton = null;
    target.layoutMain = null;
    target.ivLogo = null;
  }
}
