/*
 * Range-checks each setting request from the view, starts the matching SettingModelImpl request,
 * and passes the bean's related field to the view when the model's listener callback fires.
 * Neither mac, lever nor onOff reaches the model, which builds its command from the bean given
 * here. The value sent therefore comes from that bean, and the argument only decides whether a
 * request goes out.
 */
package com.aldaza.tech.midi.smart.cleanbody.presenter;

import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanbody.model.SettingModel;
import com.aldaza.tech.midi.smart.cleanbody.model.SettingModelImpl;
import com.aldaza.tech.midi.smart.cleanbody.view.SettingView;

public class SettingPresenterImpl implements SettingPresenter,SettingModel.Listener{

    private SettingView view;
    private SettingModel model;

    public SettingPresenterImpl(SettingView view, CleanBodyBean bean){
        this.view = view;
        model = new SettingModelImpl(this,bean);
    }


    @Override
    public void setshuiwen(String mac, int lever) {
        // Levels 0 to 3 inclusive pass; 4 or -1 is dropped with no request and no callback.
        if((lever <= 3) && (lever >= 0)) {
            model.setshuiwen();
        }
    }

    @Override
    public void setliuliang(String mac, int lever) {
        // This check and the one in setweizhi allow 0 to 4, five values.
        if((lever <= 4) && (lever >= 0)){
            model.setliuliang();
        }
    }

    @Override
    public void setfengwen(String mac, int lever) {
        if((lever <= 3) && (lever >= 0)){
            model.setfengwen();
        }
    }

    @Override
    public void setzhuowen(String mac, int lever) {
        if((lever <= 3) && (lever >= 0)){
            model.setzhuowen();
        }
    }

    @Override
    public void setweizhi(String mac, int lever) {
        if((lever <= 4) && (lever >= 0)){
            model.setweizhi();
        }
    }

    @Override
    public void setyedeng(String mac, boolean onOff) {

        // Sent with no check; onOff is not used.
        model.setyedeng();
    }

    @Override
    public void shuiwen(CleanBodyBean bean) {
        view.shuiwenshow(bean.temperatureSetting);
    }

    @Override
    public void liuliang(CleanBodyBean bean) {
        view.liuliangshow((bean.traffic));
    }

    @Override
    public void fengwen(CleanBodyBean bean) {
        view.fengwenshow((bean.windTemperature));
    }

    @Override
    public void zhuowen(CleanBodyBean bean) {
        view.zhuowenshow(bean.seatTemperature);
    }

    @Override
    public void weizhi(CleanBodyBean bean) {
        view.weizhishow(bean.location);
    }

    @Override
    public void yedeng(CleanBodyBean bean) {
        // lightSetting 1 shows as on; every other value shows as off.
        view.yedengshow(bean.lightSetting == 1);
    }

}
