/*
 * Declares a single remote-setting operation and its result listener.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

public interface RemoteModel {

    interface Listener{
        void result(CleanBodyBean data);
    }

    void setRemote();

}
