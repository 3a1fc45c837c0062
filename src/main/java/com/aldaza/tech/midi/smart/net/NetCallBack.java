/*
 * Outcome callbacks for one sent UDP command; CheckThread invokes onOk, onAckError or onTimeout.
 */
package com.aldaza.tech.midi.smart.net;

public interface NetCallBack {

    /**
     * 成功回调
     */
    void onOk(byte[] data);

    /**
     * 超时回调
     */
    void onTimeout();

    /**
     * 连接异常回调
     */
    void onNetError();

    /**
     * 服务器返回异常回调
     */
    void onAckError(byte errorCode);
}
