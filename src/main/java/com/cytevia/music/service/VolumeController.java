/*
 * Reads and sets the music stream volume through the system AudioManager.
 */
package com.cytevia.music.service;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeController {
    public AudioManager audioManager;

    public VolumeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // 获取音量
    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    // 设置系统播放音量
    public void setVolume(int value) {
        // FLAG_PLAY_SOUND makes the system play a short tone when the volume changes; value counts
        // in the stream's own steps, from 0 to getStreamMaxVolume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_PLAY_SOUND);
    }
}
