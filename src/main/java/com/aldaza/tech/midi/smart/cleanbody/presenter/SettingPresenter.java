/*
 * Six setting calls from the view, each taking a mac string and an int lever, or an on/off flag
 * for setyedeng.
 */
package com.aldaza.tech.midi.smart.cleanbody.presenter;

public interface SettingPresenter {

    void setshuiwen(String mac,int lever);

    void setliuliang(String mac,int lever);

    void setfengwen(String mac,int lever);

    void setzhuowen(String mac,int lever);

    void setweizhi(String mac,int lever);

    void setyedeng(String mac,boolean onOff);

}
