package com.umeng.socialize.view;

import android.app.Activity;

/**
 * Stand-in for the Umeng sharing service's WeChat callback screen: a plain Activity (no WeChat
 * app answers here).
 */
public class WXCallbackActivity extends Activity {
}
