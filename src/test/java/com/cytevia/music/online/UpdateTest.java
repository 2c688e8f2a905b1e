/*
 * Tests the update flow against files served by ServerStandIn. At launch the app marks a newer
 * version in the drawer, and About then offers it in a dialog. Accepting downloads the APK into
 * FileStorage.appDir behind a percent dialog, compares its signatures with the installed app's,
 * and starts the installer only when they agree. installedSignedWith sets both signature sets on
 * Robolectric's package manager before openAbout walks through the drawer, Settings and About.
 * offer restarts the server on a temporary folder to serve other version codes and notes.
 */
package com.cytevia.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.AboutActivity;
import com.cytevia.music.activity.SettingsActivity;
import com.cytevia.music.server.ServerStandIn;
import com.cytevia.music.util.FileStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class UpdateTest extends OnlineTest {
    /**
     * The APK that ServerStandIn serves; signatures reads its real signing certificates.
     */
    static final File APK = new File(ServerStandIn.FILES, "update/music-2.0.2.apk");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The signatures a package manager reads from the APK's signing certificates. */
    static Signature[] signatures(File apk) throws Exception {
        // Opens the APK as a jar to reach AndroidManifest.xml.
        try (JarFile jar = new JarFile(apk)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            // The entry must be read to the end before getCertificates returns its certificates;
            // without this read it returns null.
            jar.getInputStream(entry).readAllBytes();
            List<Signature> list = new ArrayList<>();
            for (Certificate c : entry.getCertificates()) {
                // Each certificate's encoded bytes become one Signature, the form a package
                // manager compares.
                list.add(new Signature(c.getEncoded()));
            }
            return list.toArray(new Signature[0]);
        }
    }

    /** The installed app signed so; the package manager reads the downloaded APK's certificates. */
    void installedSignedWith(Signature[] installed) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Replaces the installed package's signatures in place.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = installed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures(APK);
        // Archive info is keyed by the path where the download lands, so the app's archive lookup
        // of that file returns the APK's signatures.
        pm.setPackageArchiveInfo(new File(FileStorage.appDir, APK.getName()).getPath(), archive);
    }

    /** Opens the drawer's settings row, then About, as the user does. */
    AboutActivity openAbout() {
        main.findViewById(R.id.nav_menu_online_toggle).performClick();
        ListView nav = main.findViewById(R.id.nav_list);
        // Position 4 of the drawer list is the settings row; the click only records an intent,
        // which the next line builds into an activity.
        nav.performItemClick(nav.getAdapter().getView(4, null, nav), 4, 4);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.setting_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        run(100);
        // Clears intents recorded during setup so the later check sees only the installer intent.
        shadowOf(about).clearNextStartedActivities();
        // Tapping the new-version row starts About's check against the server.
        about.findViewById(R.id.about_new_version).performClick();
        return about;
    }

    /** Installed and update signed alike: the start marks the update; About downloads and installs it. */
    @Test
    public void aNewerVersionIsMarkedDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        ListView nav = main.findViewById(R.id.nav_list);
        // The launch-time check is expected to put the new-version text on drawer row 4.
        await(() -> ((TextView) nav.getAdapter().getView(4, null, nav).findViewById(R.id.nav_menu_value))
                .getText().toString().equals(app.getString(R.string.nav_menu_new_version)));
        installedSignedWith(signatures(APK));

        AboutActivity about = openAbout();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lyrics are saved beside the music\n\nArtist photos in the notification",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Steps one task at a time until the offer is replaced by the download dialog, so no
        // progress update runs before percent is found.
        while (ShadowDialog.getLatestDialog() == offer) {
            looper.runOneTask();
        }
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.download_percent);
        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // Loops until the installer intent appears or 10 s pass; while the looper is idle it
        // sleeps so the download thread can post the next update.
        while (shadowOf(about).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                // Records the percent text after every task, so the assertion sees intermediate
                // values such as 100% even though the dialog later closes.
                shown.add(percent.getText().toString());
            }
        }
        assertTrue(shown.toString(), shown.contains("100%"));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's provider for the downloaded file,
        // together with the APK MIME type.
        assertEquals("content://com.cytevia.music.provider/external/GreenMusic/music-2.0.2.apk",
                install.getData().toString());
        // The downloaded copy has the same length as the served APK.
        assertEquals(APK.length(), new File(FileStorage.appDir, APK.getName()).length());
    }

    /** An APK signed with another key than the installed app's is not installed: its toast. */
    @Test
    public void anUpdateSignedOtherwiseIsNotInstalled() throws Exception {
        // A Signature built from a hex string, which matches none of the APK's certificates.
        installedSignedWith(new Signature[] {new Signature("0102")});
        AboutActivity about = openAbout();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The mismatch ends in this toast, and no installer intent is started.
        await(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    /** The server stand-in offers this version code with these notes. */
    void offer(int code, String notes) throws Exception {
        // A fresh folder named update holds a copy of the APK and the properties file the server
        // reads.
        File update = tmp.newFolder("update");
        Files.copy(APK.toPath(), new File(update, APK.getName()).toPath());
        Files.write(new File(update, "music_update.properties").toPath(),
                ("versionCode=" + code + "\nversionName=2.0.1\nmessage=" + notes + "\napk=music-2.0.2.apk\n").getBytes());
        ServerStandIn.stop();
        // After the restart on the temporary root, the server serves these files instead of those
        // under ServerStandIn.FILES.
        ServerStandIn.start(tmp.getRoot());
    }

    /** A server offering no newer version: About's check ends in its toast. */
    @Test
    public void withNoNewerVersionAboutSaysSo() throws Exception {
        // Code 201 is expected to count as not newer than the installed app.
        offer(201, "-");
        openAbout();
        await(() -> app.getString(R.string.about_version_no_new_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A newer version whose notes are empty is offered all the same, with no text. */
    @Test
    public void aNewerVersionWithoutNotesIsOffered() throws Exception {
        // Code 202 counts as newer; the notes "||" are expected to show as empty text.
        offer(202, "||");
        openAbout();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
