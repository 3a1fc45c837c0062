/*
 * Callback telling the view a remote command's selection should be redrawn.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

public interface RemoteView {

    void showRemote();
}
