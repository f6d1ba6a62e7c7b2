/*
 * Builds the app's external-storage folder paths from one root, the storage directory plus the
 * app_alias string resource, with each media kind in its own subfolder.
 */
package com.rallebex.threeanswer.global;

import android.os.Environment;

import com.rallebex.threeanswer.R;

import org.xutils.x;

/**
 * All paths are static finals of the nested class, so they are computed once, when that class is
 * first used, and the app resources and storage lookup must be ready then; each subfolder path
 * ends in a slash, so a file name can be appended directly.
 */
public class Constants {
    /**
     * 缓存路径配置
     */
    public static class CACHEURL_CONFIG {

        /***根目录地址**/
        public static final String BASE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + x.app().getResources().getString(R.string.app_alias);

        /***头像保存地址**/
        public static final String HEAD_CACHE_PATH = BASE_CACHE_PATH +  "/head/";

        /***bbs图片保存地址**/
        public static final String BBSPICTURE_CACHE_PATH = BASE_CACHE_PATH +  "/bbspicture/";

        /***图片保存地址**/
        public static final String PICTURE_CACHE_PATH = BASE_CACHE_PATH +  "/picture/";

        /***声音保存地址**/
        public static final String VOICE_CACHE_PATH = BASE_CACHE_PATH +  "/voice/";

        /***视频保存地址**/
        public static final String VIDEO_CACHE_PATH = BASE_CACHE_PATH +  "/video/";

        /***聊天缩略图保存地址**/
        public static final String CHATTHUMB_CACHE_PATH = BASE_CACHE_PATH +  "/chat/thumb/";

        /***应用升级apk保存地址**/
        public static final String SOFTVISION_CACHE_PATH = BASE_CACHE_PATH +  "/apk/";
    }
}
