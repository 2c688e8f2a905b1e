/*
 * Checks the drawer header's avatar flow end to end. A dialog offers camera or gallery, the app
 * starts the chosen app and then asks a crop activity to square the result, and the header finally
 * shows the saved icon. Fake camera, gallery and cropper apps are installed as intent filters, and
 * their replies are played back with receiveResult after the test writes the image files those
 * apps would have written. It also covers a Downloads document whose id is not a number, and a
 * device with neither kind of app.
 */
package com.cytevia.music.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cytevia.music.R;
import com.cytevia.music.device.Device;
import com.cytevia.music.util.FileStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The drawer header's avatar: the user takes or picks a picture, a cropper squares it. */
public class AvatarTest extends DrawerBase {

    /** What a camera or cropper does with the output it was handed: writes an image there. */
    static void writeImage(Uri uri) throws Exception {
        // Output URI paths start with /external, and stripping that prefix gives the file's place
        // under the device's external directory, so /external/x.jpg becomes externalDir/x.jpg;
        // Files.copy throws if that file already exists.
        File file = new File(Device.externalDir(), uri.getPath().substring("/external".length()));
        Files.copy(new File("src/main/assets/wechat.jpg").toPath(), file.toPath());
    }

    /** The cropper answers the crop the app asks for; the header then shows the new icon. */
    void cropAndShow(Uri source) throws Exception {
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(source, crop.getData());
        writeImage(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        ImageView header = main.findViewById(R.id.header);
        // The header's image appears some time after the result, so this polls up to 100 times,
        // sleeping 20 ms and running queued work each time, before asserting.
        for (int i = 0; i < 100 && header.getDrawable() == null; i++) {
            Thread.sleep(20);
            run(50);
        }
        assertNotNull(header.getDrawable());
        // After cropping, the icon is kept at iconBasePath and the temporary file at tempIconPath
        // is gone.
        assertTrue(new File(FileStorage.iconBasePath).exists());
        assertFalse(new File(FileStorage.tempIconPath).exists());
    }

    void installCropper() throws Exception {
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        // The data type lets the filter match the image URI that the crop intent carries.
        crop.addDataType("image/*");
        installApp("com.example.crop", crop);
    }

    @Test
    public void cameraPhotoIsCroppedIntoTheHeader() throws Exception {
        installApp("com.example.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        installCropper();
        main.findViewById(R.id.header).performClick();
        pick(0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        // The camera intent names its output URI in the extra "output", and the test writes the
        // photo there as a camera would.
        Uri photo = camera.getParcelableExtra("output");
        writeImage(photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndShow(photo);
    }

    @Test
    public void galleryImageIsCroppedIntoTheHeader() throws Exception {
        IntentFilter gallery = new IntentFilter(Intent.ACTION_GET_CONTENT);
        gallery.addDataType("image/*");
        installApp("com.example.gallery", gallery);
        installCropper();
        File picture = new File(Device.externalDir(), "Pictures/beach.png");
        picture.getParentFile().mkdirs();
        // The sample asset is copied under a .png name.
        Files.copy(new File("src/main/assets/wechat.jpg").toPath(), picture.toPath());
        main.findViewById(R.id.header).performClick();
        pick(1);
        Intent pickIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop's source is the URI that FileStorage builds for the picked file's path, not the
        // file URI the gallery returned.
        cropAndShow(FileStorage.getFileUri(main, picture.getPath()));
    }

    /** A picture from the Downloads provider whose document id is not a number: the failure toast. */
    @Test
    public void aDownloadWithANamedDocumentIdIsNotCropped() throws Exception {
        ComponentName downloads = new ComponentName("com.android.providers.downloads", "Documents");
        ProviderInfo provider = shadowOf(app.getPackageManager()).addProviderIfNotPresent(downloads);
        provider.authority = "com.android.providers.downloads.documents";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        // With the documents provider registered under that authority, the picked URI counts as a
        // Downloads document; its id "msf:42" is not a number, so the app shows select_image_fail.
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        IntentFilter gallery = new IntentFilter(Intent.ACTION_GET_CONTENT);
        gallery.addDataType("image/*");
        installApp("com.example.gallery", gallery);
        main.findViewById(R.id.header).performClick();
        pick(1);
        Uri picked = DocumentsContract.buildDocumentUri(provider.authority, "msf:42");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(main.getString(R.string.select_image_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCameraOrGalleryATipIsShown() {
        main.findViewById(R.id.header).performClick();
        pick(0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("拍照软件"));
        main.findViewById(R.id.header).performClick();
        pick(1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("图库软件"));
        // Neither choice started anything, since no app answers either intent.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
