/*
 * Copies a bundled QR image from the app assets into the public Pictures directory, asks the media
 * scanner to index it, and then launches another app through an explicit package and action so the
 * user can pick that image there. The copy has to finish first: any failure while copying returns
 * silently and launches nothing.
 */
package com.cytevia.music.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.cytevia.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 添加赞赏二维码快捷方式
 */
public final class DonateShortcut {

    public static final class DonateQrFile {
        // 二维码图片保存在公共图片目录
        public static File getDonateQrFile() {
            // Returns null when the platform gives no public Pictures directory, and
            // addDonateShortcut then stops.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return dir == null ? null : new File(dir, "greenmusic_donate_qr.png");
        }

        public static void scanMediaFile(Context context, File file) {
            // A single-file scan broadcast makes the new image visible to gallery pickers without
            // a full media rescan.
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.setData(Uri.fromFile(file));
            context.sendBroadcast(scan);
        }
    }

    public static void addDonateShortcut(Context context) {
        try {
            File file = DonateQrFile.getDonateQrFile();
            if (file == null) {
                return;
            }
            InputStream is = context.getAssets().open("wechat.jpg");
            byte[] buffer = new byte[4 * 1024];
            OutputStream fos = null;
            try {
                // Opening the output replaces any earlier copy. The finally block closes both
                // streams even when a read or write fails.
                fos = new FileOutputStream(file);
                int read;
                while ((read = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                }
                fos.flush();
            } finally {
                is.close();
                if (fos != null) {
                    fos.close();
                }
            }
            DonateQrFile.scanMediaFile(context, file);
        } catch (Exception e) {
            return;
        }

        Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
        intent.setPackage("com.tencent.mm");
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        // NEW_TASK is needed when the context is not an activity; CLEAR_TOP brings an existing
        // target activity forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // resolveActivity returns null when no installed app handles this action in that package,
        // so a missing app is detected before the start.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.showToast(context, "请先安装微信");
        } else {
            context.startActivity(intent);
            // The same long toast is queued three times, so the hint stays on screen for three
            // toast lengths in a row.
            for (int i = 0; i < 3; i++) {
                Toast.makeText(context, R.string.about_donate_select_qr_code, Toast.LENGTH_LONG).show();
            }
        }
    }
}
