/*
 * Drives the advanced settings and about screens the way a user reaches them, through the drawer's
 * settings row. It checks what each switch stores and how the already open main screen reacts. The
 * about screen is checked for its version text and for which app its mail and store-page links go
 * to, as fake apps that answer those intents are installed one by one.
 */
package com.cytevia.music.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ResourcesManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.cytevia.music.R;
import com.cytevia.music.activity.AboutActivity;
import com.cytevia.music.activity.AdvancedActivity;
import com.cytevia.music.activity.SettingsActivity;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.ThemeUtils;

import org.junit.Test;

public class AdvancedAboutTest extends DrawerBase {

    <T extends Activity> T fromSettings(int row, Class<T> type) {
        SettingsActivity settings = start(SettingsActivity.class, tapDrawerRow(4));
        settings.findViewById(row).performClick();
        return start(type, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void immersiveSwitchIsStoredAndHeardByTheOpenScreens() {
        AdvancedActivity advanced = fromSettings(R.id.setting_advanced, AdvancedActivity.class);
        SwitchCompat immersive = advanced.findViewById(R.id.advanced_immersive);
        boolean was = immersive.isChecked();
        immersive.performClick();
        run(50);
        assertEquals(!was, AppSettings.isStatusImmersive(app));
        int primary = AppSettings.getThemeColor(app);
        // The main screen's status bar colour is the theme colour with ThemeUtils' overlay once
        // immersive is off, and the plain theme colour once it is on.
        assertEquals(was ? ThemeUtils.withOverlay(primary) : primary,
                ((ColorDrawable) main.findViewById(R.id.statusbar).getBackground()).getColor());
    }

    @Test
    public void navigationTintSwitchIsStoredAndHeardByTheOpenScreens() {
        // This device draws a 48 px navigation bar below the app's window: its screen is 48 px taller.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        // Before any screen opens, the device's max bounds are made 48 px taller than the app's
        // bounds; with that, the tint switch starts enabled and main's navigation_bar_menu
        // visible.
        Rect window = config.windowConfiguration.getAppBounds();
        config.windowConfiguration.setMaxBounds(0, 0, window.right, window.bottom + 48);
        ResourcesManager.getInstance().applyConfigurationToResources(config, null);
        AdvancedActivity advanced = fromSettings(R.id.setting_advanced, AdvancedActivity.class);
        SwitchCompat tint = advanced.findViewById(R.id.advanced_tint_navigation);
        assertTrue(tint.isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_bar_menu).getVisibility());
        tint.performClick();
        run(50);
        // Tint starts on here, so one click stores it off and hides main's bar.
        assertFalse(AppSettings.isTintNavigation(app));
        assertEquals(View.GONE, main.findViewById(R.id.navigation_bar_menu).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndOpensMailAndTheStorePage() throws Exception {
        AboutActivity about = fromSettings(R.id.setting_about, AboutActivity.class);
        assertEquals("2.0.1", text(about, R.id.version_name));
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        installApp("com.eg.mail", mail);
        about.findViewById(R.id.about_email).performClick();
        // Both addresses travel in one mailto URI, separated by a semicolon.
        assertEquals("mailto:developer<developer@mail.example>;developer<feedback@mail.example>",
                shadowOf(about).getNextStartedActivity().getDataString());

        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        installApp("com.eg.browser", web);
        // With only a browser installed, the details link opens the web page.
        about.findViewById(R.id.details).performClick();
        assertEquals("http://www.coolapk.com/apk/com.cytevia.music", shadowOf(about).getNextStartedActivity().getDataString());
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        installApp("com.coolapk.market", market);
        // Once an app handling market URIs exists, the intent is aimed at that package.
        about.findViewById(R.id.details).performClick();
        assertEquals("com.coolapk.market", shadowOf(about).getNextStartedActivity().getPackage());
        installApp("com.android.vending", market);
        // With both market apps present, the one installed second is chosen, with a details URI
        // naming the app's package.
        about.findViewById(R.id.details).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.cytevia.music", store.getDataString());
    }
}
