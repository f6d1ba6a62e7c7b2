// Stand-in for JPush's JPushInterface (not served by any registry): 只记下设置的别名和标签（静态保存，可用 getAlias/getAllTags 读取）并写日志，不连推送服务
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    private static String sAlias;
    private static final Set<String> sTags = new LinkedHashSet<>();

    /**
     * Only stores the alias and logs it. Unlike JPush, nothing is sent to the push service and no
     * result ever reaches a JPush message receiver.
     */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "setAlias " + sequence + " " + alias);
        sAlias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        Log.i(TAG, "deleteAlias " + sequence);
        sAlias = null;
    }

    /** 覆盖原有标签 */
    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        Log.i(TAG, "setTags " + sequence + " " + tags);
        sTags.clear();
        if (tags != null) {
            sTags.addAll(tags);
        }
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> tags) {
        Log.i(TAG, "deleteTags " + sequence + " " + tags);
        if (tags != null) {
            sTags.removeAll(tags);
        }
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        Log.i(TAG, "cleanTags " + sequence);
        sTags.clear();
    }

    /** 当前别名，未设置时为 null */
    public static synchronized String getAlias() {
        return sAlias;
    }

    /** 当前全部标签（副本） */
    public static synchronized Set<String> getAllTags() {
        return new LinkedHashSet<>(sTags);
    }
}
