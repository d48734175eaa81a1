/*
 * Shared keys and settings for the update check: log tag, the two check types, the JSON field
 * names and the server address.
 */
package com.lib.update;

class Constants {

    static final String TAG = "UpdateChecker";

    static final int TYPE_DIALOG = 1;

    static final int TYPE_NOTIFICATION = 2;

    static final String APK_VERSION_CODE = "version";

    static final String APK_DOWNLOAD_URL = "url";

    static final String APK_UPDATE_CONTENT = "content";

    static final String UPDATE_URL = "https://www.updates.example/apk/package.json"; //here to set your server.
}
