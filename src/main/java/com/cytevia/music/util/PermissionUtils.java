/*
 * Reports whether storage or microphone access is granted right now, and supplies a dialog
 * listener that opens this app's page in the system settings. The checks only read the current
 * grant and never prompt the user. Requesting a permission is left to the callers.
 */
package com.cytevia.music.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks, and the dialog button that leads to the app's permission settings.
 */
public final class PermissionUtils {

    public static boolean hasStoragePermission(Context context) {
        // Returns false both when the permission was denied and when it was never asked for.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's details page in the system settings, where the permission can be granted.
     */
    public static class SettingsClickListener implements DialogInterface.OnClickListener {

        private final Activity activity;

        public SettingsClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The package: Uri built from this app's package name chooses which app's details page
            // opens.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // The dialog is not dismissed here and stays open behind the settings screen.
            activity.startActivity(intent);
        }
    }
}
