/*
 * Owns the playback notification and also receives its button broadcasts. The constructor cancels
 * any notifications the app is showing, registers for seven NOTIFY_* actions and builds the
 * notification. showNotification fills in the cover, and updateNotification fills in the title,
 * artist and play/pause icon; both post it as foreground notification 273. Button taps come back
 * to onReceive as broadcasts and drive the binder, while colour or size changes rebuild everything
 * from scratch. hideNotification undoes the registration and removes notification 273.
 */
package com.cytevia.music.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.model.ArtistPhoto;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.AppSettings;

public final class NotificationController extends BroadcastReceiver {

    private MusicPlaybackService service;
    /**
     * Playback control goes through the service's binder, taken once in the constructor.
     */
    private MusicPlaybackService.PlaybackBinder player;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews collapsedViews;
    private RemoteViews expandedViews;

    /**
     * Construct a NotificationController, register for the notification actions
     * and build the notification for the given MusicPlaybackService
     */
    public NotificationController(MusicPlaybackService musicService) {
        this.service = musicService;
        this.player = musicService.binder;
        this.notificationManager = (NotificationManager) musicService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notifications this app already shows before the new one is built.
        this.notificationManager.cancelAll();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("NOTIFY_PLAY_PAUSE");
        iFilter.addAction("NOTIFY_PRE");
        iFilter.addAction("NOTIFY_NEXT");
        iFilter.addAction("NOTIFY_EXIT");
        iFilter.addAction("NOTIFY_CLOSE");
        iFilter.addAction("NOTIFY_INVERSE_COLOR");
        iFilter.addAction("NOTIFY_SIZE_CHANGE");
        this.service.registerReceiver(this, iFilter);
        buildNotification();
    }

    /**
     * Creates fresh RemoteViews each time, so text and images set earlier are lost until
     * updateNotification and showNotification run again. Button intents and text colours are
     * applied to the views after build().
     */
    private void buildNotification() {
        final String packName = service.getPackageName();
        collapsedViews = new RemoteViews(packName, R.layout.notification_normal);
        expandedViews = new RemoteViews(packName, R.layout.notification_big);
        final int clrPlayPause, clrBack;
        final PendingIntent goHome = PendingIntent
                .getActivity(service, 0, new Intent(service, MainActivity.class)
                                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        // not auto-cancelled, ongoing, default priority
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.drawable.notify);
        builder.setContentIntent(goHome);
        builder.setCustomContentView(collapsedViews);
        // Setting value 0 adds the expanded layout; any other value leaves only the collapsed one,
        // though expandedViews is still wired up below.
        if (AppSettings.getNotificationSize(service) == 0) {
            builder.setCustomBigContentView(expandedViews);
        }
        notification = builder.build();

        // play/pause intent
        Intent i = new Intent("NOTIFY_PLAY_PAUSE");
        // All four broadcasts use request code 0 but differ in action, so each button gets its own
        // PendingIntent rather than overwriting another.
        PendingIntent pIntent = PendingIntent.getBroadcast(service, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        collapsedViews.setOnClickPendingIntent(R.id.play_pause_btn, pIntent);
        expandedViews.setOnClickPendingIntent(R.id.play_pause_btn, pIntent);
        // previous music intent
        i = new Intent("NOTIFY_PRE");
        pIntent = PendingIntent.getBroadcast(service, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        collapsedViews.setOnClickPendingIntent(R.id.prev_btn, pIntent);
        expandedViews.setOnClickPendingIntent(R.id.prev_btn, pIntent);
        // next music intent
        i = new Intent("NOTIFY_NEXT");
        pIntent = PendingIntent.getBroadcast(service, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        collapsedViews.setOnClickPendingIntent(R.id.next_btn, pIntent);
        expandedViews.setOnClickPendingIntent(R.id.next_btn, pIntent);
        // exit intent
        i = new Intent("NOTIFY_EXIT");
        pIntent = PendingIntent.getBroadcast(service, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        collapsedViews.setOnClickPendingIntent(R.id.exit_btn, pIntent);
        expandedViews.setOnClickPendingIntent(R.id.exit_btn, pIntent);

        // text colors; 0 keeps the layout's own colors
        switch (AppSettings.getNotificationTextColor(service)) {
            // Returning here skips only the colour step; the notification and its button intents
            // are already set.
            case 0:
                return;
            case 1:
                clrPlayPause = Color.WHITE;
                // An alpha of 138 out of 255 is about 54% opacity, so the artist line is dimmer
                // than the title. In case 2 the title is black at about 87% (222).
                clrBack = Color.argb(138, 255, 255, 255);
                break;
            case 2:
                clrPlayPause = Color.argb(222, 0, 0, 0);
                clrBack = Color.argb(138, 0, 0, 0);
                break;
            default:
                // Any other setting value gives 0 for both colours.
                clrBack = clrPlayPause = 0;
                break;
        }
        expandedViews.setTextColor(R.id.title, clrPlayPause);
        collapsedViews.setTextColor(R.id.title, clrPlayPause);
        expandedViews.setTextColor(R.id.artist, clrBack);
        collapsedViews.setTextColor(R.id.artist, clrBack);
    }

    /**
     * Show the Notification for the current Song
     */
    public void showNotification() {
        // Does nothing without a current song, or when the notification is turned off in the
        // settings.
        Music currSong = player.getCurrentSong();
        if (currSong == null) return;
        if (AppSettings.isNotificationVisible(service)) {
            ArtistPhoto current = NowPlaying.getInstance().getArtistPhoto();
            // An entry without a mini cover leaves whatever image the views already show; only a
            // missing entry falls back to default_artist.
            if (current != null) {
                if (current.coverMini != null) {
                    collapsedViews.setImageViewBitmap(R.id.artist_bg, current.coverMini);
                    expandedViews.setImageViewBitmap(R.id.artist_bg, current.coverMini);
                }
            } else {
                collapsedViews.setImageViewResource(R.id.artist_bg, R.drawable.default_artist);
                expandedViews.setImageViewResource(R.id.artist_bg, R.drawable.default_artist);
            }
            // startForeground both posts notification 273 and keeps the service in the foreground;
            // calling it again with the same id replaces the notification that is shown.
            service.startForeground(273, notification);
        }
    }

    /**
     * Update the existing Notification
     */
    public void updateNotification() {
        Music currSong = player.getCurrentSong();
        if (currSong == null) {
            return;
        }
        if (!AppSettings.isNotificationVisible(service)) return;
        String artist = currSong.artist;
        String songName = currSong.title;
        expandedViews.setTextViewText(R.id.title, songName);
        collapsedViews.setTextViewText(R.id.title, songName);
        expandedViews.setTextViewText(R.id.artist, artist);
        collapsedViews.setTextViewText(R.id.artist, artist);

        // Play state 4 shows the notification_play_pause drawable; every other state shows
        // notification_play_play.
        switch (player.getPlayState()) {
            case 4:
                collapsedViews.setImageViewResource(R.id.play_pause_btn,
                        R.drawable.notification_play_pause);
                expandedViews.setImageViewResource(R.id.play_pause_btn,
                        R.drawable.notification_play_pause);
                break;
            default:
                collapsedViews.setImageViewResource(R.id.play_pause_btn,
                        R.drawable.notification_play_play);
                expandedViews.setImageViewResource(R.id.play_pause_btn,
                        R.drawable.notification_play_play);
                break;
        }
        // The ticker shows the song title.
        notification.tickerText = songName;
        service.startForeground(273, notification);
    }

    /**
     * Unregister the receiver and remove the Notification
     */
    public void hideNotification() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so a second call still reaches the cancel.
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
        notificationManager.cancel(273);
    }

    /**
     * Respond to UI events from the notification
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        // Handles the notification buttons and also the same-named broadcasts sent by
        // RemoteControlReceiver and AppWidgetUpdater.
        switch (intent.getAction()) {
            case "NOTIFY_PLAY_PAUSE":
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
                break;
            case "NOTIFY_NEXT":
                player.next();
                break;
            case "NOTIFY_PRE":
                player.previous();
                break;
            case "NOTIFY_INVERSE_COLOR":
            case "NOTIFY_SIZE_CHANGE":
                // The rebuild reads the new settings. updateNotification then restores the text
                // and icon, and showNotification restores the cover, each reposting notification
                // 273.
                buildNotification();
                if (player.getCurrentSong() != null) {
                    updateNotification();
                    showNotification();
                }
                break;
            case "NOTIFY_EXIT":
                player.closeActivityAndShutdown();
                break;
            case "NOTIFY_CLOSE":
                // Removes the notification but keeps this receiver registered, so later updates
                // can post it again.
                service.stopForeground(true);
                break;
        }
    }
}
