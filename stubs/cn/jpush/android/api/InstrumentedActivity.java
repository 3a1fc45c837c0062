package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush push SDK's activity base: a plain Activity (the real one reports
 * the screen's life cycle to the push service, which is not here).
 */
public class InstrumentedActivity extends Activity {
}
