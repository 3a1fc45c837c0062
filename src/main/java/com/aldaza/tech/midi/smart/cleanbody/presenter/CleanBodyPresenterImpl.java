/*
 * Links ClearnBodyView to a CleanBodyModelImpl built with this presenter as its listener and the
 * shared bean; state arrives through result and is pushed on to the view.
 */
package com.aldaza.tech.midi.smart.cleanbody.presenter;

import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyModel;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyModelImpl;
import com.aldaza.tech.midi.smart.cleanbody.view.ClearnBodyView;

public class CleanBodyPresenterImpl implements CleanBodyPresenter,CleanBodyModel.Listener{

    private ClearnBodyView view;
    private CleanBodyModel model;
    private CleanBodyBean bean;

    public CleanBodyPresenterImpl(ClearnBodyView view, CleanBodyBean bean){
        this.view = view;
        this.bean = bean;
        model = new CleanBodyModelImpl(this,bean);
    }

    @Override
    public void result(CleanBodyBean bean) {
        // Traffic and wind values go up by one before display, e.g. traffic 2 shows as 3; the byte
        // cast wraps 127 to -128.
        view.showState((byte) (bean.traffic + 1),bean.temperature,(byte) (bean.windTemperature+1),bean.seatTemperature,bean.location,bean.lightSetting,bean.temperatureSetting);
    }

    @Override
    public void queryState(String mac) {
        // The mac argument is not passed on, and all four callbacks are empty, so the view changes
        // only through result.
        model.queryState(new CleanBodyBean.RecvCB() {
            @Override public void onTimeout() {}
            @Override public void onAckError() {}
            @Override public void onOk() {}
            @Override public void onNetError() {}
        }, bean);
    }
}
