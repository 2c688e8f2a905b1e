/*
 * Runs the main screen: a tab pager of library pages, a navigation drawer, a mini player bar and a
 * sliding-up play panel that holds three swipeable panel pages. A MusicServiceClient is created in
 * onCreate with this activity as its callback, and onReady then registers the inner
 * PlaybackListener, which pushes song, cover, state, repeat-mode and progress updates into both
 * the mini bar and the panel. The isInPlayPanel flag is set by the sliding listener and shared by
 * back handling, keep-screen-on, the showing and hiding of panel pages on resume and pause, and
 * the cover fade. Drawer items open the scan, effect, theme and settings screens or run a sleep
 * timer that reports back through onTimeUpdate, onReset and onFinished. Header photos go from
 * capture or gallery through cropping and then back to loadHeaderImage.
 */
package com.cytevia.music.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.external.sdk.SdkLoader;
import com.cytevia.music.R;
import com.cytevia.music.adapter.NavMenuAdapter;
import com.cytevia.music.adapter.PagerAdapter;
import com.cytevia.music.adapter.TimingPlayAdapter;
import com.cytevia.music.dialog.PlaylistDialog;
import com.cytevia.music.dialog.VolumeDialog;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.fragment.BaseFragment;
import com.cytevia.music.fragment.RankFragment;
import com.cytevia.music.fragment.SearchFragment;
import com.cytevia.music.activity.scan.ScanActivity;
import com.cytevia.music.model.ArtistPhoto;
import com.cytevia.music.model.AudioInfo;
import com.cytevia.music.model.Music;
import com.cytevia.music.network.ResponseParser;
import com.cytevia.music.network.VersionParser;
import com.cytevia.music.panel.LyricDoubleLineFragment;
import com.cytevia.music.panel.LyricFullscreenFragment;
import com.cytevia.music.panel.MeFragment;
import com.cytevia.music.panel.PanelFragment;
import com.cytevia.music.panel.SpectrumFragment;
import com.cytevia.music.service.MusicScanner;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.service.NowPlaying;
import com.cytevia.music.service.PlayerListenerAdapter;
import com.cytevia.music.service.SleepCountDownTimer;
import com.cytevia.music.service.SleepTimer;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.AppUtils;
import com.cytevia.music.util.DurationFormat;
import com.cytevia.music.util.FileStorage;
import com.cytevia.music.util.IconCropper;
import com.cytevia.music.util.MediaPathResolver;
import com.cytevia.music.util.NavigationBarUtils;
import com.cytevia.music.util.PermissionCancelListener;
import com.cytevia.music.util.PermissionSettingsListener;
import com.cytevia.music.util.PermissionUtils;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.util.ToastUtils;
import com.cytevia.music.view.AsynImageView;
import com.cytevia.music.view.MediaControlView;
import com.cytevia.music.view.PlayViewPager;
import com.cytevia.music.view.SlidingUpLayout;
import com.cytevia.music.view.TabStripView;
import com.cytevia.music.view.ThemedDialogs.ThemedDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements View.OnClickListener, MeFragment.RefreshListener, PanelFragment.PanelListener,
        MusicServiceClient.ConnectionCallback, SleepTimer.SleepTimerListener {

    /**
     * Locked closed while the play panel is open or a fragment sits on the back stack; unlocked
     * when the panel closes with an empty back stack or when onReloadRequested pops the last
     * entry.
     */
    DrawerLayout drawerLayout;
    /**
     * Holds the library pages built in onCreate; onClick maps the me, rank and search buttons to
     * items 0, 1 and 2.
     */
    private ViewPager viewPager;
    /**
     * Carries the sleep summary text shown in the drawer; it is redrawn after the version check,
     * each sleep-timer tick or reset, and theme changes.
     */
    NavMenuAdapter navAdapter;
    /**
     * Rebuilt every time the sleep dialog opens; the dialog click parses its stopPlayOptions
     * entries to get minutes.
     */
    TimingPlayAdapter timingOptions;

    private AsynImageView headerImage;

    private ImageView miniArtistCover;
    ImageView artistBg;
    private TextView miniTitle;
    private TextView miniArtist;
    private ImageButton miniPlayPause;
    /**
     * Cached tinted play and pause drawables for the mini button; null means onStateChanged must
     * load and tint the resource again, and onBarsApplied sets both to null after a theme change.
     */
    private Drawable miniPlayDrawable;
    private Drawable miniPauseDrawable;
    private ProgressBar bottomControlProgressBar;

    private ImageButton playModeButton;
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    private ImageButton favouriteButton;
    private TextView playTitle;
    private TextView playArtist;
    private TextView playDuration;
    private TextView playCurDuration;
    /**
     * Both arrays are indexed by repeat mode, 0 to 3, by the play-mode click and
     * onRepeatModeChanged.
     */
    private String[] playModeNames;
    private TypedArray playModeDrawables;
    /**
     * The pager of panelPages; its current item picks which panel page receives onShown and
     * onHidden.
     */
    PlayViewPager lyricPanel;

    private SlidingUpLayout playPanelLayout;

    /**
     * Order is spectrum, double-line lyric, fullscreen lyric, so list index equals lyricPanel item
     * index.
     */
    List<BaseFragment> panelPages;

    MusicServiceClient player;

    /**
     * Created near the end of onCreate; the drawer item click posts its delayed close on it, and
     * onDestroy drops every pending callback.
     */
    Handler handler;

    /**
     * Set true only by onOpened and false only by onClosed, apart from restoring it in
     * onRestoreInstanceState.
     */
    boolean isInPlayPanel;
    /**
     * The cover fade runs only while this is true, that is, between onResume and onPause.
     */
    private boolean isResumed;
    /**
     * Becomes true in onSaveInstanceState; onDestroy passes its negation to player.destroy.
     */
    private boolean instanceStateSaved;

    private ProgressBar loadingProgress;
    /**
     * Both thumbs are loaded lazily on the first online-song state change and then reused.
     */
    private Drawable loadingThumb;
    private Drawable seekBarThumb;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Created lazily the first time drawer item 3 is tapped, with this activity as its listener.
     */
    SleepTimer sleepTimer;

    private VolumeDialog volumeDialog;

    /**
     * Starting at 0 makes the first back press always fall more than 2000 ms after it, so it only
     * shows the hint.
     */
    private long lastBackPressTime = 0L;
    /**
     * The same instance is added in onReady and removed in onDestroy, so removal matches the
     * registration.
     */
    private PlaybackListener playbackListener = new PlaybackListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up views and listeners first, then the handler, then the player client; the player
        // connects later and reports through onReady.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabStripView tabStrip = (TabStripView) findViewById(R.id.tabStrip);

        findViewById(R.id.nav_menu_local_toggle).setOnClickListener(this);
        findViewById(R.id.nav_menu_online_toggle).setOnClickListener(this);
        findViewById(R.id.me).setOnClickListener(this);
        findViewById(R.id.rank).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);

        // MeFragment is always present; rank and search pages are added only when
        // AppUtils.isGreenMusicPackage is true, together with the online action bar and visible
        // tab strip.
        List<BaseFragment> pages = new ArrayList<>();
        pages.add(new MeFragment());
        if (AppUtils.isGreenMusicPackage(this)) {
            pages.add(new RankFragment());
            pages.add(new SearchFragment());

            findViewById(R.id.online_music_actionbar).setVisibility(View.VISIBLE);
            findViewById(R.id.local_music_actionbar).setVisibility(View.GONE);
            findViewById(R.id.tabStrip).setVisibility(View.VISIBLE);
        }

        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive; with three pages, the two not
        // shown are never destroyed when swiping.
        viewPager.setOffscreenPageLimit(pages.size());

        tabStrip.setViewPager(viewPager);
        // TabPageListener keeps the tab buttons selected in step with swipes.
        tabStrip.pageListener = new TabPageListener(this);
        // select the "me" tab by default
        findViewById(R.id.me).setSelected(true);

        playPanelLayout = (SlidingUpLayout) findViewById(R.id.play_panel_layout);
        // Drawer lock, panel page visibility and keep-screen-on all follow the panel's open or
        // closed state through these two callbacks.
        playPanelLayout.setOnSlidingListener(new SlidingUpLayout.SlidingListener() {
            @Override
            public void onClosed() {
                // This callback marks the play panel as closed. It hides the current panel page
                // and lets the screen turn off. The drawer is unlocked only when the back stack is
                // empty.
                isInPlayPanel = false;
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                panelPages.get(lyricPanel.getCurrentItem()).onHidden();
                setKeepScreenOn(false);
            }

            @Override
            public void onOpened() {
                // onOpened can be called more than once while open; the flag makes only the first
                // call lock the drawer, show the current page and set the screen flag.
                if (!isInPlayPanel) {
                    isInPlayPanel = true;
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    panelPages.get(lyricPanel.getCurrentItem()).onShown();
                    // The screen is kept on only if music is actually playing when the panel
                    // opens.
                    setKeepScreenOn(player.isPlaying());
                }
            }
        });
        // Applies navigation bar handling to the play panel's bar view; updateNavigationBar
        // repeats this for both bars later.
        NavigationBarUtils.apply(this, findViewById(R.id.navigation_bar_play_panel));

        artistBg = (ImageView) findViewById(R.id.artist_bg);
        playModeButton = (ImageButton) findViewById(R.id.play_play_mode);
        seekBar = (SeekBar) findViewById(R.id.play_seekbar);
        playPauseButton = (ImageButton) findViewById(R.id.play_pause);
        favouriteButton = (ImageButton) findViewById(R.id.play_favourite);
        playTitle = (TextView) findViewById(R.id.play_title);
        playArtist = (TextView) findViewById(R.id.play_artist);
        playDuration = (TextView) findViewById(R.id.play_duration);
        playCurDuration = (TextView) findViewById(R.id.play_cur_duration);
        lyricPanel = (PlayViewPager) findViewById(R.id.play_lyric_panel);

        findViewById(R.id.play_navigate_return).setOnClickListener(this);
        findViewById(R.id.play_navigate_playlist).setOnClickListener(this);

        playModeButton.setOnClickListener(this);
        findViewById(R.id.play_pre).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.play_next).setOnClickListener(this);
        favouriteButton.setOnClickListener(this);

        // A double tap on the panel pager opens the volume dialog, which showVolumeDialog only
        // does when the setting allows it.
        lyricPanel.setDoubleTapListener(new PlayViewPager.DoubleTapListener() {
            @Override
            public void onDoubleTap() {
                showVolumeDialog();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // ignore
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the finger is lifted, and only if a song is loaded;
                // progress uses the same units as onProgress's position because the bar's max is
                // set to the duration.
                if (player.getCurrentSong() != null) {
                    player.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // ignore
            }
        });

        // Fades artistBg out over 300 ms; the image is cleared only in onAnimationEnd so that the
        // old cover stays visible during the fade.
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                artistBg.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Fades the new cover in over 300 ms; it needs no end listener because the bitmap is
        // already set before it starts.
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        showAnimation.setDuration(300);

        panelPages = new ArrayList<>();
        panelPages.add(new SpectrumFragment());
        panelPages.add(new LyricDoubleLineFragment());
        panelPages.add(new LyricFullscreenFragment());
        PagerAdapter panelPageAdapter = new PagerAdapter(getSupportFragmentManager(), panelPages);
        lyricPanel.setAdapter(panelPageAdapter);
        // A limit of 2 with three pages keeps all of them alive whichever page is current.
        lyricPanel.setOffscreenPageLimit(2);
        // The panel opens on index 2, the fullscreen lyric page.
        lyricPanel.setCurrentItem(2);
        playModeNames = getResources().getStringArray(R.array.play_mode);
        // A typed array of drawables, read by index in onRepeatModeChanged.
        playModeDrawables = getResources().obtainTypedArray(R.array.play_mode_big_drawable);

        MediaControlView bottomControl = (MediaControlView) findViewById(R.id.bottom_control);
        miniPlayPause = (ImageButton) findViewById(R.id.mini_play_pause);
        miniArtistCover = (ImageView) findViewById(R.id.mini_artist_cover);
        loadingProgress = (ProgressBar) findViewById(R.id.progressLoading);
        miniTitle = (TextView) findViewById(R.id.mini_title);
        miniArtist = (TextView) findViewById(R.id.mini_artist);
        bottomControlProgressBar = (ProgressBar) findViewById(R.id.bottom_control_progress_bar);

        bottomControl.setOnClickListener(this);
        bottomControl.setDispatchTouchEventView(playPanelLayout);
        miniPlayPause.setOnClickListener(this);
        findViewById(R.id.mini_next_btn).setOnClickListener(this);
        // Tints the mini button's initial drawable in the theme color before it is cached below.
        ThemeUtils.tintImageView(miniPlayPause);
        // Caches the tinted play drawable so that onStateChanged can reuse it.
        if (miniPlayDrawable == null) {
            miniPlayDrawable = miniPlayPause.getDrawable();
        }

        headerImage = (AsynImageView) findViewById(R.id.header);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 launches camera capture into the temp icon file, and item 1 picks from
                // the image gallery; both results come back to onActivityResult.
                new ThemedDialogBuilder(MainActivity.this).setItems(
                        new String[]{getString(R.string.profile_photo), getString(R.string.profile_gallery)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Below Android N a file Uri is passed; from N on, passing a
                                    // file Uri to another app throws FileUriExposedException, so a
                                    // content Uri from FileStorage.getTempIconUri is used.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileStorage.tempIconPath)));
                                    } else {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileStorage.getTempIconUri(MainActivity.this));
                                    }
                                    // Checking resolveActivity first avoids an
                                    // ActivityNotFoundException when no app handles the intent; a
                                    // toast is shown instead.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        // Request code 4372 makes onActivityResult crop the
                                        // captured temp icon.
                                        startActivityForResult(intent, 4372);
                                    } else {
                                        ToastUtils.showToast(MainActivity.this,
                                                "\u4f60\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u62cd\u7167\u8f6f\u4ef6\uff0c\u8bf7\u5b89\u88c5\u4e00\u4e2a\u62cd\u7167\u8f6f\u4ef6\u518d\u8bd5");
                                    }
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        // Request code 4373 makes onActivityResult pass the result
                                        // to cropOriginalImage.
                                        startActivityForResult(intent, 4373);
                                    } else {
                                        ToastUtils.showToast(MainActivity.this,
                                                "\u4f60\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u56fe\u5e93\u8f6f\u4ef6\uff0c\u8bf7\u5b89\u88c5\u4e00\u4e2a\u56fe\u5e93\u8f6f\u4ef6\u518d\u8bd5");
                                    }
                                }
                            }
                        }
                ).show();
            }
        });

        // Shows any stored header photo, provided storage permission is already granted.
        loadHeaderImage();

        ListView navList = (ListView) findViewById(R.id.nav_list);
        // Every launch resets the stored sleep timer to -1, matching sleepTimer, which starts out
        // null.
        AppSettings.putIntSetting(this, "timing_play_time", -1);// default for not set sleep timer
        navAdapter = new NavMenuAdapter(this);
        navList.setAdapter(navAdapter);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 open the scan, audio effect and theme screens for result, 3
                // opens the sleep timer dialog, and 4 opens settings.
                switch (position) {
                    case 0:
                        startActivityForResult(new Intent(MainActivity.this, ScanActivity.class), 274);
                        break;
                    case 1:
                        startActivityForResult(new Intent(MainActivity.this, AudioEffect.class), 275);
                        break;
                    case 2:
                        startActivityForResult(new Intent(MainActivity.this, ThemeSelectActivity.class), 273);
                        break;
                    case 3:
                        if (sleepTimer == null) {
                            sleepTimer = new SleepTimer();
                            sleepTimer.listener = MainActivity.this;
                        }
                        timingOptions = new TimingPlayAdapter(MainActivity.this);
                        new ThemedDialogBuilder(MainActivity.this)
                                .setTitle(getString(R.string.timing_stop_play))
                                .setAdapter(timingOptions, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        int minutes;
                                        // Option 0 cancels; any other option takes its first two
                                        // characters as minutes, so an entry beginning with "30"
                                        // gives 30.
                                        if (which == 0) {
                                            minutes = -1;
                                        } else {
                                            minutes = Integer.parseInt(timingOptions.stopPlayOptions[which].substring(0, 2));
                                        }
                                        // The chosen minutes are stored before acting, so -1 is
                                        // stored on cancel as well.
                                        AppSettings.putIntSetting(MainActivity.this, "timing_play_time", minutes);
                                        if (minutes == -1) {
                                            ToastUtils.showToast(MainActivity.this, getString(R.string.timing_cancel_tip));

                                            // Cancelling stops any running countdown and calls the
                                            // listener's onReset. For this activity, that clears
                                            // the drawer text and stores -1 again.
                                            if (sleepTimer.timer != null) {
                                                sleepTimer.timer.cancel();
                                            }
                                            if (sleepTimer.listener != null) {
                                                sleepTimer.listener.onReset();
                                            }
                                        } else {
                                            ToastUtils.showToast(MainActivity.this, String.format(getString(R.string.timing_tip), minutes));

                                            // Any running countdown is cancelled first so only one
                                            // timer runs; for 30 minutes the new one gets 30 * 60
                                            // * 1000 = 1,800,000 ms, computed in long arithmetic.
                                            if (sleepTimer.timer != null) {
                                                sleepTimer.timer.cancel();
                                            }
                                            sleepTimer.timer = new SleepCountDownTimer(sleepTimer, minutes * 60L * 1000L);
                                            sleepTimer.timer.start();
                                        }
                                    }
                                }).show();
                        break;
                    case 4:
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        break;
                }
                // The drawer closes 300 ms after any item tap, including the sleep item while its
                // dialog is showing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawers();
                    }
                }, 300L);
            }
        });
        findViewById(R.id.menu_exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit shuts down the player client rather than finishing the activity directly.
                player.shutdown();
            }
        });
        NavigationBarUtils.apply(this, findViewById(R.id.navigation_bar_menu));

        loadHeaderImage();

        handler = new Handler();
        // Storage permission is requested 150 ms after creation on Android M and later when not
        // yet granted; the answer arrives in onRequestPermissionsResult with code 10.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                }
            }
        }, 150L);

        // Passing this registers the activity as the connection callback, which later gets
        // onReady.
        player = new MusicServiceClient(this);

        // Checks for a newer version at the update URL and stores the result for the drawer list.
        new VersionParser().load(new ResponseParser.ResultCallback() {
            @Override
            public void onResult(Object result) {
                AudioInfo info = (AudioInfo) result;
                // Stores info.versionCode when it is above 201 and otherwise 201, including when the
                // result is null. The drawer list is redrawn either way.
                if (info != null && 201 < info.versionCode) {
                    AppSettings.putIntSetting(MainActivity.this, "has_new_version", info.versionCode);
                } else {
                    AppSettings.putIntSetting(MainActivity.this, "has_new_version", 201);
                }
                navAdapter.notifyDataSetChanged();
            }
        }, AppUtils.getUpdateUrl(this));
        SdkLoader.init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the menu key instead clicks the drawer toggle,
        // which opens or closes the drawer.
        syncNavigationToggle();
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // The close of the menu clicks the toggle again through the same path.
        syncNavigationToggle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without storage permission the new intent is dropped, since its Uri is read as a file
        // path.
        if (!PermissionUtils.hasStoragePermission(this)) {
            return;
        }
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The Uri's path is used directly as a file path; a missing Uri or empty path does
        // nothing.
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return;
        }
        Music music = new MusicScanner(this).parseMetadata(new File(uri.getPath()));
        if (music != null) {
            List<Music> musicList = new ArrayList<>(1);
            musicList.add(music);
            // Plays the opened file as a one-song playlist keyed by the list's hashCode, then
            // saves the song in MusicStore.
            player.setPlaylist(musicList, musicList.hashCode());
            player.playSong(music);
            MusicStore.getInstance().addMusic(this, music);
        } else {
            ToastUtils.showToast(this, getString(R.string.unsupport_music_format));
        }
    }

    @Override
    public final void onReady() {
        // The listener is registered first, then the current song's state is replayed into it so
        // the views match a song that was already loaded before this activity connected.
        player.addListener(playbackListener);

        Music music = player.getCurrentSong();
        if (music != null) {
            playbackListener.onSongChanged(music);
            playbackListener.onCoverLoaded(music.artist);
            playbackListener.onStateChanged(player.getPlayState());
            playbackListener.onRepeatModeChanged(player.getRepeatMode());
            playbackListener.onProgress(player.getPosition(), player.getDuration());
        }
        // The launch intent is handled only here, once the player is connected, so playSong has a
        // live client.
        handleIntent(getIntent());
    }

    @Override
    public final void reconnectPlayer() {
        // Connects the same client again with this activity as callback.
        player.connect(this);
    }

    @Override
    public final void onReloadRequested() {
        // The drawer is unlocked when the back stack holds fewer than 2 entries before the pop.
        // onFragmentReady is where the drawer gets locked.
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count < 2) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        fm.popBackStack();
    }

    @Override
    public final void onTimeUpdate(String tip) {
        // The tip becomes the drawer's sleep summary text.
        navAdapter.sleepSummary = tip;
        navAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onReset() {
        // Clears the drawer text and stores -1, the same value stored at startup and on cancel.
        onTimeUpdate("");
        AppSettings.putIntSetting(this, "timing_play_time", -1);
    }

    @Override
    public final void onFinished() {
        // onReset clears the drawer text and the stored minutes first, so that reset happens
        // whichever sleep mode is set.
        onReset();
        // Sleep mode 0 pauses playback; any other value shuts the player down.
        if (AppSettings.getSleepMode(this) == 0) {
            player.pause();
        } else {
            player.shutdown();
        }
        ToastUtils.showToast(this, getString(R.string.timing_finish_tip));
    }

    @Override
    public final void onFragmentReady(android.support.v4.app.Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Each call adds the fragment over R.id.replaceContent and pushes one back stack entry,
        // which onReloadRequested later pops.
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.replaceContent, fragment);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the add go through even after onSaveInstanceState, where a
        // plain commit would throw.
        ft.commitAllowingStateLoss();
        // The drawer stays locked while such a fragment is showing.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the play panel, then calls onReloadRequested while
        // the back stack is not empty. Only after that does it fall through to the double press.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (isInPlayPanel) {
            playPanelLayout.close();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onReloadRequested();
        } else {
            // The first press records the time and shows a hint; a second press within 2000 ms
            // sends the task to the background without finishing the activity.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToast(this, getResources().getString(R.string.tips_return_desktop));
            } else {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rank:
                viewPager.setCurrentItem(1);
                break;
            case R.id.search:
                viewPager.setCurrentItem(2);
                break;
            case R.id.nav_menu_online_toggle:
            case R.id.nav_menu_local_toggle:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.play_play_mode:
                // Cycles through four repeat modes, for example 3 becomes (3 + 1) % 4 = 0, and the
                // toast names the new mode.
                int mode = (player.getRepeatMode() + 1) % 4;
                player.setRepeatMode(mode);
                ToastUtils.showToast(this, playModeNames[mode]);
                break;
            case R.id.play_pre:
                player.previous();
                break;
            case R.id.play_pause:
                // Reuses the mini button's click so play and pause logic lives in one place.
                miniPlayPause.performClick();
                break;
            case R.id.play_next:
                player.next();
                break;
            case R.id.play_favourite:
                Music music = player.getCurrentSong();
                if (music != null) {
                    // Toggles favourite between 0 and 1, updates the icon, saves the song, pushes
                    // it to the player and broadcasts a reload marked as coming from this
                    // activity.
                    if (music.favourite == 0) {
                        music.favourite = 1;
                        ToastUtils.showToast(this, getString(R.string.collected_to_favourite));
                    } else {
                        music.favourite = 0;
                        ToastUtils.showToast(this, getString(R.string.canceled_to_unfavourite));
                    }
                    updateFavouriteIcon(music.favourite);
                    MusicStore.getInstance().addMusic(this, music);
                    player.updateSong(music);

                    Intent intent = new Intent("com.cytevia.music.RELOAD_MUSIC");
                    intent.putExtra("from", "MainActivity");
                    sendBroadcast(intent);
                }
                break;
            case R.id.play_navigate_return:
                playPanelLayout.close();
                break;
            case R.id.play_navigate_playlist:
                if (!isFinishing()) {
                    // The playlist dialog is not shown while the activity is finishing.
                    new PlaylistDialog(this, player).show();
                }
                break;
            case R.id.bottom_control:
                // Moves the panel content to minus height plus one before opening, so for a
                // 1920-pixel layout it scrolls to -1919.
                playPanelLayout.content.scrollTo(0, -playPanelLayout.getHeight() + 1);
                playPanelLayout.open();
                break;
            case R.id.mini_play_pause:
                // Pausing always releases the screen; playing keeps it on only while the panel is
                // open.
                if (player.isPlaying()) {
                    player.pause();
                    setKeepScreenOn(false);
                } else {
                    player.play();
                    setKeepScreenOn(isInPlayPanel);
                }
                break;
            case R.id.mini_next_btn:
                player.next();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the panel flag and keeps the screen on only if the panel was open and music is
        // playing.
        isInPlayPanel = savedInstanceState.getBoolean("isInPlayPanel");
        setKeepScreenOn(isInPlayPanel && player.isPlaying());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that state was saved, which onDestroy uses when destroying the player.
        instanceStateSaved = true;
        outState.putBoolean("isInPlayPanel", isInPlayPanel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 is checked whatever the result code; on Android M and later it shows a
        // message if write-settings permission is still missing, and below M it shows nothing.
        if (requestCode == 12) {
            boolean hasModify = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                hasModify = false;
            }
            if (!hasModify) {
                new ThemedDialogBuilder(this).setMessage("需要授与修改系统设置权限才能设置铃声")
                        .setPositiveButton(getString(R.string.action_ok), null).create().show();
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4372:
                    // The captured photo in the temp icon file is sent to IconCropper.
                    IconCropper.crop(this, FileStorage.getTempIconUri(this));
                    break;
                case 4373:
                    cropOriginalImage(data);
                    break;
                case 4374:
                    // After a crop, the header reloads from the icon path and the temp capture
                    // file is deleted.
                    loadHeaderImage();
                    //noinspection ResultOfMethodCallIgnored
                    new File(FileStorage.tempIconPath).delete();
                    break;
            }
        }
    }

    /**
     * Turns the picked image Uri into a file path and crops it; any case that leaves the path null
     * shows a failure toast.
     */
    private void cropOriginalImage(Intent data) {
        if (data != null && data.getData() != null) {
            String path = null;
            Uri uri = data.getData();
            if (uri != null) {
                // Document Uris from Android KitKat on are resolved by provider authority, other
                // content Uris by a data-path query, and file Uris by their path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {
                    // ExternalStorageProvider
                    if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        // An ID such as "primary:Pictures/a.jpg" gives the external storage
                        // directory plus "/Pictures/a.jpg"; a type other than primary leaves the
                        // path null.
                        String[] split = docId.split(":");
                        String type = split[0];

                        if ("primary".equalsIgnoreCase(type)) {
                            path = Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    }
                    // DownloadsProvider
                    else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        // The document ID is appended to the downloads content Uri as a number. A
                        // non-numeric ID, as newer systems give, leaves the path null.
                        String id = DocumentsContract.getDocumentId(uri);
                        try {
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                            path = MediaPathResolver.queryDataPath(this, contentUri, null, null);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // MediaProvider
                    else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        // An ID such as "image:42" queries the images table with _id = 42; video
                        // and audio types pick their own tables.
                        String[] split = docId.split(":");
                        String selection = "_id=?";
                        String[] selectionArgs = new String[]{split[1]};
                        Uri contentUri = null;
                        String type = split[0];
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        path = MediaPathResolver.queryDataPath(this, contentUri, selection, selectionArgs);
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                        // For this photos authority the last path segment is taken as the path
                        // without a query.
                        path = uri.getLastPathSegment();
                    } else {
                        path = MediaPathResolver.queryDataPath(this, uri, null, null);
                    }
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }
            }
            // A null path, from an unknown authority or failed lookup, ends with the failure toast
            // instead of cropping.
            if (path == null) {
                ToastUtils.showToast(this, getString(R.string.select_image_fail));
            } else {
                IconCropper.crop(this, FileStorage.getFileUri(this, path));
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.select_image_fail));
        }
    }

    /**
     * Changes the flag on the panel layout only when it differs from the requested value.
     */
    private void setKeepScreenOn(boolean screenOn) {
        if (playPanelLayout.getKeepScreenOn() && !screenOn) {
            playPanelLayout.setKeepScreenOn(false);
        } else if (!playPanelLayout.getKeepScreenOn() && screenOn) {
            playPanelLayout.setKeepScreenOn(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (isInPlayPanel) {
            // On resume the current panel page is shown again if the panel is open.
            panelPages.get(lyricPanel.getCurrentItem()).onShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        if (isInPlayPanel) {
            // Below Android N, and on N and later outside multi-window, the page is hidden on
            // pause; in multi-window it stays shown because the activity remains visible.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || !isInMultiWindowMode()) {
                panelPages.get(lyricPanel.getCurrentItem()).onHidden();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window reapplies both navigation bar views.
        if (!isInMultiWindowMode) {
            updateNavigationBar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the artist background; landscape hides it unless in multi-window on N or
        // later, where the early return also skips the navigation bar update.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            artistBg.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                return;
            }
            artistBg.setVisibility(View.INVISIBLE);
        }
        updateNavigationBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When permission is granted a reload broadcast is sent so music lists can
                    // refill.
                    sendBroadcast(new Intent("com.cytevia.music.RELOAD_MUSIC"));
                } else {
                    String appName = getString(R.string.app_name);
                    // When it is denied, a dialog offers a settings button handled by
                    // PermissionSettingsListener or cancel handled by PermissionCancelListener.
                    new ThemedDialogBuilder(this).setTitle(appName + "故障")
                            .setMessage(appName + "需要\"存储空间权限\"才能正常运行。\n设置路径: 设置->应用->" + appName + "->权限")
                            .setPositiveButton("去设置", new PermissionSettingsListener(this))
                            .setNegativeButton(getString(R.string.cancel), new PermissionCancelListener())
                            .create().show();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        panelPages.clear();
        // Pending handler callbacks such as the delayed drawer close are dropped so they cannot
        // run after destruction.
        handler.removeCallbacksAndMessages(null);
        // The listener is removed before unbinding, then the player is destroyed with true unless
        // state was saved.
        player.removeListener(playbackListener);
        player.unbindService();
        player.destroy(!instanceStateSaved);
    }

    private void updateNavigationBar() {
        NavigationBarUtils.apply(this, findViewById(R.id.navigation_bar_menu));
        NavigationBarUtils.apply(this, findViewById(R.id.navigation_bar_play_panel));
    }

    /**
     * Receives player events and writes them to both the mini bar and the panel views.
     */
    private final class PlaybackListener extends PlayerListenerAdapter {

        @Override
        public final void onSongChanged(Music newMusic) {
            // Title, artist and favourite icon are set on both the mini bar and the panel.
            miniTitle.setText(newMusic.title);
            miniArtist.setText(newMusic.artist);
            playTitle.setText(newMusic.title);
            playArtist.setText(newMusic.artist);
            updateFavouriteIcon(newMusic.favourite);
        }

        @Override
        public final void onProgress(int position, int duration) {
            // Miniplayer seekbar
            bottomControlProgressBar.setMax(duration);
            bottomControlProgressBar.setProgress(position);
            // Now Playing seekbar
            seekBar.setMax(duration);
            seekBar.setProgress(position);

            playCurDuration.setText(DurationFormat.formatDuration(position));
            playDuration.setText(DurationFormat.formatDuration(duration));
        }

        @Override
        public final void onBufferingUpdate(int percent, int duration) {
            // Converts a buffered percentage to the seek units; 50 percent of a 200000 duration
            // gives 100000, used as secondary progress on both bars.
            int buffered = (int) (percent * 0.01 * duration);
            // Miniplayer seekbar
            bottomControlProgressBar.setSecondaryProgress(buffered);
            // Now Playing seekbar
            seekBar.setSecondaryProgress(buffered);
        }

        @Override
        public final void onCoverLoaded(String artist) {
            // A non-empty artist reads the photo from NowPlaying rather than from the argument,
            // and returns without change if the photo or its mini cover is missing.
            if (!TextUtils.isEmpty(artist)) {
                ArtistPhoto photo = NowPlaying.getInstance().getArtistPhoto();
                if (photo == null || null == photo.coverMini)
                    return;
                miniArtistCover.setImageBitmap(photo.coverMini);
                artistBg.setImageBitmap(photo.cover);
                // The fade plays only when the panel is open, the activity resumed and the
                // background visible; otherwise the bitmap is just set.
                if (isInPlayPanel && isResumed && artistBg.getVisibility() == View.VISIBLE) {
                    artistBg.startAnimation(showAnimation);
                }
            } else {
                miniArtistCover.setImageBitmap(null);
                if (isInPlayPanel && isResumed && artistBg.getVisibility() == View.VISIBLE) {
                    // With no artist, the background fades out and hideAnimation's end listener
                    // clears it; when no fade can be seen it is cleared at once.
                    artistBg.startAnimation(hideAnimation);
                } else {
                    artistBg.setImageBitmap(null);
                }
            }
        }

        @Override
        public final void onRepeatModeChanged(int mode) {
            // The drawable is taken from playModeDrawables at the mode index.
            Drawable playMode = playModeDrawables.getDrawable(mode);
            playModeButton.setImageDrawable(playMode);
        }

        @Override
        public final void onStateChanged(int state) {
            // State 4 shows the pause icon and tags the mini button true; every other state shows
            // the play icon and tags it false.
            if (state == 4) {
                miniPlayPause.setTag(R.id.mini_play_pause, true);
                // The tinted drawable is built only when the cache is empty, which happens at
                // first use or after onBarsApplied.
                if (miniPauseDrawable == null) {
                    miniPlayPause.setImageResource(R.drawable.transparent_icon_pause_normal);
                    ThemeUtils.tintImageView(miniPlayPause);
                    miniPauseDrawable = miniPlayPause.getDrawable();
                }
                miniPlayPause.setImageDrawable(miniPauseDrawable);

                playPauseButton.setImageResource(R.drawable.play_pause_normal);
            } else {
                miniPlayPause.setTag(R.id.mini_play_pause, false);
                if (miniPlayDrawable == null) {
                    miniPlayPause.setImageResource(R.drawable.transparent_icon_play_normal);
                    ThemeUtils.tintImageView(miniPlayPause);
                    miniPlayDrawable = miniPlayPause.getDrawable();
                }
                miniPlayPause.setImageDrawable(miniPlayDrawable);

                playPauseButton.setImageResource(R.drawable.play_play_normal);
            }

            // Only online songs change the seek thumb: states 3 and 1 show the animated loading
            // thumb and a spinner tinted in the theme color, and other states stop it and restore
            // the normal thumb.
            if (player.getCurrentSong() != null && player.getCurrentSong().online) {
                if (state == 3 || state == 1) {
                    if (loadingThumb == null) {
                        loadingThumb = ContextCompat.getDrawable(MainActivity.this, R.drawable.seekbar_thumb_loading);
                    }
                    // The thumb is swapped and started only if it is not already running, so
                    // repeated state events do not restart the animation.
                    if (!((Animatable) loadingThumb).isRunning()) {
                        seekBar.setThumb(loadingThumb);
                        ((Animatable) loadingThumb).start();
                    }
                    loadingProgress.setVisibility(View.VISIBLE);
                    loadingProgress.getIndeterminateDrawable().setColorFilter(ThemeUtils.getThemeColor(MainActivity.this), PorterDuff.Mode.SRC_IN);
                } else {
                    if (loadingThumb != null && ((Animatable) loadingThumb).isRunning()) {
                        ((Animatable) loadingThumb).stop();
                    }
                    loadingProgress.setVisibility(View.GONE);
                    if (seekBarThumb == null) {
                        seekBarThumb = ContextCompat.getDrawable(MainActivity.this, R.drawable.play_seekbar_thumb);
                    }
                    seekBar.setThumb(seekBarThumb);
                }
            }
        }
    }

    public final void showVolumeDialog() {
        // Shown only when the visibility setting is 0; the dialog is created once and reused.
        if (AppSettings.getVolumeControlVisibility(this) == 0) {
            if (volumeDialog == null) {
                volumeDialog = new VolumeDialog(this);
            }
            volumeDialog.show();
        }
    }

    @Override
    protected final void onBarsApplied() {
        super.onBarsApplied();
        int colorPrimary = AppSettings.getThemeColor(this);
        // Blends black at alpha 80 over the theme color to get a darker shade; the drawer header
        // then gets a gradient from that shade to the theme color, top-left to bottom-right.
        int grayColor = android.support.v4.graphics.ColorUtils.compositeColors(Color.argb(80, 0, 0, 0), colorPrimary);
        GradientDrawable headerBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{grayColor, colorPrimary});
        findViewById(R.id.nav_header).setBackgroundDrawable(headerBg);
        // Dropping the cached play and pause drawables makes the next onStateChanged call reload and
        // re-tint them in the new theme color. Without this, the mini button keeps the old tint.
        miniPlayDrawable = null;
        miniPauseDrawable = null;
        ThemeUtils.tintImageView(miniPlayPause);
        ThemeUtils.tintImageView((ImageView) findViewById(R.id.mini_next_btn));
        // navAdapter may still be null if the bars are applied before onCreate sets it.
        if (navAdapter != null) {
            navAdapter.notifyDataSetChanged();
        }
        if (volumeDialog != null) {
            // An existing volume dialog gets its seek bar tinted in the new color.
            volumeDialog.tintSeekBar();
        }
    }

    @Override
    protected final void onNavigationChanged() {
        super.onNavigationChanged();
        // Reapplies both navigation bar views on a navigation change.
        updateNavigationBar();
    }

    @Override
    public final boolean isPlayPanelOpen() {
        // Reports the flag that the sliding listener keeps.
        return isInPlayPanel;
    }

    @Override
    public final int getCurrentPanel() {
        // Returns the current panel page index, 0 to 2.
        return lyricPanel.getCurrentItem();
    }

    private void updateFavouriteIcon(int favourite) {
        // 0 shows the normal icon; any other value shows the checked icon.
        if (favourite == 0) {
            favouriteButton.setImageResource(R.drawable.play_favorite_normal);
        } else {
            favouriteButton.setImageResource(R.drawable.play_favorite_checked);
        }
    }

    private void loadHeaderImage() {
        // Returns early without storage permission or when no icon file exists at the base path.
        if (!PermissionUtils.hasStoragePermission(this))
            return;
        String path = FileStorage.getIconBasePath();
        if (!new File(path).exists()) {
            return;
        }
        String uri = AsynImageView.toFileUri(path);
        // Both the memory cache and the disk-cache entry are cleared first, so a newly cropped
        // image at the same path replaces the cached old one.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().getDiskCache().remove(uri);
        ImageLoader.getInstance().displayImage(uri, headerImage, AsynImageView.displayOptions);
    }

    private void syncNavigationToggle() {
        // Clicks whichever toggle belongs to the visible action bar, online when the package check
        // is true and local otherwise.
        if (AppUtils.isGreenMusicPackage(this)) {
            findViewById(R.id.nav_menu_online_toggle).performClick();
        } else {
            findViewById(R.id.nav_menu_local_toggle).performClick();
        }
    }

    /**
     * Keeps the me, rank and search tabs in step with swiping; page i selects tab i.
     */
    static final class TabPageListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Holds the activity to look up the three tab views on each page change.
         */
        private final MainActivity activity;

        TabPageListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int index) {
            activity.findViewById(R.id.me).setSelected(index == 0);
            activity.findViewById(R.id.rank).setSelected(index == 1);
            activity.findViewById(R.id.search).setSelected(index == 2);
        }
    }
}
