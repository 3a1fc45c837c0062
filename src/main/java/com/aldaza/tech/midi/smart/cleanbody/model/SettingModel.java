/*
 * Declares six argument-free setting requests and a Listener with one matching callback for each,
 * every callback receiving a CleanBodyBean.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

public interface SettingModel {

    void setshuiwen();

    void setliuliang();

    void setfengwen();

    void setzhuowen();

    void setweizhi();

    void setyedeng();

    interface Listener{

        void shuiwen(CleanBodyBean bean);

        void liuliang(CleanBodyBean bean);

        void fengwen(CleanBodyBean bean);

        void zhuowen(CleanBodyBean bean);

        void weizhi(CleanBodyBean bean);

        void yedeng(CleanBodyBean bean);

    }
}
