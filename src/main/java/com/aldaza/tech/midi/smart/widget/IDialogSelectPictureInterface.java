/*
 * Four no-argument callbacks a selection view calls to report the user's choice.
 */
package com.aldaza.tech.midi.smart.widget;

public interface IDialogSelectPictureInterface {

    void onTakePhoto();

    void onPickPhoto();

    void onDefault();

    void onCancel();
}
