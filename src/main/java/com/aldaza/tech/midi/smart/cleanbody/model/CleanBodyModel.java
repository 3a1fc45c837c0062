/*
 * Declares a state query and the listener that receives the updated bean.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

public interface CleanBodyModel {

    interface Listener{
        void result(CleanBodyBean data);
    }

    void queryState(CleanBodyBean.RecvCB recvCB,CleanBodyBean data);

}
