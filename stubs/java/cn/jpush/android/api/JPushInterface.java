/*
 * Stand-in for the JPush push service's SDK (not served): the members this app calls. There is no
 * push server here: the alias and tags are kept on the device, in the preferences file "jpush",
 * and the callback is told they were set (code 0).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    /**
     * Does nothing in this stub; JPush's onResume and onPause feed its usage statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences.Editor editor = context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new HashSet<String>(tags));
        }
        editor.apply();
        callback.gotResult(0, alias, tags);
    }
}
