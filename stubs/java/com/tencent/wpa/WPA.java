/*
 * Stand-in for QQ's WPA chat SDK (not served): the constructor this app calls; it opens no chat.
 */
package com.tencent.wpa;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {

    public WPA(Context context, QQToken token) {
    }
}
