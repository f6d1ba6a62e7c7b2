/*
 * Shares a web page to WeChat or QQ through their SDKs. The WeChat path builds a page message,
 * draws a resource into a 120-pixel square thumbnail and JPEG-compresses it under the 32K limit
 * before sending. The QQ path fills a Bundle for a friend or Qzone share and supplies a default
 * listener when none is given. Neither path keeps state between calls.
 */
package com.ixrorel.middleware.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ixrorel.middleware.global.ConstantsMiddle;
import com.ixrorel.middleware.view.MyToast;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 微信、QQ分享
 */
public class SystemShareUtils {
    //缩略图边长（像素），数据须小于微信的32K限制
    private static final int THUMB_SIZE = 120;
    /**
     * 32 * 1024 = 32768 bytes; compressed thumbnails are meant to come out below this.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * 分享网页到微信
     *
     * @param thumbUrl    未使用（调用方都传 null），缩略图取 thumbResId
     * @param thumbResId  缩略图资源id
     * @param transaction 请求标识，为空时自动生成
     * @param scene       1 微信好友，2 朋友圈
     */
    public static void shareWXWebPage(Activity activity, String webpageUrl, String title, String description,
                                      String thumbUrl, int thumbResId, String transaction, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ConstantsMiddle.WX_APPID);
        api.registerApp(ConstantsMiddle.WX_APPID);
        if (!api.isWXAppInstalled()) {
            MyToast.makeMyText(activity, "请先安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A null result, from resource id 0 or no drawable, leaves the message without a
        // thumbnail.
        msg.thumbData = resThumb(activity, thumbResId);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A null or empty transaction becomes "webpage" plus the current time in milliseconds, so
        // separate requests get distinct ids.
        req.transaction = TextUtils.isEmpty(transaction) ? "webpage" + System.currentTimeMillis() : transaction;
        req.message = msg;
        // Only 2 selects the timeline; 1 and every other value go to a single chat.
        req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    //把资源图画成缩略图（mipmap 也可能是 xml 图标，故不用 decodeResource）
    private static byte[] resThumb(Activity activity, int resId) {
        Drawable drawable = resId != 0 ? ContextCompat.getDrawable(activity, resId) : null;
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha channel, so the white fill gives transparent parts of the icon a white
        // background.
        canvas.drawColor(Color.WHITE);
        // The drawable is stretched to the full 120x120 square, whatever its aspect ratio.
        drawable.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
        drawable.draw(canvas);
        byte[] data = compress(bitmap);
        // The bytes are already copied out, so the bitmap can be freed at once.
        bitmap.recycle();
        return data;
    }

    //JPEG 压缩，逐步降低质量直到小于32K
    private static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        // Quality steps 90, 80, … 10: if 90 yields 40K and 80 yields 30K, the 80 output is
        // returned; after the attempt at 10 the loop stops regardless of size.
        do {
            // reset discards the previous attempt, so each size check reflects one encoding only.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() >= THUMB_MAX_BYTES && quality > 0);
        return out.toByteArray();
    }

    /**
     * 分享网页到QQ
     *
     * @param listener 分享回调，为空时只在失败时提示
     * @param type     0 QQ好友，1 QQ空间
     */
    public static void shareToQQ(final Activity activity, String targetUrl, String title, String summary, String imageUrl,
                                 IUiListener listener, int type) {
        Tencent tencent = Tencent.createInstance(ConstantsMiddle.QQ_APPID, activity.getApplicationContext());
        // The default listener ignores success and cancel and only toasts the error message.
        if (listener == null) {
            listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onError(UiError uiError) {
                    MyToast.makeMyText(activity, "分享失败：" + uiError.errorMessage);
                }

                @Override
                public void onCancel() {
                }
            };
        }
        Bundle params = new Bundle();
        // Type 1 builds an image-text Qzone share whose image list may be empty; any other value
        // makes a plain QQ share with a single image URL.
        if (type == 1) {
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(imageUrl)) {
                images.add(imageUrl);
            }
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
            tencent.shareToQzone(activity, params, listener);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
            tencent.shareToQQ(activity, params, listener);
        }
    }
}
