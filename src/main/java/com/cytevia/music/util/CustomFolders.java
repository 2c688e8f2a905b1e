/*
 * Rebuilds the user's custom folder list from a JSON array that is stored as a string under
 * "customFolder" in the shared "setting" preferences. The result maps each folder path to its
 * folder.
 */
package com.cytevia.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cytevia.music.model.MusicFolder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取自定义文件夹信息
 */
public final class CustomFolders {
    public static HashMap<String, MusicFolder> loadCustomFolders(Context context) {
        HashMap<String, MusicFolder> customFolderList = new HashMap<>();
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Each element is read as {"path": string, "unscan": boolean}; an absent or empty value
        // yields an empty map.
        String folders = sp.getString("customFolder", "");
        if (!TextUtils.isEmpty(folders)) {
            try {
                JSONArray array = new JSONArray(folders);
                String path;
                boolean unscan;
                for (int i = 0; i < array.length(); i++) {
                    MusicFolder folder = new MusicFolder();
                    JSONObject object = array.getJSONObject(i);
                    path = object.getString("path");
                    unscan = object.getBoolean("unscan");
                    folder.path = path;
                    // The stored unscan flag becomes the folder's hidden flag.
                    folder.hidden = unscan;
                    File file = new File(folder.path);
                    // Folders whose path no longer exists on disk are dropped, and a repeated path
                    // replaces the earlier entry.
                    if (file.exists()) {
                        customFolderList.put(path, folder);
                    }
                }
            } catch (JSONException e) {
                // A malformed array, or an element missing either key, stops the loop; folders
                // already added are still returned.
                e.printStackTrace();
            }
        }
        return customFolderList;
    }
}
