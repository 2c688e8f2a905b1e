/*
 * A file browser for picking folders and audio files to scan. It opens at the parent of
 * FileStorage.rootPath and lists directories first, then files with known audio extensions. The
 * adapter keeps one checked flag per row. Tapping a folder row moves into it, tapping the path
 * header moves up one level, and the scan button gathers the checked entries and starts
 * ScanActivity with them in a "files" extra. allSelected is shared between the header's select-all
 * button and the per-row checkboxes.
 */
package com.cytevia.music.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.BaseActivity;
import com.cytevia.music.util.FileStorage;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.util.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ScanCustomFolderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * pathView shows the current folder and is also the source path when moving up.
     */
    TextView pathView, selectAllView;
    ListView folderList;
    FileSelectAdapter adapter;

    /**
     * True only right after select-all; any single checkbox click resets it to false.
     */
    boolean allSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_custom_folder);
        TextView titleView = (TextView) findViewById(R.id.return_back);
        pathView = (TextView) findViewById(R.id.top);
        selectAllView = (TextView) findViewById(R.id.nav_right);
        folderList = (ListView) findViewById(R.id.scan_custom_folder_list);

        titleView.setText(getString(R.string.scan_selected_folders));
        selectAllView.setText(getString(R.string.select_all));
        selectAllView.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        pathView.setOnClickListener(this);
        findViewById(R.id.scan_btn).setOnClickListener(this);

        // Starts empty, and checkedStates is empty too until setFiles sizes it.
        adapter = new FileSelectAdapter(this, new File[0]);
        folderList.setAdapter(adapter);
        // loadParentFolder strips the last segment, so for a rootPath of /a/b the first listing is
        // /a.
        loadParentFolder(FileStorage.rootPath);
    }

    @Override
    protected void onBarsApplied() {
        super.onBarsApplied();
        ThemeUtils.applyThemeBackground(findViewById(R.id.scan_btn));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                finish();
                break;
            case R.id.nav_right:
                // Toggles between checking and clearing every row of the current listing.
                if (allSelected) {
                    adapter.setAllChecked(false);
                } else {
                    adapter.setAllChecked(true);
                }
                break;
            case R.id.top:
                // Moving up reuses loadParentFolder on the path currently shown.
                String currentPath = pathView.getText().toString();
                loadParentFolder(currentPath);
                break;
            case R.id.scan_btn:
                ArrayList<File> files = new ArrayList<File>();
                // checkedStates and files always have the same length because setFiles assigns
                // them together.
                int length = adapter.checkedStates.length;
                for (int i = 0; i < length; i++) {
                    if (adapter.checkedStates[i])
                        files.add(adapter.files[i]);
                }
                // When nothing is checked, only a toast is shown and no scan starts.
                if (files.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, ScanActivity.class);
                    // ArrayList<File> is Serializable; ScanActivity reads it back in onNewIntent
                    // with getSerializableExtra.
                    intent.putExtra("files", files);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(this, getString(R.string.scan_select_tip));
                }
                break;
        }
    }

    /**
     * Cuts currentPath at its last "/": for example "/a/b" becomes "/a", and "/a" becomes "",
     * which is turned into "/". The view changes only if the parent has at least one listed entry,
     * so an empty or unreadable parent leaves the current path and rows as they are.
     */
    private void loadParentFolder(String currentPath) {
        if (!TextUtils.isEmpty(currentPath)) {
            int index = currentPath.lastIndexOf("/");
            currentPath = currentPath.substring(0, index);
            if (TextUtils.isEmpty(currentPath)) currentPath = "/";
            File folder = new File(currentPath);
            File[] files = listFolderFiles(folder);
            if (files.length > 0) {
                pathView.setText(currentPath);
                adapter.setFiles(files);
            }
        }
    }

    /**
     * Keeps every directory and any file whose lowercased name ends in one of the listed
     * extensions, so "SONG.MP3" passes. listFiles returns null for an unreadable folder or a
     * non-directory; that becomes an empty array, so callers never receive null.
     */
    private File[] listFolderFiles(final File folder) {
        File[] files = new File[0];
        if (folder == null) return files;
        files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                boolean result = true;
                if (!file.isDirectory()) {
                    String fileName = file.getName().toLowerCase();
                    if (!fileName.endsWith(".mp3") && !fileName.endsWith(".flac")
                            && !fileName.endsWith(".ape") && !fileName.endsWith(".midi")
                            && !fileName.endsWith(".wav") && !fileName.endsWith(".aac")
                            && !fileName.endsWith(".m4a")) {
                        result = false;
                    }
                }
                return result;
            }
        });
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    String fileName1 = file1.getName().toLowerCase();
                    String fileName2 = file2.getName().toLowerCase();
                    // Directories sort before files, and within each group names compare in
                    // lowercase, so "b" and "A" order as A, b.
                    return file1.isDirectory() && file2.isDirectory() ? fileName1.compareTo(fileName2)
                            : file1.isDirectory() ? -1 : file2.isDirectory() ? 1 : fileName1.compareTo(fileName2);
                }
            });
        } else {
            files = new File[0];
        }
        return files;
    }

    /**
     * Holds the current listing and a parallel array of checked flags indexed by row position.
     */
    final class FileSelectAdapter extends BaseAdapter {
        File[] files;
        boolean[] checkedStates;
        private Context context;

        public FileSelectAdapter(Context context, File[] files) {
            this.context = context;
            this.files = files;
            checkedStates = new boolean[0];
        }

        /**
         * Also updates the header text and allSelected so they stay in step with the rows.
         */
        final void setAllChecked(boolean isAll) {
            if (isAll) {
                selectAllView.setText(getString(R.string.cancel));
                Arrays.fill(checkedStates, true);
                allSelected = true;
            } else {
                selectAllView.setText(getString(R.string.select_all));
                Arrays.fill(checkedStates, false);
                allSelected = false;
            }
            notifyDataSetChanged();
        }

        public final void setFiles(File[] files) {
            this.files = files;
            // A new array for each listing means checks never carry over between folders;
            // setAllChecked(false) then resets the header too.
            checkedStates = new boolean[files.length];
            setAllChecked(false);
        }

        @Override
        public final int getCount() {
            return files.length;
        }

        @Override
        public final Object getItem(int position) {
            return files[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled, so the holder lookup is done only once per inflated row.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.scan_custom_folder_listitem, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.scan_foler_fileName);
                holder.iconView = (ImageView) convertView.findViewById(R.id.scan_file_icon);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.scan_foler_checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final File file = files[position];
            holder.nameView.setText(file.getName());
            if (file.isDirectory()) {
                holder.iconView.setImageResource(R.drawable.scan_folder_icon);
            } else {
                holder.iconView.setImageResource(R.drawable.scan_music_icon);
            }
            // The checkbox is reset from checkedStates on every bind, because a recycled row may
            // still show another position's state.
            if (checkedStates[position]) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Both listeners are re-attached on every bind so they capture this row's position and
            // file, not a recycled row's.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDirectory()) {
                        pathView.setText(file.getAbsolutePath());
                        // The absolute path shown here is what loadParentFolder later cuts to go
                        // back up.
                        setFiles(listFolderFiles(file));
                    } else {
                        // A file row forwards the tap to its checkbox so that both paths toggle
                        // the same flag.
                        holder.checkBox.performClick();
                    }
                }
            });

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any single change breaks select-all, so the header goes back to select_all,
                    // even if this click checks the last row.
                    if (allSelected) {
                        selectAllView.setText(getString(R.string.select_all));
                        allSelected = false;
                    }
                    // The box has already toggled itself by the time this listener runs. Setting
                    // it from checkedStates instead makes the row the opposite of its stored
                    // value, and the array is then updated to match.
                    if (checkedStates[position]) {
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                    }
                    checkedStates[position] = holder.checkBox.isChecked();
                }
            });

            return convertView;
        }

        final class ViewHolder {
            TextView nameView;
            ImageView iconView;
            CheckBox checkBox;
        }
    }

}
