/*
 * Base list adapter over a list of Music that also remembers one selected song; subclasses draw
 * the rows in getView and compare each song with selected. A null list acts as an empty one.
 */
package com.cytevia.music.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytevia.music.model.Music;

import java.util.List;

/**
 * Description: 可标记选中项的列表适配器
 */
public class SelectableListAdapter extends BaseAdapter {
    Music selected;// 选中
    private List<Music> items;

    public SelectableListAdapter(List<Music> datas) {
        this.items = datas;
    }

    /**
     * Returns null when there is no list; an index out of range still throws from the list.
     */
    public final Music getItemAt(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Draws nothing, so a subclass has to override this to show rows.
        return null;
    }

    public final void setSelected(Music music) {
        this.selected = music;
        // Redraws the list so that both the old and the new selected rows update; passing null
        // clears the selection.
        super.notifyDataSetChanged();
    }
}
