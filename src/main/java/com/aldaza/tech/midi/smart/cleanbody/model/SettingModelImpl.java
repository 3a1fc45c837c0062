/*
 * Turns each of the six setting requests into a device command and reports success back to the
 * listener. Every method asks CleanBodyCommand to build a command from the one bean given to the
 * constructor and hands it to the SystemCenter singleton. In onOk it compares the reply's byte at
 * index 5 with a code of its own, and on a match calls the listener method with that same bean.
 * Timeout, network and ack errors have empty handlers, so the listener hears only about matching
 * replies.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;

public class SettingModelImpl implements SettingModel{

    /**
     * Gets the bean back, not the reply bytes, on each matching reply.
     */
    private SettingModel.Listener listener;
    private CleanBodyBean bean;
    /**
     * Created once and reused for all six commands.
     */
    private CleanBodyCommand command;

    public SettingModelImpl(SettingModel.Listener listener, CleanBodyBean bean){
        this.listener = listener;
        this.bean = bean;
        command = new CleanBodyCommand();
    }

    @Override
    public void setshuiwen() {
        SystemCenter.getInstance().send(command.setTemperatureLevelCmd(bean, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                // The mask turns the signed byte into 0..255 so it can equal an int constant: a
                // reply byte 0x90 reads as -112 in Java and only becomes 144 after & 0x00FF. The
                // reply must hold at least six bytes, or indexing throws.
                if(((data[5]) & 0x00FF) == 0x90){
                    listener.shuiwen(bean);
                }
            }

            // Failures and unmatched replies end here without any listener call, so callers get no
            // signal for them.
            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte errorCode) {

            }
        }));
    }

    @Override
    public void setliuliang() {
        SystemCenter.getInstance().send(command.setTrafficLevelCmd(bean, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                // Same check as the other setters, with code 0x92 for this request; the setters
                // use distinct codes from 0x90 to 0x9A, stepping by 2.
                if(((data[5]) & 0x00FF) == 0x92){
                    listener.liuliang(bean);
                }
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte errorCode) {

            }
        }));
    }

    @Override
    public void setfengwen() {
        SystemCenter.getInstance().send(command.setWindLevelCmd(bean, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                if(((data[5]) & 0x00FF) == 0x94){
                    listener.fengwen(bean);
                }
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte errorCode) {

            }
        }));
    }

    @Override
    public void setzhuowen() {
        SystemCenter.getInstance().send(command.setSeatLevelCmd(bean, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                if(((data[5]) & 0x00FF) == 0x96){
                    listener.zhuowen(bean);
                }
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte errorCode) {

            }
        }));
    }

    @Override
    public void setweizhi() {
        SystemCenter.getInstance().send(command.setLocationCmd(bean, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                if(((data[5]) & 0x00FF) == 0x98){
                    listener.weizhi(bean);
                }
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte errorCode) {

            }
        }));
    }

    @Override
    public void setyedeng() {
        SystemCenter.getInstance().send(command.setLightCmd(bean, new NetCallBack() {
            @Override
            public void onOk(byte[] data) {
                if(((data[5]) & 0x00FF) == 0x9A){
                    listener.yedeng(bean);
                }
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onAckError(byte errorCode) {

            }
        }));
    }
}
