/*
 * Empty subclass that keeps WXCallbackActivity's behavior unchanged under this app's package.
 */
package com.mivetix.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
