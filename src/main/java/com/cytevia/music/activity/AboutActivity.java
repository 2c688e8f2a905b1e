/*
 * Shows the about screen with a version label, a mail link, an update check and a store link. The
 * update button checks connectivity, shows a blocking progress dialog and asks VersionParser for
 * an AudioInfo from the update URL. If its versionCode is newer, a dialog lists the notes, and on
 * confirm FileSaver downloads the package into FileStorage.appDir while a DownloadDialog shows
 * progress. The downloaded file goes to the installer only if hasMatchingSignature accepts it.
 * Both dialogs are held in fields, built on first use and reused on later clicks.
 */
package com.cytevia.music.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.dialog.DownloadDialog;
import com.cytevia.music.model.AudioInfo;
import com.cytevia.music.network.FileSaver;
import com.cytevia.music.network.ResponseParser;
import com.cytevia.music.network.VersionParser;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.AppUtils;
import com.cytevia.music.util.FileStorage;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.util.ToastUtils;
import com.cytevia.music.view.ThemedDialogs;

import java.io.File;
import java.util.Arrays;

/**
 * 设置 : 关于界面<br>
 */
public class AboutActivity extends BaseActivity {
    ProgressDialog progressDialog;
    DownloadDialog downloadDialog;

    /**
     * Accepts an archive only when its package name equals this app's and its signature array is
     * non-empty and equal, element by element and in order, to the installed app's. An unreadable
     * archive, a different package or a failed lookup all give false, and the caller treats every
     * one of them as a failed download.
     */
    private boolean hasMatchingSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null)
                return false;
            // Looks up the running app's own package; NameNotFoundException is caught below and
            // yields false.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The return_back text view serves as both the screen title and the back control.
        TextView returnBack = (TextView) findViewById(R.id.return_back);
        returnBack.setText(getString(R.string.about_title));
        returnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.version_name)).setText("2.0.1");

        findViewById(R.id.about_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits handlers to mail apps. resolveActivity is
                // checked first because startActivity with no matching handler would throw
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:developer<developer@mail.example>;developer<feedback@mail.example>"));
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
                else
                    ToastUtils.showToast(AboutActivity.this, "请先安装安装邮件应用");
            }
        });


        findViewById(R.id.about_new_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the click ends here, before any dialog is shown.
                if (!AppUtils.isNetworkAvailable(AboutActivity.this)) {
                    ToastUtils.showToast(AboutActivity.this, "网络异常");
                    return;
                }

                // Built once and kept in the field, so later clicks only show it again. It cannot
                // be cancelled, so it stays up until the result callback dismisses it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AboutActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在检查更新...");
                }
                progressDialog.show();

                ThemeUtils.tintProgressDialog(progressDialog);
                // The callback gets an untyped result that is cast to AudioInfo; the URL to query
                // comes from AppUtils and is the second argument.
                new VersionParser().load(new ResponseParser.ResultCallback() {

                    @Override
                    public void onResult(Object result) {
                        final AudioInfo info = (AudioInfo) result;
                        // Dismissed before the branch, so the progress dialog closes whether or
                        // not an update is found.
                        progressDialog.dismiss();
                        // A result counts as newer only when its versionCode is above 201. Anything else,
                        // including null, takes the "no new version" path.
                        if (info != null && info.versionCode > 201) {
                            StringBuilder builder = new StringBuilder();
                            // The notes are joined with a blank line between them. The trailing
                            // "\n\n" is then cut, so ["a","b"] gives "a\n\nb"; no notes give "".
                            for (String note : info.notes)
                                builder.append(note).append("\n\n");
                            if (builder.length() > 0)
                                builder.delete(builder.length() - 2, builder.length());

                            // The title is the resource string followed by versionName, and the
                            // message is the joined notes. Cancel has a null listener, so it only
                            // closes the dialog.
                            new ThemedDialogs.ThemedDialogBuilder(AboutActivity.this).setTitle(getString(R.string.about_version_has_new_version) + info.versionName)
                                    .setMessage(builder.toString()).applyMessageStyle()
                                    .setPositiveButton(R.string.action_update, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The download dialog is reused across updates, so its
                                            // fields are reset in onResult.
                                            if (downloadDialog == null)
                                                downloadDialog = new DownloadDialog(AboutActivity.this);

                                            // info.size sets both the size label and the bar
                                            // maximum, so the current values in onProgress are
                                            // plotted against it, while the percent text uses the
                                            // total the saver reports.
                                            int size = info.size;
                                            downloadDialog.sizeText.setText(DownloadDialog.formatSize(size));
                                            downloadDialog.progressBar.setMax(size);
                                            downloadDialog.progressBar.setProgress(0);
                                            downloadDialog.percentText.setTextColor(ThemeUtils.getThemeColor(downloadDialog.getContext()));
                                            downloadDialog.sizeText.setTextColor(ThemeUtils.getThemeColor(downloadDialog.getContext()));
                                            downloadDialog.progressBar.getProgressDrawable().setColorFilter(
                                                    ThemeUtils.getThemeColor(downloadDialog.getContext()), PorterDuff.Mode.SRC_IN);
                                            downloadDialog.show();

                                            // The substring keeps the leading slash: a URL ending
                                            // in /app.apk gives "/app.apk", which joins directly
                                            // onto FileStorage.appDir.
                                            String path = info.url.substring(info.url.lastIndexOf("/"), info.url.length());
                                            File file = new File(FileStorage.appDir + path);
                                            // A file left by an earlier download is removed, so
                                            // the new download starts with no file at the target
                                            // path.
                                            if (file.exists())
                                                file.delete();

                                            new FileSaver().loadFile(file.getPath(), info.url, new FileSaver.FileCallback() {
                                                @Override
                                                public void onProgress(int current, int total) {
                                                    downloadDialog.progressBar.setProgress(current);
                                                    // The percent is truncated toward zero: 512 of 2048
                                                    // gives 25%.
                                                    downloadDialog.percentText.setText((int) (current * 1.0 / total * 100.0) + "%");
                                                }

                                                @Override
                                                public void onResult(File newVersionFile) {
                                                    // Runs on success and on failure alike, and the
                                                    // dialog closes before the outcome is checked.
                                                    downloadDialog.progressBar.setProgress(0);
                                                    downloadDialog.progressBar.setMax(0);
                                                    downloadDialog.sizeText.setText("");
                                                    downloadDialog.percentText.setText("");
                                                    downloadDialog.dismiss();
                                                    // A null file and a signature mismatch both end in
                                                    // the retry toast; only a matching archive reaches
                                                    // the installer.
                                                    if (newVersionFile != null && hasMatchingSignature(newVersionFile.getAbsolutePath())) {
                                                        String absolutePath = newVersionFile.getAbsolutePath();
                                                        // FLAG_GRANT_READ_URI_PERMISSION lets the installer
                                                        // read the FileProvider content URI. The authority
                                                        // is the package name plus ".provider", which has to
                                                        // match the provider the app declares.
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        // 7.0 以上需通过 FileProvider 共享安装包
                                                        intent.setDataAndType(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(new File(absolutePath))
                                                                        : FileProvider.getUriForFile(AboutActivity.this, getPackageName() + ".provider", new File(absolutePath)),
                                                                "application/vnd.android.package-archive");
                                                        startActivity(intent);
                                                    } else
                                                        ToastUtils.showToast(AboutActivity.this, "下载失败，请重试");
                                                }
                                            });
                                        }
                                    }).setNegativeButton(getString(R.string.action_cancel), null).show();

                            // Saves the newer versionCode under has_new_version as soon as the
                            // dialog appears, whatever the user then chooses.
                            AppSettings.putIntSetting(AboutActivity.this, "has_new_version", info.versionCode);
                        } else {
                            // Saves 201 in the same setting; it is the same value the newer-than
                            // test compares against.
                            AppSettings.putIntSetting(AboutActivity.this, "has_new_version", 201);
                            ToastUtils.showToast(AboutActivity.this, getString(R.string.about_version_no_new_version));
                        }
                    }
                }, AppUtils.getUpdateUrl(AboutActivity.this));
            }
        });

        findViewById(R.id.details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 依次尝试 Google Play、酷安客户端、浏览器
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setPackage("com.android.vending");
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) == null) {
                    intent.setPackage("com.coolapk.market");
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setPackage(null);
                        intent.setData(Uri.parse("http://www.coolapk.com/apk/" + getPackageName()));
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            // With no handler at any of the three steps, a toast is shown instead
                            // of calling startActivity, which would throw.
                            ToastUtils.showToast(AboutActivity.this, "没有找到可用的浏览器，无法打开链接！");
                            return;
                        }
                    }
                }
                startActivity(intent);
            }
        });
    }
}
