/*
 * Checks the server for a newer version and walks the user through the update.
 * getServerVersionCode fetches a VersionBean and compares its code with the installed one,
 * showUpdateDialog asks for confirmation, downloadApk saves the package to the cache path, and
 * installApk opens the system installer. mChecking stays set from the start of a check until the
 * flow ends on one of its exits: no update, error, cancel, a declined dialog, a context that
 * cannot show a dialog, or a finished download. Repeated calls during that span do nothing. mFlag
 * only decides whether the quiet outcomes get a toast.
 */
package com.ixrorel.middleware.utils.SoftwareUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.middleware.R;
import com.ixrorel.middleware.global.ConstantsMiddle;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.NetConstants;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.DeviceUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.io.File;
import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 软件版本检查与升级
 */
public class SoftwareUpdateUtil {
    private Context mContext;
    private boolean mFlag;//true:手动检查，没有新版本或出错时也提示
    private boolean mChecking;//正在检查/下载，避免重复

    public SoftwareUpdateUtil(Context context, boolean flag) {
        this.mContext = context;
        this.mFlag = flag;
    }

    /**
     * 获取服务器上的最新版本，有新版本则提示更新
     */
    public void getServerVersionCode() {
        if (mChecking) {
            return;
        }
        // The flag is set before the request, so a second tap while the request is in flight
        // returns at the check above.
        mChecking = true;
        RequestParams params = NetParamtProvider.getRequestParams(NetConstants.version);
        MyHttpManagerMiddle.getHttp(params, "获取最新版本接口：", new MyHttpManagerMiddle.ResultCallback<VersionBean>() {
            @Override
            public void onSuccess(String code, String msg, VersionBean bean) {
                // The response code must equal the app's success-code string resource, and a
                // success code with no body is handled like a failure.
                if (x.app().getResources().getString(R.string.success_code).equals(code) && bean != null) {
                    // Returning here leaves mChecking set; the dialog buttons or the download
                    // callbacks clear it later.
                    if (bean.getVersioncode() > DeviceUtil.getPackageInfo().versionCode) {
                        showUpdateDialog(bean);
                        return;
                    }
                    if (mFlag) {
                        MyToast.makeMyText(mContext, "已是最新版本");
                    }
                } else if (mFlag) {
                    MyToast.makeMyText(mContext, TextUtils.isEmpty(msg) ? x.app().getResources().getString(R.string.failture_server) : msg);
                }
                mChecking = false;
            }

            @Override
            public void onError(Throwable e) {
                if (mFlag) {
                    MyToast.makeMyText(mContext, x.app().getResources().getString(R.string.failture_server));
                }
                mChecking = false;
            }

            @Override
            public void onCancelled(String text) {
                mChecking = false;
            }

            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the full generic type
                // ResponseMessage<VersionBean>, which erasure would otherwise drop.
                return new TypeToken<ResponseMessage<VersionBean>>() {
                }.getType();
            }
        });
    }

    //提示更新
    private void showUpdateDialog(final VersionBean bean) {
        // A dialog needs a live Activity; in any other case the check ends without a prompt.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            mChecking = false;
            return;
        }
        // The dialog is not cancelable, so it can only close through one of its two buttons, and
        // each path leads to mChecking being cleared.
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(bean.getContent())
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(bean);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChecking = false;
                    }
                })
                .show();
    }

    //下载APK到 SOFTVISION_CACHE_PATH
    private void downloadApk(VersionBean bean) {
        File dir = new File(ConstantsMiddle.SOFTVISION_CACHE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        RequestParams params = new RequestParams(bean.getDownloadurl());
        // Version 12 is saved as update_12.apk in the cache directory, and turning auto-rename off
        // keeps that exact name.
        params.setSaveFilePath(new File(dir, "update_" + bean.getVersioncode() + ".apk").getAbsolutePath());
        params.setAutoRename(false);
        MyToast.makeMyText(mContext, "正在下载新版本...");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                installApk(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("error", "下载新版本失败:" + ex);
                MyToast.makeMyText(mContext, x.app().getResources().getString(R.string.failture_server));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so it is the single place
                // where the download path releases mChecking.
                mChecking = false;
            }
        });
    }

    //打开系统安装界面
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The standard APK MIME type lets the system package installer handle the intent.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            // A missing installer activity is only logged, and the downloaded file stays in the
            // cache directory.
            Log.e("error", "打开安装界面失败:" + e);
        }
    }
}
