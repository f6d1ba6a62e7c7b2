/*
 * Routes one tag or alias request to the matching JPushInterface call. A lazily created singleton
 * takes a TagAliasBean and picks the alias or tag branch from isAliasAction and the operation from
 * action. It passes the caller's sequence unchanged to the SDK, and null beans and unknown actions
 * are only logged.
 */
package com.rallebex.threeanswer.utils.jpush;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送标签、别名操作
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    /** 设置（覆盖） */
    public static final int ACTION_SET = 2;
    /** 删除；标签为空时清除全部标签 */
    public static final int ACTION_DELETE = 3;

    private static TagAliasOperatorHelper mInstance;

    private TagAliasOperatorHelper() {
    }

    /**
     * synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean == null) {
            Log.w(TAG, "tagAliasBean为空");
            return;
        }
        if (tagAliasBean.isAliasAction) {
            switch (tagAliasBean.action) {
                case ACTION_SET:
                    JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                    break;
                case ACTION_DELETE:
                    // Deleting an alias needs no value, so alias is ignored here.
                    JPushInterface.deleteAlias(context, sequence);
                    break;
                default:
                    Log.w(TAG, "不支持的别名操作：" + tagAliasBean.action);
                    break;
            }
        } else {
            switch (tagAliasBean.action) {
                case ACTION_SET:
                    JPushInterface.setTags(context, sequence, tagAliasBean.tags);
                    break;
                case ACTION_DELETE:
                    // Example: action 3 with tags null or an empty set clears every tag; with a
                    // set holding one tag, only that tag is removed.
                    if (tagAliasBean.tags == null || tagAliasBean.tags.isEmpty()) {
                        JPushInterface.cleanTags(context, sequence);
                    } else {
                        JPushInterface.deleteTags(context, sequence, tagAliasBean.tags);
                    }
                    break;
                default:
                    Log.w(TAG, "不支持的标签操作：" + tagAliasBean.action);
                    break;
            }
        }
    }

    /**
     * Public fields with no checks. action should be ACTION_SET or ACTION_DELETE; any other value
     * is logged and dropped.
     */
    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;
    }
}
