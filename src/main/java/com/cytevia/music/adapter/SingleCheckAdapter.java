/*
 * Lists the strings of a string-array resource as single-choice rows, checking only the row whose
 * position equals the index given to the constructor. It tints each row's left check drawable with
 * the theme colour. The checked position cannot be changed after construction.
 */
package com.cytevia.music.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.cytevia.music.R;
import com.cytevia.music.util.ThemeUtils;

/**
 * Description: 单选式样
 */
public final class SingleCheckAdapter extends ArrayAdapter<String> {
    /**
     * A value outside 0 to count − 1, such as −1, leaves every row unchecked.
     */
    private int checkedPosition;

    public SingleCheckAdapter(Context context, int arrayId, int checkedPosition) {
        super(context, -1);
        this.checkedPosition = checkedPosition;
        Resources res = context.getResources();
        String[] arrays = res.getStringArray(arrayId);
        // 填充
        addAll(arrays);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.dialog_single_check_item, null);
            holder = new ViewHolder();
            holder.text = (CheckedTextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.text.setText(getItem(i));
        // 恢复状态
        holder.text.setChecked(checkedPosition == i);
        // checkbox[0] is the left drawable, which the item layout must provide or the next line
        // fails.
        Drawable[] checkbox = holder.text.getCompoundDrawables();
        // SRC_IN keeps the drawable's shape and replaces its colours with the theme colour.
        checkbox[0].setColorFilter(
                ThemeUtils.getThemeColor(getContext()),
                PorterDuff.Mode.SRC_IN);
        // 设置颜色
        holder.text.setCompoundDrawables(checkbox[0], null, null, null);
        return view;
    }

    static final class ViewHolder {
        CheckedTextView text;
    }
}
