/*
 * Settings screen for scanning. It shows a switch bound to the scanSmallMusic setting and two
 * rows: one opens CustomFolderActivity and the other opens ScanCustomFolderActivity, where folders
 * are picked for a scan.
 */
package com.cytevia.music.activity.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.BaseActivity;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.view.ColorSwitch;

public class ScanCustomActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_custom);
        TextView title = (TextView) findViewById(R.id.return_back);
        title.setText(getString(R.string.scan_set));
        title.setOnClickListener(this);

        // 是否扫描较小的音乐文件
        final ColorSwitch scanSmallSwitch = (ColorSwitch) findViewById(R.id.scan_small_music);
        // Only the off state is applied here; when the setting is true, the switch keeps its
        // checked state from the layout. This runs before the listener is attached, so it does not
        // write the setting back.
        if (!AppSettings.isScanSmallMusic(this)) {
            scanSmallSwitch.setChecked(false);
        }
        scanSmallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Each toggle is saved immediately under the key scanSmallMusic, then
                // ThemeUtils.tintSwitch is applied to the switch.
                AppSettings.putBooleanSetting(ScanCustomActivity.this,
                        "scanSmallMusic", checked);
                ThemeUtils.tintSwitch(scanSmallSwitch);
            }
        });

        // 选择不扫描的文件夹
        findViewById(R.id.scan_select_folder).setOnClickListener(this);

        // 添加扫描文件夹
        findViewById(R.id.scan_custom_folder).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                finish();
                break;
            // Both rows open separate screens and pass no extras; results are not read back here.
            case R.id.scan_select_folder:
                Intent folderIntent = new Intent(this, CustomFolderActivity.class);
                startActivity(folderIntent);
                break;
            case R.id.scan_custom_folder:
                Intent customIntent = new Intent(this, ScanCustomFolderActivity.class);
                startActivity(customIntent);
                break;
        }
    }

}
