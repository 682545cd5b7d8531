/*
 * Returns true on the first of three checks that hits, in this order: build tags, su file paths,
 * then installed packages. errorMsg is a static shared by all callers. It is reset at the start of
 * each call, then holds the hit (the tag text, a path or a package name), or stays "" when nothing
 * is found.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Rooted-device check: a test-keys build, an su binary in the usual places, or a known root
 * manager app installed. errorMsg tells which check found it.
 */
public class RootingUtil {
    public static String errorMsg = "";

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};
    private static final String[] ROOT_PACKAGES = {"com.noshufou.android.su", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.topjohnwu.magisk"};

    public static boolean isRooted(PackageManager packageManager) {
        errorMsg = "";
        // Build.TAGS can be null, hence the check before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            errorMsg = "test-keys";
            return true;
        }
        for (String path : SU_PATHS) {
            // Any existing file at these paths counts, not only an executable one.
            if (new File(path).exists()) {
                errorMsg = path;
                return true;
            }
        }
        for (String name : ROOT_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the next line means it is installed.
                packageManager.getPackageInfo(name, 0);
                errorMsg = name;
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        return false;
    }
}
