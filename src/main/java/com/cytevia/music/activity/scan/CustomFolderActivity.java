/*
 * Shows a list of music folders on screen. onCreate sets up the back title and starts
 * FolderLoadTask, which fetches folders from MusicStore off the main thread. On the main thread,
 * the task then merges in the folders from CustomFolders and hands the combined values to a
 * FolderAdapter.
 */
package com.cytevia.music.activity.scan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.BaseActivity;
import com.cytevia.music.adapter.FolderAdapter;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.model.MusicFolder;
import com.cytevia.music.util.CustomFolders;

import java.util.Collection;
import java.util.HashMap;

/**
 * 扫描时需要忽略的文件夹设置
 */
public class CustomFolderActivity extends BaseActivity {

    /**
     * Set in onCreate before the task starts, so onPostExecute can attach the adapter to it.
     */
    private ListView folderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_select_folder);
        TextView title = (TextView) findViewById(R.id.return_back);
        title.setText(getString(R.string.scan_unselected_folders));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        folderList = (ListView) findViewById(R.id.scan_select_folder_list);
        // The list stays empty until the background query returns.
        new FolderLoadTask().execute();
    }

    final class FolderLoadTask extends AsyncTask<Void, MusicFolder, HashMap<String, MusicFolder>> {

        @Override
        protected HashMap<String, MusicFolder> doInBackground(Void[] params) {
            return MusicStore.getInstance().getFolders(CustomFolderActivity.this);
        }

        @Override
        protected void onPostExecute(HashMap<String, MusicFolder> folders) {
            super.onPostExecute(folders);
            // If the store returns null, no adapter is set and the list stays blank.
            if (folders != null) {
                // putAll overwrites any store entry that has the same key as a custom folder, so
                // each key appears once.
                folders.putAll(CustomFolders.loadCustomFolders(CustomFolderActivity.this));
                Collection<MusicFolder> fs = folders.values();
                // The order follows HashMap iteration, so the folders are not sorted.
                FolderAdapter adapter = new FolderAdapter(CustomFolderActivity.this, fs.toArray(new MusicFolder[fs.size()]));
                folderList.setAdapter(adapter);
            }
        }
    }

}
