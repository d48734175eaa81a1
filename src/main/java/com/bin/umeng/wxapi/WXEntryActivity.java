/*
 * Empty subclass that leaves all of WXCallbackActivity's behavior unchanged under this package.
 */
package com.bin.umeng.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
