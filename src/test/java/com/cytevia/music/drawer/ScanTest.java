/*
 * Walks the scan screens reached from drawer row 0: a full scan, the small-file switch, excluding
 * a folder, and picking single files. addSong adds a copy of a sample song truncated to a given
 * size, so counts can be compared with and without it. scanAll taps scan and reads the result
 * line, which each test compares with scan_result_info for the expected count. Main's music_num
 * counter is checked to see that the library reloaded after a scan.
 */
package com.cytevia.music.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.activity.scan.CustomFolderActivity;
import com.cytevia.music.activity.scan.ScanActivity;
import com.cytevia.music.activity.scan.ScanCustomActivity;
import com.cytevia.music.activity.scan.ScanCustomFolderActivity;
import com.cytevia.music.device.Device;
import com.cytevia.music.model.MusicFolder;
import com.cytevia.music.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class ScanTest extends DrawerBase {

    /** Puts a copy of a sample song, cut to the given size, in a folder of the storage. */
    static File addSong(String folder, int size) throws IOException {
        File dir = new File(Device.externalDir(), folder);
        dir.mkdirs();
        File to = new File(dir, "extra.mp3");
        byte[] bytes = Files.readAllBytes(new File(Device.SAMPLE_MUSIC, "harbor_lights.mp3").toPath());
        try (FileOutputStream out = new FileOutputStream(to)) {
            out.write(bytes, 0, Math.min(size, bytes.length));
        }
        return to;
    }

    ScanActivity scan() {
        return start(ScanActivity.class, tapDrawerRow(0));
    }

    String scanAll(ScanActivity scan) {
        scan.findViewById(R.id.scan_btn).performClick();
        run(50);
        return text(scan, R.id.scan_result_info);
    }

    @Test
    public void fullScanShowsTheCountAndReloadsTheLibrary() throws IOException {
        addSong("Download", 120 * 1024);
        ScanActivity scan = scan();
        // The added copy brings the count to 4, shown both here and on main's counter.
        assertEquals(scan.getString(R.string.scan_result_info, 4), scanAll(scan));
        assertEquals(scan.getString(R.string.scan_finish), text(scan, R.id.scan_btn));
        assertEquals("4", text(main, R.id.music_num));
        // After a scan the button reads scan_finish, and tapping it again closes the screen.
        scan.findViewById(R.id.scan_btn).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void smallFilesAreScannedOnlyWithTheSwitchOff() throws IOException {
        addSong("Download", 50 * 1024);
        ScanActivity scan = scan();
        // At 50 KiB the copy is skipped while scanSmallMusic is on, so the count stays 3; with the
        // switch off, the same scan finds 4.
        assertEquals(scan.getString(R.string.scan_result_info, 3), scanAll(scan));
        scan.findViewById(R.id.nav_right).performClick();
        ScanCustomActivity custom = start(ScanCustomActivity.class, shadowOf(scan).getNextStartedActivity());
        // One tap stores the setting as off at once, before any scan runs.
        custom.findViewById(R.id.scan_small_music).performClick();
        assertFalse(AppSettings.isScanSmallMusic(app));
        scan = start(ScanActivity.class, tapDrawerRow(0));
        assertEquals(scan.getString(R.string.scan_result_info, 4), scanAll(scan));
    }

    @Test
    public void excludedFolderIsLeftOutOfTheNextScan() throws IOException {
        addSong("Download", 120 * 1024);
        // The first scan fills the library with the added copy as well; the folder exclusion is
        // then made from a new scan screen.
        scanAll(scan());
        ScanActivity scan = scan();
        scan.findViewById(R.id.nav_right).performClick();
        ScanCustomActivity custom = start(ScanCustomActivity.class, shadowOf(scan).getNextStartedActivity());
        custom.findViewById(R.id.scan_select_folder).performClick();
        CustomFolderActivity folders = start(CustomFolderActivity.class, shadowOf(custom).getNextStartedActivity());
        ListView list = folders.findViewById(R.id.scan_select_folder_list);
        String music = new File(Device.externalDir(), Environment.DIRECTORY_MUSIC).getPath();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the row whose folder path equals the storage's Music directory is clicked,
            // which marks it unscan in the customFolder setting.
            if (((MusicFolder) list.getAdapter().getItem(i)).path.equals(music)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.scan_folder_item).performClick();
            }
        }
        assertTrue(app.getSharedPreferences("setting", 0).getString("customFolder", "")
                .contains("\"unscan\":true"));
        // With the Music folder left out, only the copy in Download is found, and the library
        // shrinks to that one song.
        assertEquals(scan.getString(R.string.scan_result_info, 1), scanAll(scan));
        assertEquals("1", text(main, R.id.music_num));
    }

    @Test
    public void pickedFilesAreScannedByTheOpenScanScreen() {
        // Kept as a controller so that the files picked later can be delivered to this same screen
        // with newIntent.
        ActivityController<ScanActivity> scanScreen = Robolectric.buildActivity(ScanActivity.class, tapDrawerRow(0)).setup();
        ScanActivity scan = scanScreen.get();
        scan.findViewById(R.id.nav_right).performClick();
        ScanCustomActivity custom = start(ScanCustomActivity.class, shadowOf(scan).getNextStartedActivity());
        custom.findViewById(R.id.scan_custom_folder).performClick();
        ScanCustomFolderActivity picker = start(ScanCustomFolderActivity.class, shadowOf(custom).getNextStartedActivity());
        ListView list = picker.findViewById(R.id.scan_custom_folder_list);
        String root = Device.externalDir().getPath();
        assertEquals(root, text(picker, R.id.top));
        tapRow(list, Environment.DIRECTORY_MUSIC);
        assertEquals(root + "/" + Environment.DIRECTORY_MUSIC, text(picker, R.id.top));
        // nav_right toggles: the first tap shows cancel, and the second shows select_all again.
        picker.findViewById(R.id.nav_right).performClick();
        assertEquals(picker.getString(R.string.cancel), text(picker, R.id.nav_right));
        picker.findViewById(R.id.nav_right).performClick();
        assertEquals(picker.getString(R.string.select_all), text(picker, R.id.nav_right));
        // Tapping the path header goes back up to the storage root.
        picker.findViewById(R.id.top).performClick();
        assertEquals(root, text(picker, R.id.top));
        tapRow(list, Environment.DIRECTORY_MUSIC);
        // Inside Music, the row for one sample file is tapped, and scanning from the picker then
        // yields a count of 1.
        tapRow(list, "morning_tide.mp3");
        picker.findViewById(R.id.scan_btn).performClick();
        Intent files = shadowOf(picker).getNextStartedActivity();
        scanScreen.newIntent(files);
        run(50);
        assertEquals(scan.getString(R.string.scan_result_info, 1), text(scan, R.id.scan_result_info));
    }

    static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by file name, and the first match is clicked and ends the search; a
            // name that is not listed fails with AssertionError.
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.getAdapter().getView(i, null, list).performClick();
                run(50);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
