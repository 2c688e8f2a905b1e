/*
 * Shows the playing song over the lock screen and controls it through a MusicServiceClient.
 * onCreate builds the views and starts the connection. Once the service is bound, onReady
 * registers the listener and feeds it the current song, cover and play state by hand, so the
 * screen is filled without waiting for the next event. Button taps go straight to the client, and
 * the listener then redraws from the events the player reports. onDestroy removes the listener
 * before unbinding.
 */
package com.cytevia.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.model.ArtistPhoto;
import com.cytevia.music.model.Music;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.service.NowPlaying;
import com.cytevia.music.service.PlayerListenerAdapter;

/**
 * Shown over the lock screen when the screen goes off: the current song with play/pause and next.
 * Back closes it.
 */
public class LockActivity extends Activity implements MusicServiceClient.ConnectionCallback, View.OnClickListener {

    MusicServiceClient player;
    TextView title;
    TextView artist;
    ImageView cover;
    ImageButton playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock);
        title = (TextView) findViewById(R.id.lock_title);
        artist = (TextView) findViewById(R.id.lock_artist);
        cover = (ImageView) findViewById(R.id.lock_cover);
        playPause = (ImageButton) findViewById(R.id.lock_play_pause);
        playPause.setOnClickListener(this);
        findViewById(R.id.lock_next).setOnClickListener(this);
        player = new MusicServiceClient(this);
        // The listener is registered in onReady, the callback passed here, not at this point.
        player.connect(this);
    }

    @Override
    public void onReady() {
        player.addListener(listener);
        Music music = player.getCurrentSong();
        // With no current song, the title, artist and cover keep their layout contents and only
        // the play state is shown.
        if (music != null) {
            listener.onSongChanged(music);
            // The song's artist is passed as the name, so onCoverLoaded shows the photo NowPlaying
            // holds, or the default image when there is none.
            listener.onCoverLoaded(music.artist);
        }
        listener.onStateChanged(player.getPlayState());
    }

    @Override
    public void onClick(View v) {
        // Only the next button and playPause use this listener, so any click that is not next
        // toggles between pause and play.
        if (v.getId() == R.id.lock_next) {
            player.next();
        } else if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the service is unbound, undoing onReady's setup in
        // reverse order.
        player.removeListener(listener);
        player.unbindService();
    }

    PlayerListenerAdapter listener = new PlayerListenerAdapter() {
        @Override
        public void onSongChanged(Music music) {
            title.setText(music.title);
            artist.setText(music.artist);
        }

        @Override
        public void onStateChanged(int state) {
            // State 4 shows the notification_play_pause image, and every other state shows
            // notification_play_play.
            playPause.setImageResource(state == 4 ? R.drawable.notification_play_pause : R.drawable.notification_play_play);
        }

        @Override
        public void onCoverLoaded(String artistName) {
            // The photo is read from NowPlaying, not passed in. artistName only decides whether it
            // is shown, so a null name gives the default image even if a photo is held.
            ArtistPhoto photo = NowPlaying.getInstance().getArtistPhoto();
            if (artistName != null && photo != null && photo.cover != null) {
                cover.setImageBitmap(photo.cover);
            } else {
                cover.setImageResource(R.drawable.default_artist);
            }
        }
    };
}
