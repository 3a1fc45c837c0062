/*
 * Callback for presenting one device status reading of seven values.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

public interface ClearnBodyView {

    void showState(byte workstate, float temperature, byte shuiwen, byte suiwen, byte weizhi, byte fengwen, byte zhuowen);
}
