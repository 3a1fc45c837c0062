/*
 * Sends a state query through the SystemCenter singleton and routes the outcome to two parties. On
 * success the bean parses the reply before the listener gets it, and only then is the per-call
 * RecvCB told onOk. Timeouts and network errors pass straight to the RecvCB, and ACK errors are
 * also reported to it as network errors.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;

public class CleanBodyModelImpl implements CleanBodyModel {

    private CleanBodyModel.Listener listener;
    private CleanBodyCommand command;
    private CleanBodyBean.RecvCB recvCB;

    public CleanBodyModelImpl(CleanBodyModel.Listener listener,CleanBodyBean data){
        this.listener = listener;
        command = new CleanBodyCommand();
    }

    /**
     * The frame is built and handed to SystemCenter at once; the callback fires later with the
     * reply bytes.
     */
    @Override
    public void queryState(CleanBodyBean.RecvCB rcb,final CleanBodyBean bean) {
        this.recvCB = rcb;
        SystemCenter.getInstance().send(
                command.queryStateCmd(bean, new NetCallBack() {
                    @Override
                    public void onOk(byte[] data) {
                        // The bean is updated first so that both the listener and rcb see the
                        // parsed state.
                        bean.parseState(data);
                        listener.result(bean);
                        rcb.onOk();
                    }

                    @Override
                    public void onTimeout() {
                        rcb.onTimeout();
                    }

                    @Override
                    public void onNetError() {
                        rcb.onNetError();
                    }

                    // The reason byte is dropped, and rcb receives it as a plain network error.
                    @Override
                    public void onAckError(byte reason) {
                        rcb.onNetError();
                    }
                })
        );
    }

}
