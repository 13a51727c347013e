package com.lanratra.ibraceletplus.aigoband.util;

/**
 * A media app that has an active playback session, by package name.
 */
public class MusicInfo {

    private String pkgName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
