/*
 * Plays a local song whose lyrics come from ServerStandIn and checks that they are saved as an
 * .lrc file named after the title and artist. It also checks that they reach the full lyric view
 * and the two-line display. With the server stopped, playing the song again must load the lyrics
 * from that file.
 */
package com.cytevia.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.util.FileStorage;
import com.cytevia.music.view.LyricView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class LyricsTest extends OnlineTest {

    /**
     * Text of a TextView in the main activity.
     */
    String line(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A song without a lyric file gets its lyrics found, saved and shown; the next play reads the file. */
    @Test
    public void lyricsAreDownloadedSavedShownAndReadBackNextTime() throws Exception {
        File saved = new File(FileStorage.lyricDir, "Harbor Lights-The Lantern Four.lrc");
        playLocal("Harbor Lights");
        await(() -> saved.exists() && service.getLyrics() != null);
        assertEquals("Ropes are wet and the night is long", service.getLyrics().get(1).lyric);
        LyricView full = main.findViewById(R.id.full_lyric_view);
        assertEquals(service.getLyrics(), full.getLyricSentences());
        await(() -> line(R.id.lyric_first_line).length() + line(R.id.lyric_second_line).length() > 0);
        // A shown line is found in the saved file, so the display and the file hold the same text.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains(line(R.id.lyric_first_line)));

        serverDown();
        // Playing another song first makes Harbor Lights start again as a new song, so its lyrics
        // are loaded afresh.
        playLocal("Quiet Orchard");
        playLocal("Harbor Lights");
        await(() -> service.getLyrics() != null);
        // When read back from the file, the first sentence is expected to be the title line.
        assertEquals("Harbor Lights", service.getLyrics().get(0).lyric);
    }
}
