/*
 * Tints views, drawables and dialogs with the app's theme color. The color is read once from
 * AppSettings and cached in a static field until resetCache clears it. Most helpers set colors
 * through the support library. For parts with no public setter, such as the progress dialog's
 * spinner, the text cursor, editor drawables and the list fast-scroll thumb, they reach private
 * framework fields by reflection and catch any failure, leaving the view untinted. A second cache
 * holds the theme color darkened by a translucent black layer, and it is cleared together with the
 * theme cache.
 */
package com.cytevia.music.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Simple to apply theme color
 */
public final class ThemeUtils {

    /**
     * Black at alpha 50 of 255, laid over a color to darken it.
     */
    private static final int overlayColor = Color.argb(50, 0, 0, 0);
    /**
     * Zero marks both caches as empty, so after resetCache both are computed again on next use.
     */
    private static int cachedOverlayColor;
    private static int cachedThemeColor;

    public static int withOverlay(int color) {
        // compositeColors puts the overlay on top of the color. An opaque color keeps full alpha,
        // and each RGB channel keeps about 205/255 of its value; for example, red 200 becomes
        // about 161.
        return android.support.v4.graphics.ColorUtils.compositeColors(overlayColor, color);
    }

    public static int getThemeColor(Context context) {
        // Read from settings only on the first call or after resetCache. Later calls return the
        // cached value even if the setting has changed since.
        if (0 == cachedThemeColor) cachedThemeColor = AppSettings.getThemeColor(context);
        return cachedThemeColor;
    }

    public static Drawable tintDrawable(Context context, Drawable drawable) {
        // Wrapping lets setTint work on older platforms. The wrapped drawable is returned in place
        // of the argument, so callers must use the return value.
        Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable);
        if (wrappedDrawable != null) {
            int color = getThemeColor(context);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, color);
            drawable = wrappedDrawable;
        }
        return drawable;
    }


    /**
     * Call after the theme color setting changes, so that getThemeColor and
     * applyAdaptiveBackground read it again.
     */
    public static void resetCache() {
        cachedThemeColor = 0;
        cachedOverlayColor = 0;
    }

    public static void tintProgressDialog(ProgressDialog dialog) {
        Object mProgress;
        try {
            // Reads the dialog's private progress view by field name and calls its public
            // getIndeterminateDrawable. A missing field or a null progress view throws, and the
            // catch prints the trace and leaves the spinner untinted.
            Field declaredField = ProgressDialog.class.getDeclaredField("mProgress");
            declaredField.setAccessible(true);
            mProgress = declaredField.get(dialog);
            Method method = mProgress.getClass().getMethod("getIndeterminateDrawable");
            final Drawable drawable = (Drawable) method.invoke(mProgress);
            // SRC_IN keeps the drawable's shape and alpha and replaces its colors with the theme
            // color.
            drawable.setColorFilter(getThemeColor(dialog.getContext()), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void tintCheckBox(Context context, CheckBox checkBox) {

        //checkbox
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[]{
                getThemeColor(context), Color.DKGRAY
        });
        // The first matching state set wins. Checked boxes get the theme color, and the empty set
        // matches every other state, so unchecked boxes are dark gray.
        android.support.v4.widget.CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
    }

    public static void tintDialogButtons(android.support.v7.app.AlertDialog dialog) {
        // The dialog's buttons exist only once it has been shown, so call this after show().
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        int primary = getThemeColor(dialog.getContext());
        negative.setTextColor(primary);
        positive.setTextColor(primary);
    }

    public static void tintSwitch(final SwitchCompat switchButton) {
        // Leaves the switch untinted below API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;
        int color = getThemeColor(switchButton.getContext());
        boolean checked = switchButton.isChecked();
        // The colors are chosen from the checked state at call time, so call this again whenever
        // the switch toggles.
        if (switchButton.getThumbDrawable() != null) {
            switchButton.getThumbDrawable().setColorFilter(
                    checked ? color : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        if (switchButton.getTrackDrawable() != null) {
            switchButton.getTrackDrawable().setColorFilter(
                    checked ? color : Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    public static void applyThemeBackground(View view) {
        if (view != null && view.getContext() != null) {
            int color = ThemeUtils.getThemeColor(view.getContext());
            setViewBackground(view, color);
        }
    }
    public static void setViewBackground(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
    public static void tintImageView(ImageView imageView) {
        if (imageView != null && imageView.getContext() != null) {
            Drawable drawable = imageView.getDrawable();
            // The wrapped drawable gets the tint and replaces the original drawable in the view.
            drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable);
            if (drawable != null) {
                int color = ThemeUtils.getThemeColor(imageView.getContext());
                android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, color);
                imageView.setImageDrawable(null);//强制刷新颜色
                imageView.setImageDrawable(drawable);
            }
        }
    }

    public static void tintCursor(final TextView editText) {
        try {
            // Reads the cursor resource id and the editor's private cursor field by name. A
            // missing field or a null editor throws, and the exception is dropped silently.
            Field fDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fDrawableRes.setAccessible(true);
            int drawableRes = fDrawableRes.getInt(editText);


            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // Replace the editor's cursor drawables with tinted ones
            if (drawableRes > 0) {
                Context context = editText.getContext();
                Drawable cursor = android.support.v4.content.ContextCompat.getDrawable(context, drawableRes);
                if (cursor != null) {
                    cursor = tintDrawable(context, cursor);
                    // The editor field holds an array of two cursor drawables, and both slots get
                    // the same tinted instance.
                    fCursorDrawable.set(editor, new Drawable[]{cursor, cursor});
                }
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Works like tintCursor for a single drawable: editorField names the editor field to replace,
     * and resField names the TextView field that holds its resource id.
     */
    public static void tintTextViewField(final TextView textView, final String editorField, final String resField) {
        try {
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(textView);

            Field fEditorDrawable = editor.getClass().getDeclaredField(editorField);
            fEditorDrawable.setAccessible(true);

            Field fDrawableRes = TextView.class.getDeclaredField(resField);
            fDrawableRes.setAccessible(true);
            int drawableRes = fDrawableRes.getInt(textView);

            // Replace the editor field's drawable with a tinted one
            if (drawableRes > 0) {
                Context context = textView.getContext();
                Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, drawableRes);
                if (drawable != null) {
                    drawable = tintDrawable(context, drawable);
                    fEditorDrawable.set(editor, drawable);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void applyAdaptiveBackground(View view) {
        if (view != null && view.getContext() != null) {
            int primary = getThemeColor(view.getContext());
            // Immersive status bars get the plain theme color. Otherwise the darkened overlay
            // color is used.
            if (AppSettings.isStatusImmersive(view.getContext())) {
                view.setBackgroundColor(primary);
            } else {
                // Computed once from the current theme color and reused until resetCache clears
                // it.
                if (cachedOverlayColor == 0) {
                    cachedOverlayColor = android.support.v4.graphics.ColorUtils.compositeColors(overlayColor, primary);
                }
                setViewBackground(view, cachedOverlayColor);
            }
        }
    }

    public static boolean tintFastScroll(Context context, AbsListView listView) {
        boolean hasSuccess = false;
        try {
            // tintDrawable needs the context only to read the theme color, so the application
            // context is enough.
            Context appContext = context.getApplicationContext();
            Field fastScrollField;
            // The fast-scroll field name differs before and from Lollipop. On KitKat alone the
            // thumb is an ImageView rather than a drawable field, so each API range reads a
            // different field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fastScrollField = AbsListView.class.getDeclaredField("mFastScroll");
            } else {
                fastScrollField = AbsListView.class.getDeclaredField("mFastScroller");
            }
            fastScrollField.setAccessible(true);
            Object fastScroller = fastScrollField.get(listView);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Field thumbField = fastScrollField.getType().getDeclaredField("mThumbImage");
                thumbField.setAccessible(true);
                ImageView thumb = (ImageView) thumbField.get(fastScroller);
                thumb.setImageDrawable(ThemeUtils.tintDrawable(appContext, thumb.getDrawable()));
            } else {
                Field thumbField = fastScrollField.getType().getDeclaredField("mThumbDrawable");
                thumbField.setAccessible(true);
                thumbField.set(fastScroller, tintDrawable(appContext, (Drawable) thumbField.get(fastScroller)));
            }
            // Reached only after the thumb has been replaced. Any reflection failure skips this
            // line and returns false.
            hasSuccess = true;
        } catch (Exception ignored) {
        }
        return hasSuccess;
    }
}
