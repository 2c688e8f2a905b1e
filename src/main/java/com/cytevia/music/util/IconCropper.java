/*
 * Sends an image to the system crop activity and has the square result written to the header icon
 * file. crop first makes sure the app folder exists and builds an output Uri. It then sends one
 * intent that both names that Uri and grants the cropper access to it. The cropped picture is
 * written to the icon file, not returned in the result intent.
 */
package com.cytevia.music.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.cytevia.music.R;

import java.io.File;

/**
 * Crops a picked or captured image to the square header icon.
 */
public final class IconCropper {

    /**
     * Starts the system crop on source, writing a square JPEG to FileStorage.iconPath. The result
     * comes back to the activity's onActivityResult with request code 4374.
     */
    public static void crop(Activity activity, Uri source) {
        // The folder must exist before the cropper writes iconPath inside it; mkdirs does nothing
        // if it already exists.
        new File(FileStorage.appDir).mkdirs();
        Uri output;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            output = Uri.fromFile(new File(FileStorage.iconPath));
        } else {
            output = FileStorage.getFileUri(activity, FileStorage.iconPath);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // The clip data carries the output Uri, so the grant flags cover it as well as the source.
        intent.setClipData(ClipData.newRawUri("output", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The crop frame is fixed at 1:1, and the result is scaled to 300 by 300 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // No bitmap comes back in the result; the picture is only written to output.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // On devices with no activity for this action, the user gets a toast instead of an
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 4374);
        } else {
            ToastUtils.showToast(activity, R.string.select_image_fail);
        }
    }
}
