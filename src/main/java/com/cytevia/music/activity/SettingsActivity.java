/*
 * Settings screen. Each row shows its stored choice as a label from a string array, and tapping
 * the row opens a single-choice dialog with that index preselected. Picking a different entry
 * updates the label and stores the index in AppSettings. The two notification options also
 * broadcast so the notification can redraw; sleep mode and volume control are only stored. Other
 * rows show a help dialog, offer donation options, or open further screens, and onDestroy removes
 * the donate QR file if one exists.
 */
package com.cytevia.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.DonateShortcut;
import com.cytevia.music.util.ToastUtils;
import com.cytevia.music.view.ThemedDialogs.ThemedDialogBuilder;

import java.io.File;

public class SettingsActivity extends BaseActivity {
    /**
     * Set to this activity after setContentView; the listeners below use it as their Context.
     */
    Context context;

    TextView notificationSizeView;
    TextView notificationTextColorView;
    TextView sleepModeView;
    TextView volumeControlView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;

        TextView title = (TextView) findViewById(R.id.return_back);
        title.setText(getString(R.string.setting_title));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        notificationSizeView = (TextView) findViewById(R.id.notification_size);
        notificationTextColorView = (TextView) findViewById(R.id.notification_textcolor);
        setNotificationTextColor(AppSettings.getNotificationTextColor(context));
        findViewById(R.id.notification_textcolor_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read when the dialog opens, not when the row is built, so it
                // reflects any change made through an earlier dialog.
                final int index = AppSettings.getNotificationTextColor(context);
                new ThemedDialogBuilder(context).setSingleChoiceItems(R.array.notifiction_textcolor, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-picking the current entry only closes the dialog: nothing is written
                        // and no broadcast is sent. With stored 1, tapping 1 dismisses; tapping 2
                        // sets the label to array entry 2, stores 2 and broadcasts.
                        if (index == which) {
                            dialog.dismiss();
                            return;
                        }
                        setNotificationTextColor(which);
                        AppSettings.putIntSetting(context, "notication_textcolor", which);
                        // Choosing the first entry also shows a toast notice.
                        if (which == 0) {
                            ToastUtils.showToast(context, "选择默认可能需要重启app才能生效");
                        }
                        // The notification side listens for this action to apply the new colour.
                        Intent intent = new Intent("NOTIFY_INVERSE_COLOR");
                        sendBroadcast(intent);
                        dialog.dismiss();
                    }
                }).show();

            }
        });

        setNotificationSize(AppSettings.getNotificationSize(context));
        findViewById(R.id.notification_size_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int size = AppSettings.getNotificationSize(context);
                new ThemedDialogBuilder(context).setSingleChoiceItems(R.array.notifiction_size, size, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (size == which) {
                            dialog.dismiss();
                            return;
                        }
                        setNotificationSize(which);
                        AppSettings.putIntSetting(context, "notication_size", which);

                        // Tells the notification side to apply the new size.
                        Intent intent = new Intent("NOTIFY_SIZE_CHANGE");
                        sendBroadcast(intent);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        sleepModeView = (TextView) findViewById(R.id.sleep_mode);
        setSleepMode(AppSettings.getSleepMode(context));
        findViewById(R.id.sleep_stop_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int mode = AppSettings.getSleepMode(context);
                new ThemedDialogBuilder(context).setSingleChoiceItems(R.array.sleep_mode, mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mode == which) {
                            dialog.dismiss();
                            return;
                        }
                        // Sleep mode and volume control are stored without any broadcast, so they
                        // take effect only where the setting is read again.
                        setSleepMode(which);
                        AppSettings.putIntSetting(context, "sleep_mode", which);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        volumeControlView = (TextView) findViewById(R.id.volume_control_visibility);
        setVolumeControlVisibility(AppSettings.getVolumeControlVisibility(context));
        findViewById(R.id.volume_control).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int visibility = AppSettings.getVolumeControlVisibility(context);
                new ThemedDialogBuilder(context).setSingleChoiceItems(R.array.volume_control_visibility, visibility, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (visibility == which) {
                            dialog.dismiss();
                            return;
                        }
                        setVolumeControlVisibility(which);
                        AppSettings.putIntSetting(context, "volume_control_visibility", which);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        findViewById(R.id.setting_headset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ThemedDialogBuilder(context).setTitle(getString(R.string.about_headset_title)).
                        setMessage(getString(R.string.about_headset_usage)).
                        setPositiveButton(getText(R.string.action_ok), null).show();
            }
        });

        findViewById(R.id.setting_donate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new ThemedDialogBuilder(context).setTitle(getString(R.string.about_donate_title));
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first item opens a payment app through its URI scheme, and every
                        // other item adds a donate shortcut instead.
                        if (which == 0) {
                            Intent intent = new Intent();
                            // The context may not be an activity in every caller, so a new task is
                            // requested when the activity is started this way.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=https://qr.alipay.com/PAYMENT_CODE"));
                            // If no installed app handles the URI, a toast is shown instead of
                            // starting an activity that could not be found.
                            if (intent.resolveActivity(context.getPackageManager()) == null) {
                                ToastUtils.showToast(context, "请先安装支付宝");
                            } else {
                                context.startActivity(intent);
                            }
                        } else {
                            DonateShortcut.addDonateShortcut(context);
                        }
                    }
                };
                builder.setItems(R.array.about_donate_ways, listener);
                // Cancel has no listener; it only closes the dialog.
                builder.setPositiveButton(getText(R.string.action_cancel), null).show();
            }
        });

        findViewById(R.id.setting_advanced).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AdvancedActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null file means there is nothing to remove. Otherwise the file is deleted and then
        // passed to scanMediaFile.
        File file = DonateShortcut.DonateQrFile.getDonateQrFile();
        if (file != null) {
            file.delete();
            DonateShortcut.DonateQrFile.scanMediaFile(this, file);
        }
    }

    /**
     * Position must be a valid index into the array. The stored values come from dialogs built on
     * that same array, so they stay in range.
     */
    final void setNotificationSize(int position) {
        String[] sizes = getResources().getStringArray(R.array.notifiction_size);
        notificationSizeView.setText(sizes[position]);
    }

    final void setNotificationTextColor(int position) {
        String[] colors = getResources().getStringArray(R.array.notifiction_textcolor);
        notificationTextColorView.setText(colors[position]);
    }

    /**
     * Same lookup as the other label setters, against the sleep_mode array.
     */
    final void setSleepMode(int position) {
        String[] modes = getResources().getStringArray(R.array.sleep_mode);
        sleepModeView.setText(modes[position]);
    }

    /**
     * Same lookup, against the volume_control_visibility array.
     */
    final void setVolumeControlVisibility(final int position) {
        String[] items = getResources().getStringArray(R.array.volume_control_visibility);
        volumeControlView.setText(items[position]);
    }
}
