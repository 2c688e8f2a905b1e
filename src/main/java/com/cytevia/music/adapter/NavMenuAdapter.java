/*
 * Supplies the navigation drawer's five fixed entries: scan music, audio effect, theme, sleep
 * timer and settings. Each entry is drawn as a theme-tinted icon, a title and a translucent
 * secondary text. The sleep-timer row shows sleepSummary as it is when the row is bound. The
 * settings row shows a red new-version label when the stored "has_new_version" value is above 201.
 * The other rows leave the secondary text empty. NavMenuItem pairs the title and icon resource ids
 * that getView reads.
 */
package com.cytevia.music.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
 * Description: NavigationDrawer item
 */
public final class NavMenuAdapter extends ArrayAdapter<NavMenuItem> {
    private int iconSize;
    /**
     * Alpha 0xAA is 170 of 255, so this is black at about 67% opacity.
     */
    private int translucentColor = Color.argb(0xAA, 0x0, 0x0, 0x0);
    // 定时关闭时间
    public String sleepSummary = "";

    public NavMenuAdapter(Context context) {
        // The resource id -1 is never used, because getView inflates its own layout.
        super(context, -1);
        // dp
        iconSize = AppUtils.dpToPx(getContext(), 23);
        // 添加列表项
        add(new NavMenuItem(R.string.nav_menu_scan_music, R.drawable.menu_add_song));
        add(new NavMenuItem(R.string.nav_menu_audio_effect, R.drawable.menu_audio_effect));
        add(new NavMenuItem(R.string.nav_menu_theme, R.drawable.menu_change_skin));
        add(new NavMenuItem(R.string.nav_menu_timing_sleep, R.drawable.menu_sleep_mode));
        add(new NavMenuItem(R.string.nav_menu_setting, R.drawable.menu_setting));
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        View menuView;
        ViewHolder holder;
        if (view == null) {
            menuView = View.inflate(getContext(), R.layout.nav_menu_row_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) menuView.findViewById(R.id.nav_menu_title);
            holder.value = (TextView) menuView.findViewById(R.id.nav_menu_value);
            menuView.setTag(holder);
        } else {
            menuView = view;
            holder = (ViewHolder) menuView.getTag();
        }
        NavMenuItem item = getItem(i);
        holder.title.setText(item.titleRes);
        // 设置图片
        Drawable iconDrawable = ContextCompat.getDrawable(getContext(), item.iconRes);
        // setCompoundDrawables draws with the bounds the drawable already has, so they are set
        // first to an iconSize square.
        iconDrawable.setBounds(0, 0, iconSize, iconSize);
        // 适配主题
        holder.title.setCompoundDrawables(
                ThemeUtils.tintDrawable(getContext(), iconDrawable), null, null, null);
        // 设置子标题
        holder.value.setTextColor(translucentColor);
        // Rows are identified by their title resource, not by their position.
        if (item.titleRes == R.string.nav_menu_timing_sleep) {
            holder.value.setText(sleepSummary);
        } else {
            // The setting is read again each time a row other than the sleep-timer row is bound.
            SharedPreferences sp = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
            int version = sp.getInt("has_new_version", 0);
            // For example, a stored value of 202 gives the red label on the settings row, while
            // 201 or the default 0 leaves it empty.
            if (version > 201 && item.titleRes == R.string.nav_menu_setting) {
                holder.value.setText(R.string.nav_menu_new_version);
                // This red overrides the translucent colour set above, and that colour is set
                // again on every bind so a recycled row does not stay red.
                holder.value.setTextColor(Color.RED);
            } else {
                // Clears any text left in a recycled row.
                holder.value.setText("");
            }
        }
        return menuView;
    }

    static final class ViewHolder {
        TextView title;
        TextView value;
    }
}

/**
 * Description: 标题
 */
final class NavMenuItem {
    int titleRes;
    int iconRes;

    NavMenuItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
