/*
 * A non-cancellable progress dialog. Its percent text, size text and progress bar are public, so
 * callers update them directly, and formatSize gives them a readable size string.
 */
package com.cytevia.music.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytevia.music.R;

/**
 * Dialog for showing downloading progress.
 */
public final class DownloadDialog extends AlertDialog {

    public TextView percentText, sizeText;
    public ProgressBar progressBar;

    public DownloadDialog(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_download_layout, null);
        setView(view);

        percentText = (TextView) view.findViewById(R.id.download_percent);
        sizeText = (TextView) view.findViewById(R.id.download_size);
        progressBar = (ProgressBar) view.findViewById(R.id.download_progressbar);

        setTitle(context.getString(R.string.downloading_tip));
        setCancelable(false);
    }

    /**
     * Converts bytes to KB and switches to MB only above 1024 KB, then rounds to two decimals. For
     * example, 1000 becomes 0.9765625 and then "0.98KB". 1048576 is exactly 1024 KB, so it stays
     * "1024.0KB". 3145728 gives "3.0MB".
     */
    public static String formatSize(int sizeInBytes) {
        float size = (float) (sizeInBytes * 1.0 / 1024);
        String suffix = "KB";
        if (size > 1024) {
            size = size / 1024;
            suffix = "MB";
        }
        size = Math.round(size * 100) / (float) 100;
        return size + suffix;
    }

}
