/*
 * Adds no behaviour: a named SettingsClickListener for the storage dialog's settings button.
 */
package com.cytevia.music.util;

import android.app.Activity;

/**
 * The "go to settings" button of the storage permission dialog.
 */
public final class PermissionSettingsListener extends PermissionUtils.SettingsClickListener {

    public PermissionSettingsListener(Activity activity) {
        super(activity);
    }
}
