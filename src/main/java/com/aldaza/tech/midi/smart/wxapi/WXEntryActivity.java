/*
 * An empty subclass of Umeng's WXCallbackActivity that keeps all of its inherited behavior
 * unchanged.
 */
package com.aldaza.tech.midi.smart.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
