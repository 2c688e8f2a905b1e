/*
 * Declares what a player offers its clients: playlist edits, transport control, position, repeat
 * mode, equalizer and lyrics. PlayerListener declares the callbacks through which changes are
 * pushed back. setListener takes one listener at a time, and LockActivity receives these events
 * through a PlayerListenerAdapter.
 */
package com.cytevia.music.service;

import android.media.audiofx.Equalizer;

import com.cytevia.music.model.Music;
import com.cytevia.music.model.Sentence;

import java.util.List;

/**
 * Playback engine contract. It reports state, song, repeat mode, progress, buffering, lyrics and
 * the loaded artist photo through PlayerListener.
 */
public interface PlaybackControl {
  // 删除指定的音乐
  void removeSong(Music removed);
  // 设置当前播放音乐
  void setCurrentSong(Music current);
  // 替换播放列表中的同一首音乐
  void updateSong(Music updated);
  // 获取播放列表
  List<Music> getPlaylist();
  /**
   * Returns the lyrics also delivered through onLyricsLoaded.
   */
  List<Sentence> getLyrics();
  // 获取播放状态
  int getPlayState();
  // 设置播放列表
  void setPlaylist(List<Music> playlist, int playlistId);

  // 设置事件监听器
  void setListener(PlayerListener listener);

  // 播放指定音乐
  void playSong(Music music);
  // 显示恢复的音乐，不启动播放
  void showRestoredSong();
  // 启动播放
  void play();

  // 暂停播放
  void pause();
  // 播放下一首
  void next();

  // 是否正在播放
  boolean isPlaying();
  // 获取时长
  int getDuration();
  // 获取当前播放进度
  int getPosition();

  // 设置下次启动播放的位置
  void setResumePosition(int position);

  // 获取当前播放音乐
  Music getCurrentSong();

  // 获取循环模式
  int getRepeatMode();
  /**
   * The audio session id of the player's output, the id that audio effects such as Equalizer are
   * created on.
   */
  int getAudioSessionId();
  /** 停止播放  */
   void stop(boolean release);
   // 跳转播放指定位置
   void seekTo(int position);
  // 获取当前播放音乐所在播放列表中的位置
   int getCurrentIndex();
   // 设置循环模式
   void setRepeatMode(int mode);
  /**
   * setEqualizerPreset below selects a preset by index.
   */
  Equalizer getEqualizer();

  // 设置均衡器
  void setEqualizerPreset(int index);

  // 播放上一首
  void previous();

  /**
   * Pairs with the playlistId argument of setPlaylist; RankFragment passes the list's hashCode
   * there.
   */
  int getPlaylistId();

  /**
   * 播放器定义的事件接口，用于通知外部播放器状态或事件的改变
   *
   */
  interface PlayerListener {
    void onRepeatModeChanged(int mode);

    void onSongChanged(Music music);

    void onStateChanged(int state);

    void onLyricsLoaded(List<Sentence> lyrics);

    void onBufferingUpdate(int percent, int duration);

    /**
     * artist is the artist whose photo is now in NowPlaying, or null when it was cleared.
     */
    void onCoverLoaded(String artist);

    /**
     * position and duration come in the same units as getPosition and getDuration.
     */
    void onProgress(int position, int duration);
  }
}
