/*
 * Compares the app's declared targetSdkVersion, not the device's running API level, with API 29.
 */
package com.tx.file;

import android.content.Context;
import android.os.Build;

public final class VersionUtils {
    private VersionUtils() {
    }

    /** Whether the app targets Android Q (API 29) or later. */
    public static boolean isTargetQ(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }
}
