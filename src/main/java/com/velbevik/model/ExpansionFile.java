package com.velbevik.model;

/**
 * An APK expansion file the app ships its guide data in: main or patch, the version code it was
 * published with, and its size in bytes.
 */
public final class ExpansionFile {
    public final boolean isMain;
    public final int versionCode;
    public final long fileSize;

    public ExpansionFile(boolean isMain, int versionCode, long fileSize) {
        this.isMain = isMain;
        this.versionCode = versionCode;
        this.fileSize = fileSize;
    }
}
