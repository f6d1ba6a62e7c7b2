/*
 * Registers and removes this device's push tag and user alias. Each method fills a TagAliasBean
 * with ACTION_SET or ACTION_DELETE, plus either the single tag PUSH_TAG or an alias made of
 * PUSH_TAG, an underscore and the logged-in user id. It then passes the bean to the
 * TagAliasOperatorHelper singleton, together with the application context from x.app() and a fixed
 * number from 1 to 4.
 */
package com.rallebex.threeanswer.utils.jpush;

import android.text.TextUtils;
import android.util.Log;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;

import java.util.HashSet;
import java.util.Set;

import org.xutils.x;

public class JPushHelperUtil {

    private static String PUSH_TAG = "test_jiuton_push";

    /**
     * 注册新的tag标签
     */
    public static void registerTagJPush() {
        Set<String> tags = new HashSet<>();
        tags.add(PUSH_TAG);
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.tags = tags;
        //最后调用方法
        TagAliasOperatorHelper.getInstance().handleAction(x.app(), 1, tagAliasBean);
    }

    /**
     * 注册新的别名
     */
    public static void registerAliasJPush() {
        // Without a user id the alias would be only PUSH_TAG and an underscore, so registration is
        // skipped and logged.
        if (TextUtils.isEmpty(LoginHelperUtil.getUserId())) {
            Log.i("JPushHelperUtil", "用户id为空无法注册极光");
            return;
        }
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.alias = PUSH_TAG + "_" + LoginHelperUtil.getUserId();
        // Marks the bean as an alias request; the tag methods do not set this flag.
        tagAliasBean.isAliasAction = true;
        //最后调用方法
        TagAliasOperatorHelper.getInstance().handleAction(x.app(), 2, tagAliasBean);
    }

    /**
     * 注销tag标签
     */
    public static void unregisterTagPush() {
        Set<String> tags = new HashSet<>();
        tags.add(PUSH_TAG);
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        tagAliasBean.tags = tags;
        //最后调用方法
        TagAliasOperatorHelper.getInstance().handleAction(x.app(), 3, tagAliasBean);
    }

    /**
     * 注销别名
     */
    public static void unregisterAliasPush() {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        // Rebuilt from the current user id, so this must run before the id changes, or the delete
        // targets a different alias than the one registered.
        tagAliasBean.alias = PUSH_TAG + "_" + LoginHelperUtil.getUserId();
        tagAliasBean.isAliasAction = true;
        //最后调用方法
        TagAliasOperatorHelper.getInstance().handleAction(x.app(), 4, tagAliasBean);
    }
}
