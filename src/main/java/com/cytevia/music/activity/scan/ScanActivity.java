/*
 * Runs a music scan in the background and shows its progress. With no selected files, MusicStore
 * scans everything. When an intent carries a "files" extra, only that list is walked with a
 * MusicScanner and the results are inserted through musicDao. While ScanTask runs, titleView is
 * disabled, and its enabled state serves as the "not scanning" flag read by onBackPressed, onClick
 * and onDestroy. When the scan finishes, the button switches to the finish text, a RELOAD_MUSIC
 * broadcast is sent, and a second press closes the screen.
 */
package com.cytevia.music.activity.scan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.BaseActivity;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.service.MusicScanner;
import com.cytevia.music.util.ThemeUtils;

import java.io.File;
import java.util.ArrayList;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    private TextView navRightView;

    private ImageView scanningIcon;

    private Button scanButton;

    private TextView resultInfoView;

    /**
     * Null unless onNewIntent set it; null means a full scan through MusicStore.
     */
    private ArrayList<File> selectedFiles;

    /**
     * Created only on the selected-files path, so it stays null after a full scan.
     */
    private MusicScanner scanner;

    private ScanTask scanTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        titleView = (TextView) findViewById(R.id.return_back);
        navRightView = (TextView) findViewById(R.id.nav_right);
        scanningIcon = (ImageView) findViewById(R.id.scanning);
        scanButton = (Button) findViewById(R.id.scan_btn);
        resultInfoView = (TextView) findViewById(R.id.scan_result_info);
        resultInfoView.setTextColor(ThemeUtils.getThemeColor(this));

        titleView.setText(getString(R.string.nav_menu_scan_music));
        navRightView.setText(getString(R.string.custom));
        navRightView.setVisibility(View.VISIBLE);

        navRightView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A disabled titleView means the task is still running. Setting cancelled stops the
        // per-file loop. cancel(false) does not interrupt the thread, and a cancelled AsyncTask
        // calls onCancelled instead of onPostExecute.
        if (scanTask != null && scanner != null && !titleView.isEnabled()) {
            scanner.cancelled = true;
            scanTask.cancel(false);
        }
    }

    @Override
    protected void onBarsApplied() {
        super.onBarsApplied();
        ThemeUtils.applyThemeBackground(findViewById(R.id.scan_btn_wrap));
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while a scan runs.
        if (titleView.isEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The scan starts straight away over the passed list; ScanCustomFolderActivity puts an
        // ArrayList<File> under this key.
        if (intent.hasExtra("files")) {
            selectedFiles = (ArrayList<File>) intent.getSerializableExtra("files");
            startScan();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                finish();
                break;
            case R.id.nav_right:
                Intent intent = new Intent(this, ScanCustomActivity.class);
                startActivity(intent);
                break;
            case R.id.scan_btn:
                if (titleView.isEnabled()) {
                    // After a scan the button reads scan_finish, so a press closes the activity
                    // through the title's click instead of scanning again.
                    if (scanButton.getText().toString().equals(getString(R.string.scan_finish))) {
                        titleView.performClick();
                    } else {
                        startScan();
                    }
                }
                break;
        }
    }

    private void startScan() {
        // A fresh task is created each time because an AsyncTask instance can execute only once.
        scanTask = new ScanTask();
        scanTask.execute();
    }

    final class ScanTask extends AsyncTask<Void, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These two views stay disabled until onPostExecute, which blocks leaving the screen
            // and opening settings mid-scan.
            titleView.setEnabled(false);
            navRightView.setEnabled(false);
            scanButton.setText(getString(R.string.scan_tips));
            resultInfoView.setText("");
            Animation anim = AnimationUtils.loadAnimation(ScanActivity.this, R.anim.rotate);
            scanningIcon.startAnimation(anim);
        }

        @Override
        protected Integer doInBackground(Void[] params) {
            // Stays 0 when the selected-files scan is cancelled.
            int count = 0;
            if (selectedFiles != null) {
                scanner = new MusicScanner(ScanActivity.this);
                scanner.scanListener = new MusicScanner.ScanListener() {
                    @Override
                    public void onFileScanned(File file) {
                        // Called on the worker thread; publishProgress hands the name to
                        // onProgressUpdate on the main thread.
                        publishProgress(file.getName());
                    }
                };
                // 逐个扫描所选文件，页面销毁时可中途取消
                scanner.cancelled = false;
                for (File file : selectedFiles) {
                    // Checked between directories only, so cancelling lets the current
                    // scanDirectory call finish first.
                    if (scanner.cancelled) {
                        break;
                    }
                    scanner.scanDirectory(file);
                }
                // The retriever is released and dropped even after a cancellation.
                try {
                    scanner.retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                scanner.retriever = null;
                // A cancelled scan inserts nothing, so its partial results are discarded and the
                // reported count is 0.
                if (!scanner.cancelled) {
                    count = MusicStore.getInstance().musicDao.insertAll(scanner.context, scanner.scannedFiles);
                }
            } else {
                count = MusicStore.getInstance().scanMusic(ScanActivity.this);
            }
            return count;
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
            // Only the most recent file name is shown.
            resultInfoView.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Integer count) {
            scanningIcon.clearAnimation();
            titleView.setEnabled(true);
            navRightView.setEnabled(true);
            scanButton.setText(getString(R.string.scan_finish));
            // The count fills the placeholder in the scan_result_info format string.
            resultInfoView.setText(getString(R.string.scan_result_info, count));
            sendBroadcast(new Intent("com.cytevia.music.RELOAD_MUSIC"));
        }
    }
}
