package com.cytevia.music.service;

import android.media.audiofx.Equalizer;

import com.cytevia.music.model.Music;
import com.cytevia.music.model.Sentence;

import java.util.List;

/**
 * Playback engine contract. It reports state, song, progress, lyrics and errors through
 * PlayerListener.
 */
public interface MusicPlayer2 {
  // 添加音乐
  void insertSong(Music current);
  // 添加音乐到下一首
  void enqueueSong(Music next);
  // 删除指定的音乐
  void deleteSong(Music deleted);
  // 获取播放列表
  List<Music> getPlaylist();
  /**
   * Returns the lyrics also delivered through onLyricsLoaded.
   */
  List<Sentence> getLyrics();
  // 获取播放列表大小
  int getPlaylistSize();
  // 设置播放列表
  void setPlaylist(List<Music> playlist, int startIndex);

  // 设置事件监听器
  void setListener(PlayerListener listener);

  // 播放指定音乐
  void playSong(Music music);
  // 启动播放
  void play();
  /** 停止播放  */
  void stop();

  // 播放下一首
  void next();
  // 播放上一首
  void previous();

  // 是否正在播放
  boolean isPlaying();
  // 获取当前播放进度
  int getPosition();
  // 获取时长
  int getDuration();

  // 跳转播放指定位置
  void seekTo(int position);

  // 获取当前播放音乐
  Music getCurrentSong();

  // 获取当前播放音乐所在播放列表中的位置
  int getCurrentIndex();
  // 获取音量
  int getVolume();
  // 设置随机播放
   void setShuffle(boolean shuffle);
   // 设置循环模式
   void setRepeatMode(int mode);
   int getPlayMode();
  // 设置均衡器
   void setEqualizerPreset(int index);
  Equalizer getEqualizer();

  void seekBy(int delta);

  void release();

  int getAudioSessionId();

  /**
   * 播放器定义的事件接口，用于通知外部播放器状态或事件的改变
   *
   */
  interface PlayerListener {
    void onStateChanged(int state);

    void onSongChanged(Music music);

    void onProgress(int item);

    void onLyricsLoaded(List<Sentence> lyrics);

    void onPlaylistChanged(int size, int current);

    void onError(String tips);

    /**
     * from and to are the positions before and after the seek.
     */
    void onSeek(int from, int to);
  }
}
