/*
 * Holds the latest-version data from the server; the fields have no setters, so they can only be
 * filled reflectively and otherwise stay 0 or null.
 */
package com.ixrorel.middleware.utils.SoftwareUpdate;

/**
 * 服务器上的最新版本信息
 */
public class VersionBean {
    private int versioncode;//版本号
    private String versionname;//版本名称
    private String downloadurl;//APK下载地址
    private String content;//更新内容

    public int getVersioncode() {
        return versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getContent() {
        return content;
    }
}
