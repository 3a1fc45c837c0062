/*
 * Callbacks a presenter uses to redraw each setting level and the yedeng toggle.
 */
package com.aldaza.tech.midi.smart.cleanbody.view;

public interface SettingView {

    void shuiwenshow(int level);

    void liuliangshow(int level);

    void fengwenshow(int level);

    void zhuowenshow(int level);

    void weizhishow(int level);

    void yedengshow(boolean open);
}
