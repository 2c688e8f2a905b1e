/*
 * Closes the dialog it is attached to and does nothing else, whatever button index it receives.
 */
package com.cytevia.music.util;

import android.content.DialogInterface;

/**
 * The cancel button of the storage permission dialog: it only closes the dialog, and the app goes
 * on without the permission.
 */
public final class PermissionCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
