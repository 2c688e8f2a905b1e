/*
 * Stand-in for an outside SDK that the main screen initialises at start. The SDK itself
 * cannot be had; this keeps the app's call and does nothing else.
 */
package com.external.sdk;

import android.content.Context;

public final class SdkLoader {

    private SdkLoader() {
    }

    public static void init(Context context) {
    }
}
