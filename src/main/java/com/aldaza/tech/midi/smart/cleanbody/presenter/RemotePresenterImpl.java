/*
 * Connects RemoteView to a RemoteModelImpl created with this presenter as its listener and the
 * given bean. setRemote calls the model without its arguments, and result only asks the view to
 * showRemote, ignoring the bean.
 */
package com.aldaza.tech.midi.smart.cleanbody.presenter;

import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanbody.model.RemoteModel;
import com.aldaza.tech.midi.smart.cleanbody.model.RemoteModelImpl;
import com.aldaza.tech.midi.smart.cleanbody.view.RemoteView;

public class RemotePresenterImpl implements RemotePresenter,RemoteModel.Listener{
    private RemoteView view;
    private RemoteModel model;

    public RemotePresenterImpl(RemoteView view, CleanBodyBean bean){
        this.view = view;
        model = new RemoteModelImpl(this,bean);
    }

    @Override
    public void result(CleanBodyBean bean) {
        view.showRemote();
    }

    @Override
    public void setRemote(String mac, int lever) {

        model.setRemote();
    }
}
