package com.cytevia.music.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cytevia.music.adapter.SingleCheckAdapter;
import com.cytevia.music.util.ThemeUtils;

public final class ThemedDialogs {
    public static final class ThemedDialogBuilder extends AlertDialog.Builder {

        /**
         * Set by applyMessageStyle; the message view exists only once the dialog is shown.
         */
        private boolean styleMessage;

        public ThemedDialogBuilder(Context context) {
            super(context);
        }

        /**
         * The choice resource and current index go into a SingleCheckAdapter, which is passed with
         * the same listener to the overload taking an adapter.
         */
        @Override
        public final AlertDialog.Builder setSingleChoiceItems(int choiceResource, int currentIndex,
                                DialogInterface.OnClickListener clickListener) {
            return setAdapter(new SingleCheckAdapter(getContext(), choiceResource, currentIndex), clickListener);
        }

        @Override
        public final ThemedDialogBuilder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public final ThemedDialogBuilder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        /**
         * The message text takes the theme color, like the buttons, when the dialog is shown.
         */
        public final ThemedDialogBuilder applyMessageStyle() {
            styleMessage = true;
            return this;
        }

        @Override
        public final AlertDialog show() {
            // The dialog from super.show() has its buttons tinted before it is returned.
            final AlertDialog dialog = super.show();
            ThemeUtils.tintDialogButtons(dialog);
            if (styleMessage) {
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                message.setTextColor(ThemeUtils.getThemeColor(dialog.getContext()));
            }
            return dialog;
        }
    }
}
