/*
 * Binds RemoteFragment's grid view from its inflated layout and clears it again, driven by
 * ButterKnife.inject and ButterKnife.reset.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.aldaza.tech.midi.smart.R;

public class RemoteFragment$$ViewInjector implements ButterKnife.Injector<RemoteFragment> {
  public void inject(ButterKnife.Finder finder, final com.aldaza.tech.midi.smart.cleanbody.view.RemoteFragment target, Object source) {
    View view;
    // Throws if the layout lacks this id, naming the field in the message.
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = (GridView) view;
  }

  public void reset(com.aldaza.tech.midi.smart.cleanbody.view.RemoteFragment target) {
    target.gridView = null;
  }
}
