package com.cytevia.music.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.a.c_2;

import com.cytevia.music.adapter.SingleCheckAdapter;
import com.cytevia.music.util.ThemeUtils;

public final class ThemedDialogs {
    public static final class ThemedDialogBuilder extends c_2.a_2 {

        public ThemedDialogBuilder(Context context) {
            super(context);
        }

        /**
         * The choice resource and current index go into a SingleCheckAdapter, which is passed with
         * the same listener to the overload taking an adapter.
         */
        @Override
        public final c_2.a_2 a(int choiceResource, int currentIndex,
                                DialogInterface.OnClickListener clickListener) {
            final Context context = a.a;
            return a(new SingleCheckAdapter(context, choiceResource, currentIndex), clickListener);
        }

        @Override
        public final c_2 d() {
            // The dialog from super.d() has its buttons tinted before it is returned.
            final c_2 dialog = super.d();
            ThemeUtils.tintDialogButtons(dialog);
            return dialog;
        }
    }
}
