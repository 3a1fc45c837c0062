/*
 * Two-button callback used by the dialogs and popups here; neither method passes data.
 */
package com.aldaza.tech.midi.smart.widget;

public interface IDialogSimpleInterface {

    void onSure();

    void onCancel();
}
