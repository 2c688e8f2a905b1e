/*
 * Inflates a footer row into itself that shows a pluralized count in a text view, colored with the
 * app theme color; refreshTextColor applies that color again on demand.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.util.ThemeUtils;

public final class ListFooterView extends RelativeLayout {

	private TextView sizeText;

	public ListFooterView(Context context) {
		super(context);
		
		View view = View.inflate(getContext(), R.layout.local_list_footer, this);
		sizeText = (TextView) view.findViewById(R.id.listfooter_size);
		refreshTextColor();
	}

	public final void refreshTextColor(){
		sizeText.setTextColor(ThemeUtils.getThemeColor(getContext()));
	}
	
	public final void setCount(int pluralId,int count){
		// The count goes in twice: first to pick the plural form, then as the format argument, so
		// the chosen text can show the number.
		sizeText.setText(getResources().getQuantityString(pluralId, count, count));
	}
}
