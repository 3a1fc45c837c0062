/*
 * Shows a Toast message for the given context, with one method using the short display length and
 * the other the long one.
 */
package com.aldaza.tech.midi.smart.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowNotice {

    public static void showShortNotice(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void showLongNotice(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

}
