// Stand-in for ExoPlayer's utility class (the served ExoPlayer versions lack the API that
// PlayerService calls): the user-agent builder.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** For example "onlinemp3/1.0 (com.example.app; Android 15)". */
    public static String getUserAgent(Context context, String applicationName) {
        String packageName = context.getPackageName();
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) versionName = "?";
        // Unlike ExoPlayer's format: package name added, no ExoPlayerLib.
        return applicationName + "/" + versionName + " (" + packageName + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
