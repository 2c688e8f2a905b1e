/*
 * Plays a local song with no saved artist photo and waits until the photo from ServerStandIn is
 * written under FileStorage.artistDir. It then checks that the photo shows in the mini player, the
 * main window background, the home-screen widget and the notification. The static shown helper
 * reads the bitmap from an ImageView and is reused by FailuresTest.
 */
package com.cytevia.music.online;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytevia.music.R;
import com.cytevia.music.service.GreenMusicWidgetProvider;
import com.cytevia.music.util.FileStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

public class ArtistPhotoTest extends OnlineTest {

    /**
     * Returns null when the ImageView has no drawable; a drawable other than a BitmapDrawable
     * makes the cast throw.
     */
    static Bitmap shown(View view, int id) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /** With no photo saved, the artist's photo is downloaded, saved and shown in all four places. */
    @Test
    public void theArtistPhotoIsDownloadedSavedAndShownEverywhere() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created before playing so the provider already has an id to update;
        // run(100) lets its first update go through.
        int widget = widgets.createWidget(GreenMusicWidgetProvider.class, R.layout.appwidget_greenmusic_layout);
        run(100);
        File saved = new File(FileStorage.artistDir + "Ana Vell", "Ana Vell");
        playLocal("Morning Tide");
        // Waits on the file and the mini cover together; the other three places are then checked
        // only once.
        await(() -> saved.exists() && shown(main.getWindow().getDecorView(), R.id.mini_artist_cover) != null);
        assertNotNull(shown(main.getWindow().getDecorView(), R.id.artist_bg));
        assertNotNull(shown(widgets.getViewFor(widget), R.id.appwidget_singer_cover));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so the image
        // they set can be read.
        View note = nm.getActiveNotifications()[0].getNotification().contentView.apply(app, new FrameLayout(app));
        assertNotNull(shown(note, R.id.artist_bg));
    }
}
