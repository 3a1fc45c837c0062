/*
 * Sends the bean's model byte as a remote-setting frame through SystemCenter. The bean is fixed in
 * the constructor, so each setRemote call sends whatever model value it holds at that moment. On
 * success the listener gets the same bean without any reply parsing, and the timeout,
 * network-error and ACK-error callbacks do nothing.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;

public class RemoteModelImpl implements RemoteModel{

    private RemoteModel.Listener listener;
    private CleanBodyCommand command;
    private CleanBodyBean bean;

    public RemoteModelImpl(RemoteModel.Listener listener,CleanBodyBean data){
        this.listener = listener;
        this.bean = data;
        command = new CleanBodyCommand();
    }

    /**
     * Change bean.model before calling this, because the frame reads that field when it is built.
     */
    @Override
    public void setRemote() {
        SystemCenter.getInstance().send(
                command.setRemoteCmd(bean, new NetCallBack() {
                    @Override
                    public void onOk(byte[] data) {
                        listener.result(bean);
                    }

                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onAckError(byte reason) {

                    }
                })
        );
    }

}
