/*
 * Holds the server's description of the newest app package. Gson fills it from fields of the same
 * names, and it has only getters, so its values come only from parsing.
 */
package com.valmero.prometronome.baselib.data.response.bean;

/**
 * The latest app package: isForced 1 means the update cannot be put off.
 */
public class PackageInfoResp {
    private int versionCode;
    private String versionName;
    private String fileSize;
    private String desc;
    private int isForced;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getDesc() {
        return desc;
    }

    public int getIsForced() {
        return isForced;
    }

    public String getUrl() {
        return url;
    }
}
