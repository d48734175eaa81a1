/*
 * Stand-in for QQ's open SDK (not served): the members this app calls. It signs nobody in.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private final QQToken token = new QQToken();

    /**
     * Both arguments are ignored here, whereas the SDK keeps the app id in the token it hands out.
     */
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public QQToken getQQToken() {
        return token;
    }
}
