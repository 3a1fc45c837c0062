/*
 * Contract with one call, queryState, taking a mac string.
 */
package com.aldaza.tech.midi.smart.cleanbody.presenter;

public interface CleanBodyPresenter {

    void queryState(String mac);
}
