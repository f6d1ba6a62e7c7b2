// Stand-in for the QQ open SDK's QzoneShare (not served by any registry): 分享到QQ空间时 Bundle 的键与类型
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    /** 图文（网页）分享 */
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    /** 图片地址列表（ArrayList<String>） */
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
