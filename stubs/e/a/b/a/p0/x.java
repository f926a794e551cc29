// Stand-in for ExoPlayer's utility class (no registry serves ExoPlayer): the user-agent builder.
package e.a.b.a.p0;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class x {

    private x() {
    }

    /** For example "onlinemp3/1.0 (com.example.app; Android 15)". */
    public static String x(Context context, String applicationName) {
        String packageName = context.getPackageName();
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) versionName = "?";
        return applicationName + "/" + versionName + " (" + packageName + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
