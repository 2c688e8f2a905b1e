/*
 * Bundles what is needed to register the app's media-button receiver: the AudioManager and the
 * receiver's component name, plus the AudioManager register and unregister methods, which are
 * looked up by reflection once when the class loads.
 */
package com.cytevia.music.util;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.cytevia.music.service.RemoteControlReceiver;

import java.lang.reflect.Method;

/**
 * 通过反射获取媒体按键接收器的注册方法
 */

public final class MediaButtonHelper {
    public static Method registerMethod;
    public static Method unregisterMethod;

    static {
        // If a lookup throws NoSuchMethodException, the trace is printed and that field stays
        // null, as does any field not yet assigned; invoking a null Method throws
        // NullPointerException.
        try {
            if (registerMethod == null) {
                registerMethod = AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class);
            }
            if (unregisterMethod == null) {
                unregisterMethod = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public AudioManager audioManager;
    public ComponentName mediaButtonReceiver;

    @SuppressWarnings("deprecation")
    public MediaButtonHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Points at RemoteControlReceiver in this app's own package, which is the ComponentName
        // the reflected methods take as their argument.
        mediaButtonReceiver = new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName());
    }
}
