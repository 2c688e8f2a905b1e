/*
 * Shows music folders as a list of switches, one per row, and lets the user toggle each folder's
 * hidden flag. A toggle flips the flag on the MusicFolder object held in the shared array. It then
 * serialises the whole array to JSON and stores it under the "customFolder" setting, so the stored
 * value follows the array after each successful save. The caller supplies the array; the adapter
 * changes its elements in place and never replaces the array.
 */
package com.cytevia.music.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytevia.music.R;
import com.cytevia.music.model.MusicFolder;
import com.cytevia.music.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 扫描目录列表
 */
public final class FolderAdapter extends BaseAdapter {
    private Context context;
    /**
     * getCount and getItem index this array directly, so it must not be null.
     */
    private MusicFolder[] folders;

    public FolderAdapter(Context context, MusicFolder[] folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public final int getCount() {
        return folders.length;
    }

    @Override
    public final Object getItem(int i) {
        return folders[i];
    }

    @Override
    public final long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.scan_select_folder_listitem, null);
            holder.folderSwitch = (SwitchCompat) view.findViewById(R.id.scan_folder_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MusicFolder folder = folders[i];
        holder.folderSwitch.setText(folder.path);
        // A checked switch means hidden, which is saved as "unscan" = true, so the folder is left
        // out of scanning.
        holder.folderSwitch.setChecked(folder.hidden);
        // The listener is set again on every bind because a recycled switch would otherwise keep
        // toggling the folder of the row it showed before.
        holder.folderSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The whole list is saved, not just this folder; on a JSONException the trace is
                // only printed, and the flag stays flipped in memory while the setting is not
                // updated.
                try {
                    // 切换选中状态
                    folder.hidden = !folder.hidden;
                    // 保存为json字符串
                    AppSettings.putStringSetting(context,"customFolder", foldersToString(folders));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }


    static final class ViewHolder {
        SwitchCompat folderSwitch;
    }

    /**
     * 扫描的目录转为json字符串
     *
     * @param folders 目录列表
     * @return json 字符串
     * @throws JSONException e
     */
    private static String foldersToString(MusicFolder[] folders) throws JSONException {
        // Each folder becomes one object with "path" and "unscan" keys, in array order, so two
        // folders give a two-element JSON array.
        JSONArray array = new JSONArray();
        for (MusicFolder folder : folders) {
            JSONObject object = new JSONObject();
            object.put("path", folder.path);
            // unscan 为 true 表示不扫描该目录
            object.put("unscan", folder.hidden);
            array.put(object);
        }
        return array.toString();
    }
}
