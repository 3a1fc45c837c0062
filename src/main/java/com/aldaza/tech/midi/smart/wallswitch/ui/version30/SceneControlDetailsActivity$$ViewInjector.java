/*
 * Finds six required views of SceneControlDetailsActivity by resource id (title, list, and the
 * open-all, close-all, cancel-all and save buttons), casts each to its widget type and stores it
 * in the matching field; reset sets all six back to null.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui.version30;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class SceneControlDetailsActivity$$ViewInjector implements ButterKnife.Injector<com.aldaza.tech.midi.smart.wallswitch.ui.version30.SceneControlDetailsActivity> {
  /**
   * Every lookup goes through the finder with the field's name, so a layout missing any of these
   * ids fails here. The casts assume the layout declares those exact widget types.
   */
  public void inject(ButterKnife.Finder finder, final com.aldaza.tech.midi.smart.wallswitch.ui.version30.SceneControlDetailsActivity target, Object object) {
    View view;
    view = finder.findRequiredView(object, R.id.titleView, "field 'titleView'");
    target.titleView = (TitleView) view;
    view = finder.findRequiredView(object, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(object, R.id.btn_openAll, "field 'btnOpenAll'");
    target.btnOpenAll = (Button) view;
    view = finder.findRequiredView(object, R.id.btn_closeAll, "field 'btnCloseAll'");
    target.btnCloseAll = (Button) view;
    view = finder.findRequiredView(object, R.id.btn_cancelAll, "field 'btnCancelAll'");
    target.btnCancelAll = (Button) view;
    view = finder.findRequiredView(object, R.id.btn_save, "field 'btnSave'");
    target.btnSave = (Button) view;
  }

  /**
   * Releases the six view references, leaving the fields null until the next inject.
   */
  public void reset(com.aldaza.tech.midi.smart.wallswitch.ui.version30.SceneControlDetailsActivity target) {
    target.titleView = null;
    target.listView = null;
    target.btnOpenAll = null;
    target.btnCloseAll = null;
    target.btnCancelAll = null;
    target.btnSave = null;
  }
}
