/*
 * Stand-in for Umeng's share SDK (not served by any registry): the activity that WeChat's
 * callbacks start. The SDK and WeChat are not here, so it handles nothing.
 */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
