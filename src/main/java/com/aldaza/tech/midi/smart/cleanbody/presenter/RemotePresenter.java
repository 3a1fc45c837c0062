/*
 * Contract with one call, setRemote, taking a mac string and an int.
 */
package com.aldaza.tech.midi.smart.cleanbody.presenter;

public interface RemotePresenter {

    void setRemote(String mac,int lever);
}
