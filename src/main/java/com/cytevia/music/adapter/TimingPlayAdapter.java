/*
 * Lists the timing_stop_play options and marks one of them with a theme-tinted check icon on the
 * right. The option to mark comes from the "timing_play_time" setting, which is read once in the
 * constructor. The value −1, also the default when the setting is unset, marks the first row;
 * otherwise every row whose text contains that number is marked.
 */
package com.cytevia.music.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.util.AppUtils;
import com.cytevia.music.util.ThemeUtils;

/**
 * Description: 设置定时播放时间
 */
public final class TimingPlayAdapter extends ArrayAdapter<String> {
    public String[] stopPlayOptions;
    // 定时播放设置
    private int playTime;

    /**
     * The size in pixels of 23dp on this device.
     */
    private int iconSize;

    private Drawable checkIcon;

    public TimingPlayAdapter(Context context) {
        super(context, -1);
        iconSize = AppUtils.dpToPx(getContext(), 23);
        // 选中后显示的图标
        checkIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_checked);
        // One tinted Drawable instance is shared by every row that gets marked.
        checkIcon = ThemeUtils.tintDrawable(context, checkIcon);
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The setting is read only here, so a later change appears only in a new adapter.
        playTime = sp.getInt("timing_play_time", -1);
        // 获取数据
        stopPlayOptions = context.getResources().getStringArray(R.array.timing_stop_play);
        addAll(stopPlayOptions);
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_timing_play, null);
            // The root of the item layout is itself the TextView.
            holder.text = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(getItem(i));
        // && binds tighter than ||, so this means (unset and first row) or (text contains the
        // number); because the match is by substring, a value of 30 marks any label that contains
        // "30".
        if (playTime == -1 && i == 0 || getItem(i).contains("" + playTime)) {
            // 左，上，右，下
            checkIcon.setBounds(0, 0, iconSize, iconSize);
            // The bounds are set before attaching the icon, since setCompoundDrawables needs them;
            // the icon goes in the right-hand slot.
            holder.text.setCompoundDrawables(null, null, checkIcon, null);
        } else {
            // Removes the check left by a recycled row.
            holder.text.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView text;
    }
}
