package nl.solnelio.christmasradio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.util.Locale;

import nl.solnelio.christmasradio.fragment.BaseRadioListFragment;
import nl.solnelio.christmasradio.stream.service.YPYStreamService;
import nl.solnelio.christmasradio.ypylibs.activity.YPYFragmentActivity;
import nl.solnelio.christmasradio.ypylibs.googlecast.CastMenuHelper;

import unnamed.AdManager;
import unnamed.AppSettings;
import unnamed.Executors;
import unnamed.PurchaseManager;
import unnamed.ShareHelper;
import unnamed.Station;

/**
 * Base of both main screens: builds the binding, then calls setupPlayerViews and setupViews. It
 * also holds what both screens share: service actions, the dialogs, favourites and the cast
 * session.
 */
public abstract class XRadioFragmentActivity<T extends ViewBinding> extends YPYFragmentActivity {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=%1$s";

    /**
     * Sleep timer choices in minutes; 0 turns the timer off.
     */
    private static final int[] SLEEP_MINUTES = {0, 5, 10, 15, 30, 60, 90, 120};

    /**
     * Set once the battery prompt was considered in this process, so it comes at most once per
     * run.
     */
    private static boolean batteryPromptDone;

    public T binding;
    public Bundle savedState;
    public AppSettings appSettings;
    public CastMenuHelper castHelper;

    private boolean resumedBefore;

    protected abstract T createBinding();

    /**
     * Hook for the player views; runs after the binding and the fragment list exist.
     */
    public void setupPlayerViews() {
    }

    /**
     * Hook for the remaining views; runs after setupPlayerViews.
     */
    protected void setupViews() {
    }

    /**
     * Starts YPYStreamService with the package name plus the suffix as action. The screens send
     * from the foreground, so a plain start is allowed and the service need not go foreground.
     */
    public void sendServiceAction(String suffix) {
        try {
            Intent intent = new Intent(this, YPYStreamService.class);
            intent.setAction(getPackageName() + suffix);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chosen minutes are saved first, so the service reads them on ACTION_UPDATE_SLEEP_MODE.
     */
    public void showSleepTimerDialog() {
        String[] items = new String[SLEEP_MINUTES.length];
        for (int i = 0; i < SLEEP_MINUTES.length; i++) {
            items[i] = SLEEP_MINUTES[i] == 0
                    ? getString(R.string.sleep_timer_dialog_off)
                    : getString(R.string.sleep_timer_dialog_minutes, SLEEP_MINUTES[i]);
        }
        new MaterialDialog.Builder(this)
                .title(R.string.sleep_timer_dialog_title)
                .items(items)
                .itemsCallback((dialog, view, which, text) -> {
                    AppSettings.setSleepTime(this, SLEEP_MINUTES[which]);
                    sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
                })
                .show();
    }

    /**
     * Shown only until the app is rated; OK opens the store page and marks the app rated.
     */
    public void showRateDialog() {
        if (AppSettings.isRated(this)) {
            return;
        }
        createConfirmDialog(-1, R.string.rate_dialog_title, R.string.rate_dialog_message,
                R.string.rate_dialog_ok, getString(R.string.button_cancel), () -> {
                    AppSettings.setRated(this, true);
                    ShareHelper.openLink(this, String.format(STORE_URL, getPackageName()));
                }, null).show();
    }

    /**
     * Asks at most once per run, and only from Android M on while the app is still under battery
     * optimisation; OK opens the system's battery optimisation settings. Any later call, such as
     * the one at exit, does nothing.
     */
    public void openBatterySettings() {
        if (batteryPromptDone) {
            return;
        }
        batteryPromptDone = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                createConfirmDialog(-1, R.string.battery_dialog_title, R.string.battery_dialog_message,
                        R.string.battery_dialog_ok, getString(R.string.button_cancel),
                        () -> startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)),
                        null).show();
            }
        }
    }

    /**
     * Premium users choose a theme, saved as a 1-based index. Others go to the purchase flow,
     * which comes back here only once the purchase went through.
     */
    public void openPremiumUpgrade() {
        if (isPremiumUser()) {
            String[] themes = getResources().getStringArray(R.array.request_theme_items);
            new MaterialDialog.Builder(this)
                    .title(String.format(getString(R.string.str_change_theme),
                            themes[AppSettings.getThemeIndex(this) - 1]))
                    .items(themes)
                    .itemsCallback((dialog, view, which, text) -> {
                        AppSettings.setThemeIndex(this, which + 1);
                        invalidateOptionsMenu();
                    })
                    .show();
        } else {
            PurchaseManager.getInstance().show(this, null, this::openPremiumUpgrade);
        }
    }

    public boolean isPremiumUser() {
        return PurchaseManager.getInstance().isPurchased();
    }

    /**
     * An empty url opens nothing.
     */
    public void openUrl(String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            ShareHelper.openLink(this, url);
        }
    }

    /**
     * Shares the station's name with its share link, or its website when it has no share link.
     */
    public void shareStation(Station station) {
        if (station == null) {
            return;
        }
        String link = !TextUtils.isEmpty(station.getShareUrl()) ? station.getShareUrl() : station.getWebsiteUrl();
        String text = TextUtils.isEmpty(link) ? station.getName() : station.getName() + "\n" + link;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.menu_action_share)));
    }

    /**
     * "mm:ss", or "hh:mm:ss" from one hour on. Example: 61000 gives "01:01".
     */
    public String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Saves in the background, then updates the open lists on the main thread.
     */
    public void setFavoriteAsync(Station station, int type, boolean add) {
        if (station == null) {
            return;
        }
        Executors.getInstance().backgroundThread().execute(() -> {
            appSettings.setFavorite(station, type, add);
            Executors.getInstance().mainThread().execute(
                    () -> updateFragmentsFavorite(type, station.getId(), add));
        });
    }

    /**
     * Marks the station in every open detail list; subclasses add their own lists.
     */
    public void updateFragmentsFavorite(int type, long stationId, boolean favorite) {
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseRadioListFragment) {
                    ((BaseRadioListFragment<?>) fragment).updateItem(stationId, favorite);
                }
            }
        }
    }

    /**
     * Without Google Play services the helper cannot be built; castHelper then stays null and the
     * screen works without cast.
     */
    public void createCastHelper() {
        try {
            castHelper = new CastMenuHelper(this, getString(R.string.cast_intro_overlay_title), R.color.primaryColor,
                    new SessionManagerListener<CastSession>() {
                        @Override
                        public void onSessionStarting(CastSession session) {
                        }

                        @Override
                        public void onSessionStarted(CastSession session, String sessionId) {
                            onCastSessionChanged(true);
                        }

                        @Override
                        public void onSessionStartFailed(CastSession session, int error) {
                        }

                        @Override
                        public void onSessionEnding(CastSession session) {
                        }

                        @Override
                        public void onSessionEnded(CastSession session, int error) {
                            onCastSessionChanged(false);
                        }

                        @Override
                        public void onSessionResuming(CastSession session, String sessionId) {
                        }

                        @Override
                        public void onSessionResumed(CastSession session, boolean wasSuspended) {
                            onCastSessionChanged(true);
                        }

                        @Override
                        public void onSessionResumeFailed(CastSession session, int error) {
                        }

                        @Override
                        public void onSessionSuspended(CastSession session, int reason) {
                            onCastSessionChanged(false);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            castHelper = null;
        }
    }

    private void onCastSessionChanged(boolean connected) {
        if (connected && castHelper != null) {
            // The helper caches the session only when asked; it must know it before the hooks
            // ask isSessionConnected.
            castHelper.getCurrentSession();
        }
        onCastStateChanged(connected);
        if (connected) {
            onConnectedToCast();
        } else {
            onDisconnectedFromCast();
        }
    }

    /**
     * Loads the station's stream on the cast device, shown there with the title (the station's
     * name when empty) and the station's image. Nothing happens without a connected session.
     */
    public void startStreamPlayback(String title, Station station, int type) {
        try {
            RemoteMediaClient client = castHelper != null ? castHelper.getRemoteMediaClient() : null;
            if (station == null || client == null) {
                return;
            }
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            metadata.putString(MediaMetadata.KEY_TITLE, !TextUtils.isEmpty(title) ? title : station.getName());
            String imageUrl = station.getImageUrl(appSettings.getServerUrl());
            if (!TextUtils.isEmpty(imageUrl)) {
                metadata.addImage(new WebImage(Uri.parse(imageUrl)));
            }
            MediaInfo mediaInfo = new MediaInfo.Builder(station.getStreamUri(this))
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setContentType("audio/mpeg")
                    .setMetadata(metadata)
                    .build();
            client.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cast hooks, called from the session listener; subclasses override them
    public void onCastStateChanged(boolean connected) {
    }

    public void onConnectedToCast() {
    }

    public void onDisconnectedFromCast() {
    }

    // Called on every resume but the first
    public void onReconnectedFromBackground() {
    }

    /**
     * Makes the action bar's home button clickable or not; showHomeAsUp shows the arrow.
     */
    public void setHomeButtonEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(enabled);
        }
    }

    @Override
    public AdManager createAdManager() {
        return isPremiumUser() ? null : new AdManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        appSettings = AppSettings.getInstance(this);
        binding = createBinding();
        setContentView(binding.getRoot());
        applyRtlLayout();
        initFragments();
        restoreFragmentTags(savedInstanceState);
        initAdManager();
        setupPlayerViews();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (castHelper != null) {
            castHelper.registerListeners();
        }
        if (resumedBefore) {
            onReconnectedFromBackground();
        }
        resumedBefore = true;
    }

    @Override
    protected void onPause() {
        if (castHelper != null) {
            castHelper.unregisterListeners();
        }
        super.onPause();
    }
}
