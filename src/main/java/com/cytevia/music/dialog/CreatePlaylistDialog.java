/*
 * A confirm/cancel dialog that asks the user for a playlist name and hands a non-blank entry to a
 * caller-supplied callback. The constructor builds the whole dialog once: it inflates the layout,
 * keeps the text field and wires both buttons. showDialog must then be called to set the callback,
 * optionally pre-fill an existing name, show the dialog and tint its buttons.
 */
package com.cytevia.music.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.cytevia.music.R;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.util.ToastUtils;

public final class CreatePlaylistDialog extends AlertDialog {

    public interface NameCallback {
        void onNameConfirmed(String name);
    }

    private EditText nameEdit;
    private NameCallback callback;
    /**
     * The text field is read only when OK is clicked, so it must stay the same view that was
     * inflated here.
     */
    public CreatePlaylistDialog(Context context) {
        super(context);

        View dialogView = View.inflate(getContext(), R.layout.dialog_create_playlist, null);
        nameEdit = (EditText) dialogView.findViewById(R.id.playlist_name);
        setTitle(getContext().getString(R.string.create_playlist));
        setView(dialogView);

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString();
                        // Blank input such as "   " shows a toast and never reaches the callback.
                        // A non-blank name is passed untrimmed, so " Rock " arrives with its
                        // spaces.
                        if (name.trim().isEmpty()) {
                            ToastUtils.showToast(getContext(), R.string.please_input_playlist_name);
                        } else {
                            // With no callback set, a valid name is dropped without notice.
                            if (callback != null) {
                                callback.onNameConfirmed(name);
                            }
                        }
                    }
                });

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Asks for the soft keyboard to open as soon as the dialog window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Each call replaces the callback. A non-empty name switches the title to modify mode, fills
     * the field and puts the cursor after the last character. Tinting runs after show() because
     * the buttons are only created then.
     */
    public void showDialog(NameCallback callback, String name) {
        this.callback = callback;
        if (!TextUtils.isEmpty(name)) {
            setTitle(getContext().getString(R.string.modify_playlist));
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
        show();
        ThemeUtils.tintDialogButtons(this);
    }
}
