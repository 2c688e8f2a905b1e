/*
 * Favourites songs from the library's songs page and then opens the favourites list. Unfavouriting
 * a song there drops its row at once, and after returning, the Me tab's favourite count is one.
 */
package com.cytevia.music.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.cytevia.music.R;

import org.junit.Test;

import java.util.Arrays;

/** The heart on a song row and the favourites list. */
public class FavouriteTest extends LibraryTest {

    @Test
    public void heartOnARowFavouritesTheSongAndTheFavouritesListDropsItUnfavourited() {
        tap(R.id.my_music_wrap);
        // Favouriting row 0 shows a toast and the large heart image, which is visible and running
        // an animation.
        tapIn(songs(), 0, R.id.local_music_favourite);
        toast(R.string.collected_to_favourite);
        View big = screen().getView().findViewById(R.id.local_favourite_image_big);
        assertEquals(View.VISIBLE, big.getVisibility());
        assertNotNull(big.getAnimation());
        // Rows 0 and 2 of the title-sorted page are favourited, so the favourites list holds those
        // two in that order.
        tapIn(songs(), 2, R.id.local_music_favourite);
        tap(R.id.local_return_back);
        tap(R.id.my_favourite_wrap);
        assertEquals(Arrays.asList("Harbor Lights", "Quiet Orchard"), titles(songs()));
        // Unfavouriting inside the favourites list removes the row without leaving the screen.
        tapIn(songs(), 0, R.id.local_music_favourite);
        toast(R.string.canceled_to_unfavourite);
        assertEquals(Arrays.asList("Quiet Orchard"), titles(songs()));
        tap(R.id.return_back);
        assertEquals("1", me(R.id.favourite_num));
    }
}
