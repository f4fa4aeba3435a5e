/*
 * Runs the main screen of a radio player: a tab bar over a view pager of station lists (home, an
 * optional genres tab, and favorites), plus a bottom sheet that shows a small player when
 * collapsed and the full player fragment when expanded. A play request flows from requestPlay
 * through the cast and network checks, then showAdThenRun, then playStation, and ends in
 * startPlaying, which records the station and sends a play action. Player state comes back as
 * broadcasts to PlayerActionReceiver, which routes them to handlePlayerAction or updateCoverArt to
 * refresh both player views. setupPlayerViews must run initData before setupViewPager and
 * applyTheme. The bottom sheet is created only on the first window focus, through initPlayerState.
 * urlHost is shared by every image URL built here, and connectionLost links the cast callbacks
 * with onClick and requestPlay.
 */
package nl.solnelio.christmasradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.ads.consent.ConsentInformation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import nl.solnelio.christmasradio.fragment.FragmentDragDrop;
import nl.solnelio.christmasradio.fragment.SearchCategoryFragment;
import nl.solnelio.christmasradio.fragment.LocalRadioFragment;
import nl.solnelio.christmasradio.fragment.GenreListFragment;
import nl.solnelio.christmasradio.fragment.RadioListFragment;
import nl.solnelio.christmasradio.fragment.BaseRadioListFragment;

import unnamed.ActivityMainBinding;
import unnamed.AdCallback;
import unnamed.AppSettings;
import unnamed.FragmentPagerAdapter;
import unnamed.GenreInfo;
import unnamed.ImageLoader;
import unnamed.ListFragmentBase;
import unnamed.NetworkUtils;
import unnamed.PlaybackManager;
import unnamed.PurchaseManager;
import unnamed.SearchListener;
import unnamed.ShareHelper;
import unnamed.StationInfo;
import unnamed.Station;
import unnamed.StreamPlayer;
import unnamed.ThemeConfig;
import unnamed.ViewCompatHelper;

public class XMultiRadioMainActivity extends XRadioFragmentActivity<ActivityMainBinding> implements View.OnClickListener {
    /**
     * Set by initData from the station info and passed to Station.getImageUrl wherever a station
     * icon or cover URL is built in this class.
     */
    public String urlHost;
    public String apiKey;

    /**
     * Pages of the view pager in tab order, so a tab position, a pager item index and an index
     * into this list all name the same page.
     */
    private final ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();
    /**
     * Page shown first. setupPlayerViews restores it from the saved "view_pager_index" before
     * setupViewPager reads it; the default 0 is the home tab.
     */
    private int viewPagerIndex = 0;
    /**
     * Pixel height of the collapsed sheet, read from resources in setupBottomSheet. It is also
     * applied as bottom padding to the pager and detail container while the sheet is shown, so the
     * small player does not cover the last list rows.
     */
    private int peekHeight;
    private ThemeConfig themeConfig;
    private PlayerActionReceiver playerReceiver;
    private StationInfo config;

    private Menu optionsMenu;
    /**
     * Guards onWindowFocusChanged so initPlayerState runs on the first focus gain only; running it
     * again would add another bottom sheet callback and reset the sheet.
     */
    private boolean initialized;
    /**
     * Set when a cast session drops during playback and cleared when it reconnects with the player
     * still active. While it is set and the device is offline, onClick refuses player controls and
     * requestPlay only shows a toast.
     */
    public boolean connectionLost;
    /**
     * Counts play requests passed through showAdThenRun; every third one goes to the ad manager.
     */
    private int adCounter;

    /**
     * Full player inside the bottom sheet, found by id in setupPlayerViews; it may be null, so
     * every use here checks it first.
     */
    private FragmentDragDrop playerFragment;
    private RadioListFragment radioListFragment;
    private LocalRadioFragment offlineFragment;
    /**
     * Assigned in setupBottomSheet. setBottomSheetShown, expandSheet, collapseSheetIfOpen,
     * setSheetLocked and onKeyDown read it without a null check, so they rely on initPlayerState
     * having run.
     */
    private YPYBottomSheetBehavior<RelativeLayout> bottomSheet;

    /**
     * Call this before setupViewPager(), which reads config and themeConfig. When there is no
     * station info, urlHost and apiKey stay null and image URLs are built with a null host.
     */
    private void initData() {
        // May be null; every later read of config in this class checks for null.
        this.config = appSettings.getStationInfo();

        this.themeConfig = appSettings.getThemeConfig();

        hideActionBarShadow();

        setupToolbar(Color.TRANSPARENT);

        setActionBarTitleRes(R.string.title_home_screen);

        urlHost = config != null ? config.getHost() : null;
        apiKey = config != null ? config.getApiKey() : null;
    }

    /**
     * Builds the bottom sheet, then copies the current PlaybackManager state into it. The sheet is
     * shown only if the player is active; in that case the spinner, the play/pause icon, the
     * station text and the cover are restored.
     */
    private void initPlayerState() {
        setupBottomSheet();

        boolean playerState = PlaybackManager.getInstance().isPlayerActive();

        setBottomSheetShown(playerState);

        if (playerState) {
            setLoadingVisible(PlaybackManager.getInstance().isLoading());
            setPlayIcon(PlaybackManager.getInstance().isPlaying());
            updateNowPlaying(true);

            StreamPlayer.TrackInfo trackInfo = PlaybackManager.getInstance().getTrackInfo();
            // With no track info the URL is null, and updateCoverArt then falls back to the
            // current station's image.
            String urlCover = trackInfo != null ? trackInfo.imageUrl : null;
            updateCoverArt(urlCover);
        }
    }

    /**
     * UI type 1 clears the backgrounds of the container, the pager and the ad container so the
     * layout background shows through, and gives the tabs their own colour. Any other type,
     * including a missing theme config (read as 0), keeps the layout defaults. Exceptions are
     * logged and ignored.
     */
    private void applyTheme() {
        try {
            if ((themeConfig != null ? themeConfig.getUiType() : 0) == 1) {
                binding.layoutContainer.setBackgroundColor(Color.TRANSPARENT);
                binding.viewPager.setBackgroundColor(Color.TRANSPARENT);
                binding.tabLayout.setBackgroundColor(getResources().getColor(R.color.colorTabBackground));

                if (adContainer != null) {
                    adContainer.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupBottomSheet() {
        // Consumes every touch on the sheet area so taps do not reach the list underneath.
        findViewById(R.id.sheet).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Read before setPeekHeight and before any call to setBottomSheetShown, both of which use
        // this value.
        peekHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_sheet_peek_height);

        binding.bottomPlayer.layoutSmallPlayer.setOnClickListener(v -> onSheetHeaderClick(v));

        // The cast requires the layout to attach YPYBottomSheetBehavior to the player root;
        // setSheetLocked depends on its setLocked method.
        bottomSheet = (YPYBottomSheetBehavior<RelativeLayout>) BottomSheetBehavior.from(binding.bottomPlayer.getRoot());

        bottomSheet.setPeekHeight(peekHeight);

        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // When the sheet is expanded, the app bar collapses, the full player shows and the sheet
        // is unlocked. When it is collapsed, the app bar expands, the sheet is locked, the small
        // player returns, and the sheet is hidden if playback is no longer active.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Remember the previous slide offset and whether the app bar was already collapsed
            // during this drag. notified is reset on collapse so the next upward drag can collapse
            // the app bar again.
            float lastOffset;
            boolean notified;

            @Override
            public void onStateChanged(@NonNull final View bottomSheet, int newState) {
                try {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        setAppBarExpanded(false);

                        setFullPlayerVisible(true);

                        setSheetLocked(false);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        notified = false;

                        setAppBarExpanded(true);

                        setSheetLocked(true);
                        setFullPlayerVisible(false);

                        boolean isPlaying = PlaybackManager.getInstance().isPlayerActive();

                        // setBottomSheetShown ignores hide requests while the sheet is expanded,
                        // so a stop that arrived during expansion is applied here, once the sheet
                        // has collapsed.
                        if (!isPlaying) {
                            setBottomSheetShown(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {
                try {
                    // Fires only when the offset rises from a previous positive value. For
                    // example, 0.1 followed by 0.2 collapses the app bar once; the first event
                    // after 0 does not count, because lastOffset is still 0.
                    if (lastOffset > 0 && slideOffset > lastOffset && !notified) {
                        setAppBarExpanded(false);
                        notified = true;
                    }

                    lastOffset = slideOffset;

                    binding.bottomPlayer.layoutSmallPlayer.setVisibility(View.VISIBLE);
                    binding.bottomPlayer.layoutDragDrop.setVisibility(View.VISIBLE);
                    // Cross-fades the two layouts by offset: at 0.25 the small player has alpha
                    // 0.75 and the full player 0.25. Both are made visible first so the fade can
                    // be seen during the drag.
                    binding.bottomPlayer.layoutSmallPlayer.setAlpha((1f - slideOffset));
                    binding.bottomPlayer.layoutDragDrop.setAlpha((slideOffset));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The sheet starts hidden; initPlayerState shows it again if a player is active.
        setBottomSheetShown(false);
    }

    /**
     * Builds the tabs and their fragments in matching order, attaches the pager adapter, and links
     * tab and pager selection in both directions.
     */
    private void setupViewPager() {
        binding.tabLayout.setTabTextColors(
                ContextCompat.getColor(this, R.color.colorWhiteLight),
                ContextCompat.getColor(this, R.color.colorWhite));

        binding.tabLayout.setTabMode(TabLayout.MODE_FIXED);

        binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        binding.tabLayout.setTabRippleColor(null);

        ViewCompatHelper.setElevation(binding.tabLayout, 0);

        binding.viewPager.setPagingEnabled(true);

        // Without a theme config the count defaults to 5. The genres tab and its fragment are
        // added only when the count is above 0, so the pager has two or three pages.
        int genreCount = themeConfig != null ? themeConfig.getGenreCount() : 5;

        // Passed to the home list as both "allow_more" and "allow_refresh"; it is false when there
        // is no station info.
        boolean allowMore = (config != null && config.isAllowMore());

        // The tabs are added in the same order as the tabFragments entries below. onTabSelected
        // indexes tabFragments by tab position, so the two lists must stay aligned.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.str_tab_title_home));

        if (genreCount > 0) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.str_tab_title_genres));
        }

        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.str_tab_title_favorites));

        Bundle bundleHome = new Bundle();
        // These keys are read by the list fragments; the "type" number selects which kind of list
        // a fragment loads.
        bundleHome.putInt("type", 2);
        bundleHome.putBoolean("is_tab", true);
        bundleHome.putBoolean("read_cache", true);
        bundleHome.putBoolean("allow_more", allowMore);
        bundleHome.putBoolean("allow_refresh", allowMore);
        bundleHome.putBoolean("cache_when_no_data", true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Created through the fragment factory and kept in a field so updateFragmentsFavorite can
        // update its items.
        radioListFragment = (RadioListFragment) fragmentManager.getFragmentFactory().instantiate(getClassLoader(),
                RadioListFragment.class.getName());
        radioListFragment.setArguments(bundleHome);
        tabFragments.add(radioListFragment);

        if (genreCount > 0) {
            Bundle bundleGenre = new Bundle();
            bundleGenre.putInt("type", 3);
            bundleGenre.putBoolean("is_tab", true);
            bundleGenre.putBoolean("read_cache", true);
            bundleGenre.putBoolean("allow_refresh", allowMore);
            bundleGenre.putBoolean("cache_when_no_data", true);

            GenreListFragment radioGenreFragment = (GenreListFragment) fragmentManager.getFragmentFactory()
                    .instantiate(getClassLoader(), GenreListFragment.class.getName());
            radioGenreFragment.setArguments(bundleGenre);
            tabFragments.add(radioGenreFragment);
        }

        // The favorites tab reads local data ("offline_data"), with refresh and the empty-data
        // view turned off. Its reference is kept so favorite changes can reload it.
        Bundle bundleOffline = new Bundle();
        bundleOffline.putInt("type", 5);
        bundleOffline.putBoolean("is_tab", true);
        bundleOffline.putBoolean("offline_data", true);
        bundleOffline.putBoolean("allow_refresh", false);
        bundleOffline.putBoolean("allow_show_no_data", false);

        offlineFragment = (LocalRadioFragment) fragmentManager.getFragmentFactory().instantiate(getClassLoader(),
                LocalRadioFragment.class.getName());
        offlineFragment.setArguments(bundleOffline);
        tabFragments.add(offlineFragment);

        ((ListFragmentBase) tabFragments.get(viewPagerIndex)).setFirstInTab(true);

        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), tabFragments,
                binding.viewPager);
        binding.viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every tab fragment alive, so switching tabs
        // does not recreate them.
        binding.viewPager.setOffscreenPageLimit(tabFragments.size());
        // Pager swipes update the selected tab through this listener, which then triggers
        // onTabSelected below.
        binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // On each tab selection, by tap or by swipe, any search is cleared, the app bar is
        // expanded, the pager is moved, and the page fragment is told it is now shown.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                clearSearch();

                int currentTab = tab.getPosition();

                setAppBarExpanded(true);

                binding.viewPager.setCurrentItem(currentTab);

                // Needs every entry of tabFragments to be a ListFragmentBase and the list to stay
                // aligned with the tab positions.
                final ListFragmentBase fragment = (ListFragmentBase) tabFragments.get(currentTab);

                fragment.onTabShown();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        binding.viewPager.setCurrentItem(viewPagerIndex);
    }

    /**
     * true hides the small player (GONE) and shows the full player; false shows the small player
     * and keeps the full player INVISIBLE so it keeps its layout size.
     */
    private void setFullPlayerVisible(boolean visible) {
        binding.bottomPlayer.layoutSmallPlayer.setVisibility(visible ? View.GONE : View.VISIBLE);
        binding.bottomPlayer.layoutDragDrop.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Requests to hide are ignored while the sheet is expanded; the collapse callback applies them
     * later. Otherwise the sheet's visibility and the bottom padding change together (peekHeight
     * when shown, 0 when hidden), and hiding also resets the sheet to collapsed.
     */
    private void setBottomSheetShown(boolean isShown) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && !isShown) {
            return;
        }

        binding.bottomPlayer.getRoot().setVisibility(isShown ? View.VISIBLE : View.GONE);

        binding.viewPager.setPadding(0, 0, 0, isShown ? peekHeight : 0);

        binding.layoutContainer.setPadding(0, 0, 0, isShown ? peekHeight : 0);

        if (!isShown) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * A null station changes nothing. The subtitle falls back from song info to the station
     * description, and then to a "no tracking info" string. The name is parsed as HTML, and
     * forceReset is passed through to the full player.
     */
    private void showNowPlaying(Station info, boolean forceReset) {
        if (info != null) {
            try {
                setBottomSheetShown(true);

                binding.bottomPlayer.tvRadioName.setText(Html.fromHtml(info.getName()));

                String stationTitle = info.getSongInfo();

                if (TextUtils.isEmpty(stationTitle)) {
                    stationTitle = info.getDescription();

                    if (TextUtils.isEmpty(stationTitle)) {
                        stationTitle = getString(R.string.str_no_tracking_info);
                    }
                }

                binding.bottomPlayer.tvSongInfo.setText(stationTitle);

                // A selected TextView is one that a marquee ellipsize setting in the layout will
                // scroll.
                binding.bottomPlayer.tvSongInfo.setSelected(true);

                String iconPath = info.getImageUrl(urlHost);

                ImageLoader.loadImage(this, binding.bottomPlayer.imgRadio, iconPath, R.drawable.icon_default);

                if (playerFragment != null) {
                    playerFragment.updateNowPlaying(forceReset);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows whatever station PlaybackManager currently holds; with none, showNowPlaying does
     * nothing.
     */
    private void updateNowPlaying(boolean forceReset) {
        showNowPlaying(PlaybackManager.getInstance().getCurrentStation(), forceReset);
    }

    /**
     * Does nothing if the sheet is already expanded. Otherwise the sheet expands, the full
     * player's volume bar is refreshed, and the sheet is unlocked.
     */
    private void expandSheet() {
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (playerFragment != null) {
                playerFragment.updateVolumeBar();
            }

            setSheetLocked(false);
        }
    }

    /**
     * Empty keywords are ignored. If a search screen is already open under its tag, it runs the
     * new search in place; otherwise the activity enters detail mode and opens a new search
     * fragment with the keyword in "search_data".
     */
    private void performSearch(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            clearSearch();

            SearchCategoryFragment fragmentDetailSearch = (SearchCategoryFragment) getSupportFragmentManager()
                    .findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH");

            if (fragmentDetailSearch != null) {
                fragmentDetailSearch.search(keyword);
            } else {
                boolean allowMore = config != null && config.isAllowMore();
                popFragment();
                setActionBarTitleRes(R.string.search_label);
                setDetailMode(true);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 8);
                bundle.putBoolean("allow_more", allowMore);
                bundle.putString("search_data", keyword);
                bundle.putBoolean("read_cache", false);
                bundle.putBoolean("allow_refresh", false);
                bundle.putString("name_screen", getString(R.string.search_label));

                openFragment(
                        "TAG_FRAGMENT_DETAIL_SEARCH", R.id.container, SearchCategoryFragment.class.getName(), 0,
                        bundle);
            }
        }
    }

    /**
     * Called from updateFragmentsFavorite() through runOnUiThread.
     */
    private void refreshFavoriteState(long stationId, boolean favorite) {
        // Reloads the favorites tab so it shows the changed favorite, and updates the like state
        // in the full player.
        if (offlineFragment != null) {
            offlineFragment.reloadData();
        }

        if (playerFragment != null) {
            playerFragment.updateLikeState(stationId, favorite);
        }
    }

    private void onSheetHeaderClick(View v) {
        expandSheet();
    }

    /**
     * Target of the ad callback in requestPlay; it runs playStation once the ad step completes.
     */
    private void playStationNow(Station clickedRadio, ArrayList<?> arrTarget) {
        playStation(clickedRadio, arrTarget);
    }

    @SuppressWarnings({ "unchecked" })
    private void playStation(Station clickedRadio, ArrayList<?> arrTarget) {
        Station currentRadio = PlaybackManager.getInstance().getCurrentStation();

        if (currentRadio != null && currentRadio.equals(clickedRadio)) {
            return;
        }

        showNowPlaying(clickedRadio, true);

        String coverArtListRadio = clickedRadio != null ? clickedRadio.getImageUrl(urlHost) : null;

        if (playerFragment != null) {
            playerFragment.loadArtwork(coverArtListRadio);
        }

        if (arrTarget != null && arrTarget.size() > 0) {
            ArrayList<Station> lastRadioList = PlaybackManager.getInstance().getStationList();

            // The playback queue is replaced only when there is none yet or when
            // AppSettings.isSameList reports a different list, so replaying from the same list
            // keeps the existing queue.
            if (lastRadioList == null
                    || !appSettings.isSameList(lastRadioList, (ArrayList<Station>) arrTarget)) {
                // ArrayList.clone makes a shallow copy, so later changes to the caller's list do
                // not change the queue, while the Station objects themselves are shared.
                PlaybackManager.getInstance().setStationList((ArrayList<Station>) arrTarget.clone());
            }

            startPlaying(clickedRadio);
        }
    }

    /**
     * Safe to call twice: a second call returns early and does not register again. The action name
     * is the package name plus a fixed suffix, matching the check in PlayerActionReceiver, and
     * RECEIVER_NOT_EXPORTED limits delivery to this app.
     */
    public void registerPlayerReceiver() {
        if (playerReceiver != null) {
            return;
        }

        playerReceiver = new PlayerActionReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        ContextCompat.registerReceiver(this, playerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBeforeExit() {
        AppSettings.setRunning(this, false);

        openBatterySettings();

        boolean isPlaying = PlaybackManager.getInstance().isPlayerActive();

        if (isPlaying) {
            sendServiceAction(".action.ACTION_STOP");
        } else {
            PlaybackManager.getInstance().release();
        }

        super.onBeforeExit();
    }

    public void setAppBarExpanded(boolean expanded) {
        binding.appBar.setExpanded(expanded);
    }

    /**
     * In right-to-left layouts, the text aligns to its end side and the next and previous buttons
     * get their icon resources set again.
     */
    @Override
    public void onRtlApplied() {
        super.onRtlApplied();

        binding.bottomPlayer.tvRadioName.setGravity(Gravity.END);
        binding.bottomPlayer.tvSongInfo.setGravity(Gravity.END);
        binding.bottomPlayer.btnNext.setImageResource(R.drawable.icon_next);
        binding.bottomPlayer.btnPrev.setImageResource(R.drawable.icon_prev);
    }

    /**
     * Detail mode shows the fragment container in place of the tabs and pager and turns on the up
     * button. Leaving it restores the home title; entering it expands the app bar and sets the up
     * icon.
     */
    public void setDetailMode(boolean isDetail) {
        binding.layoutContainer.setVisibility(isDetail ? View.VISIBLE : View.GONE);
        binding.tabLayout.setVisibility(isDetail ? View.GONE : View.VISIBLE);
        binding.viewPager.setVisibility(isDetail ? View.GONE : View.VISIBLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isDetail);
            getSupportActionBar().setHomeButtonEnabled(isDetail);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            if (isDetail) {
                setAppBarExpanded(true);
                getSupportActionBar().setHomeAsUpIndicator(homeIcon);
            } else {
                setActionBarTitleRes(R.string.title_home_screen);
            }
        }
    }

    @Override
    public void updateFragmentsFavorite(int type, long stationId, boolean favorite) {
        // The home list item is updated on the calling thread, while the favorites reload and the
        // like state are posted to the UI thread.
        super.updateFragmentsFavorite(type, stationId, favorite);

        if (radioListFragment != null) {
            radioListFragment.updateItem(stationId, favorite);
        }

        runOnUiThread(() -> refreshFavoriteState(stationId, favorite));
    }

    /**
     * Swaps the play button group for the progress spinner; INVISIBLE keeps the hidden one's
     * layout space, so the bar does not shift.
     */
    public void setLoadingVisible(boolean isLoading) {
        binding.bottomPlayer.layoutPlay.setVisibility(!isLoading ? View.VISIBLE : View.INVISIBLE);
        binding.bottomPlayer.progressLoading.setVisibility(!isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setupPlayerViews() {
        super.setupPlayerViews();
        AppSettings.setRunning(this, true);

        if (savedState != null) {
            viewPagerIndex = savedState.getInt("view_pager_index", 0);
        }

        openBatterySettings();

        initData();

        ((CoordinatorLayout.LayoutParams) binding.appBar.getLayoutParams()).setBehavior(new FixAppBarLayoutBehavior());
        setHomeButtonEnabled(true);

        playerFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.bottom_sheet_container);

        // Consumes every touch on the base content view so touches do not reach views behind it.
        findViewById(R.id.content_base).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setupViewPager();

        showRateDialog();

        binding.bottomPlayer.btnNext.setOnClickListener(this);
        binding.bottomPlayer.btnPrev.setOnClickListener(this);
        binding.bottomPlayer.btnPlay.setOnClickListener(this);

        // Apply theme
        applyTheme();

        registerPlayerReceiver();

        createCastHelper();

        if (fragments != null && fragments.size() > 0) {
            setDetailMode(true);
            final ListFragmentBase fragmentDetail = (ListFragmentBase) fragments.get(fragments.size() - 1);
            if (!TextUtils.isEmpty(fragmentDetail.getScreenName())) {
                setActionBarTitle(fragmentDetail.getScreenName());
            }
        }
    }

    /**
     * The counter goes up on every call. With an ad manager, calls 3, 6, 9 and so on pass the
     * callback to adManager.show, and all other calls run it at once. Without an ad manager the
     * callback runs on every call. A null callback is skipped on the direct path.
     */
    public void showAdThenRun(AdCallback adCallback) {
        adCounter++;
        if (adManager != null && adCounter % 3 == 0) {
            adManager.show(true, adCallback);
        } else {
            if (adCallback != null) {
                adCallback.onAction();
            }
        }
    }

    @Override
    public void onDisconnectedFromCast() {
        super.onDisconnectedFromCast();

        if (PlaybackManager.getInstance().isPlayerActive()) {
            connectionLost = true;
            sendServiceAction(".action.ACTION_CONNECTION_LOST");
        }
    }

    /**
     * Playback starts only if PlaybackManager accepts the station. If any step throws, the error
     * is logged and a stop action is sent.
     */
    public void startPlaying(Station station) {
        try {
            binding.bottomPlayer.btnPlay.setImageResource(R.drawable.ic_player_playing_24px);

            boolean success = PlaybackManager.getInstance().setCurrentStation(station);

            if (success) {
                sendServiceAction(".action.ACTION_PLAY");
            }
        } catch (Exception e) {
            e.printStackTrace();

            binding.bottomPlayer.btnPlay.setImageResource(R.drawable.ic_player_playing_24px);
            sendServiceAction(".action.ACTION_STOP");
        }
    }

    @Override
    public void onConnectedToCast() {
        super.onConnectedToCast();

        boolean isPlaying = PlaybackManager.getInstance().isPlayerActive();

        if (isPlaying && connectionLost) {
            connectionLost = false;
            sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    /**
     * radio must be non-null, because the cast path reads its name before any check.
     */
    public void requestPlay(final Station radio, final ArrayList<Station> list) {
        // With a connected cast session, the station streams on the cast device instead of locally.
        if (castHelper != null && castHelper.isSessionConnected()) {
            startStreamPlayback(radio.getName(), radio, 1);
        } else {
            // Offline after a lost connection, only a toast is shown. Offline otherwise, a
            // prepared player is stopped first, so that offline taps stop the player.
            if (!NetworkUtils.isOnline(this)) {
                if (connectionLost) {
                    showToastRes(R.string.str_no_connection);
                } else {
                    boolean isPlaying = PlaybackManager.getInstance().isPrepared();

                    if (isPlaying) {
                        sendServiceAction(".action.ACTION_STOP");
                    }

                    showToastRes(R.string.str_no_connection);
                }
            } else {
                // Online play requests go through the ad gate, so every third one may show an ad
                // before playing.
                showAdThenRun(() -> playStationNow(radio, list));
            }
        }
    }

    /**
     * Keeps the small-player icon and the full player's play state in step; true shows the pause
     * icon.
     */
    public void setPlayIcon(boolean isPlaying) {
        binding.bottomPlayer.btnPlay.setImageResource(
                isPlaying ? R.drawable.ic_player_pause_24px : R.drawable.ic_player_playing_24px);

        if (playerFragment != null) {
            playerFragment.updatePlayState(isPlaying);
        }
    }

    @Override
    public void setupViews() {
        // Sets the activity background layout and has the full player refresh its own background
        // to match.
        setBackgroundLayout(binding.layoutBackground);

        if (playerFragment != null) {
            playerFragment.updateBackground();
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (collapseSheetIfOpen()) {
            return true;
        } else if (super.handleBackPressed()) {
            return true;
        } else if (popFragment()) {
            setDetailMode(false);
            return true;
        }

        return false;
    }

    @Override
    public void onCastStateChanged(boolean isConnected) {
        super.onCastStateChanged(isConnected);

        boolean isPlaying = PlaybackManager.getInstance().isPlayerActive();

        if (isPlaying && isConnected) {
            sendServiceAction(".action.ACTION_STOP");
        }

        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.menu_action_queue).setVisible(isConnected);
        }
    }

    /**
     * Returns true only when it actually collapsed an expanded sheet, which lets handleBackPressed
     * treat back as handled.
     */
    public boolean collapseSheetIfOpen() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setSheetLocked(false);
            return true;
        }

        return false;
    }

    public void setSheetLocked(boolean locked) {
        bottomSheet.setLocked(locked);
    }

    @Override
    protected ActivityMainBinding createBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    /**
     * A null genre is ignored. Otherwise the genre name becomes the title and the screen name, and
     * its id is passed as "cat_id" to a SearchCategoryFragment under the genre tag.
     */
    public void openGenre(final GenreInfo genreInfo) {
        if (genreInfo != null) {
            setActionBarTitle(genreInfo.getName());

            setDetailMode(true);

            Bundle bundle = new Bundle();
            bundle.putInt("type", 7);
            bundle.putBoolean("allow_more", true);
            bundle.putBoolean("read_cache", false);
            bundle.putBoolean("allow_refresh", true);
            bundle.putString("name_screen", genreInfo.getName());
            bundle.putLong("cat_id", genreInfo.getId());

            navigateFragment(
                    "TAG_FRAGMENT_DETAIL_GENRE", R.id.container, SearchCategoryFragment.class.getName(), bundle);
        }
    }

    @Override
    public void onClick(View view) {
        if (connectionLost && !NetworkUtils.isOnline(this)) {
            showToastRes(R.string.str_no_connection);
        } else {
            int id = view.getId();

            if (id == R.id.btNext) {
                sendServiceAction(".action.ACTION_NEXT");
            } else if (id == R.id.btPrev) {
                sendServiceAction(".action.ACTION_PREVIOUS");
            } else if (id == R.id.btPlay) {
                sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            optionsMenu = menu;

            menu.findItem(R.id.menu_action_bug_report).setVisible(!TextUtils.isEmpty(""));
            menu.findItem(R.id.menu_action_rate_app).setVisible(!TextUtils.isEmpty(""));
            menu.findItem(R.id.menu_action_request_radio)
                    .setVisible(!TextUtils.isEmpty("https://stations.example/request"));
            menu.findItem(R.id.menu_action_about).setVisible(!TextUtils.isEmpty(""));

            if (!isPremiumUser()) {
                ConsentInformation mConsentInformation = ConsentInformation.getInstance(this);
                menu.findItem(R.id.menu_action_premium).setVisible(mConsentInformation.isRequestLocationInEeaOrUnknown());
                menu.findItem(R.id.menu_action_theme)
                        .setTitle(R.string.menu_action_premium);
            } else {
                menu.findItem(R.id.menu_action_premium).setVisible(false);

                int themeID = AppSettings.getThemeIndex(this);
                String[] themeTitles = getResources().getStringArray(R.array.request_theme_items);
                // The theme index is used as 1-based: index 1 selects the first title in the
                // array.
                String theme = themeTitles[themeID - 1];

                String themeTitle = String.format(getString(R.string.str_change_theme), theme);

                menu.findItem(R.id.menu_action_theme).setTitle(themeTitle);
            }

            // A non-empty submitted query is written back into the search view without submitting
            // it again, and is then passed to performSearch.
            setupSearchMenu(menu, R.id.menu_action_search, new SearchListener() {
                @Override
                public void onSubmit(String inputTextSuccess) {
                    if (!TextUtils.isEmpty(inputTextSuccess)) {
                        searchView.setQuery(inputTextSuccess, false);

                        performSearch(inputTextSuccess);
                    }
                }

                @Override
                public void onOpened() {
                }

                @Override
                public void onQueryChange(String query) {
                }

                @Override
                public void onClosed() {
                }
            });

            // Adds the cast route button to the menu only when cast support was created in
            // setupPlayerViews.
            if (castHelper != null) {
                castHelper.attachMediaRouteButton(menu, R.id.media_route_menu_item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and clears the field, so that registerPlayerReceiver could
        // register again.
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean isPlaying = PlaybackManager.getInstance().isPlayerActive();

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (playerFragment != null) {
                    playerFragment.increaseVolume();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (playerFragment != null) {
                    playerFragment.decreaseVolume();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (NetworkUtils.isOnline(this) && isPlaying) {
                if (PlaybackManager.getInstance().isPlaying()) {
                    sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (NetworkUtils.isOnline(this) && isPlaying) {
                sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (NetworkUtils.isOnline(this) && isPlaying) {
                if (PlaybackManager.getInstance().isPrepared() && !PlaybackManager.getInstance().isPlaying()) {
                    sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            if (NetworkUtils.isOnline(this) && isPlaying) {
                sendServiceAction(".action.ACTION_NEXT");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            if (NetworkUtils.isOnline(this) && isPlaying) {
                sendServiceAction(".action.ACTION_PREVIOUS");
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_action_theme) {
            if (isPremiumUser()) {
                int themeID = AppSettings.getThemeIndex(this);
                String[] themeTitles = getResources().getStringArray(R.array.request_theme_items);
                String theme = themeTitles[themeID - 1];
                String themeTitle = String.format(getString(R.string.str_change_theme), theme);
                showToast(themeTitle);
            }

            openPremiumUpgrade();
        } else if (itemId == R.id.menu_action_sleep_time) {
            showSleepTimerDialog();
        } else if (itemId == R.id.menu_action_share_app) {
            // The store listing link is built from this app's package name.
            String appUrl = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            ShareHelper.openLink(this, appUrl);

            AppSettings.setRated(this, true);
        } else if (itemId == R.id.menu_action_share) {
            String appUrl = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            // The share message is formatted from the app name and the store link, and is sent
            // through the system chooser as plain text.
            String message = String.format(getString(R.string.str_share_app_description),
                    getString(R.string.app_name), appUrl);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_action_share)));
        } else if (itemId == R.id.menu_action_contact_us) {
            ShareHelper.sendEmail(this, "support@stations.example", "", "");
        } else if (itemId == R.id.menu_action_bug_report) {
            openUrl(getString(R.string.menu_action_bug_report), "");
        } else if (itemId == R.id.menu_action_rate_app) {
            openUrl(getString(R.string.menu_action_rate_app), "");
        } else if (itemId == R.id.menu_action_request_radio) {
            openUrl(getString(R.string.menu_action_request_radio),
                    "https://stations.example/request");
        } else if (itemId == R.id.menu_action_about) {
            openUrl(getString(R.string.menu_action_about), "");
        } else if (itemId == R.id.menu_action_terms) {
            openUrl(getString(R.string.menu_action_terms),
                    "https://stations.example/term_of_use.php");
        } else if (itemId == R.id.menu_action_private_policy) {
            openUrl(getString(R.string.menu_action_private_policy),
                    "https://stations.example/privacy_policy.php");
        } else if (itemId == R.id.menu_action_queue) {
            startActivity(new Intent(this, XRadioCastQueueActivity.class));
        } else if (itemId == R.id.menu_action_premium) {
            // Opens the purchase screen with a callback that opens the premium upgrade.
            PurchaseManager.getInstance().show(this, null, new Runnable() {
                @Override
                public void run() {
                    openPremiumUpgrade();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (binding.viewPager.getCurrentItem() >= 0) {
            outState.putInt("view_pager_index", binding.viewPager.getCurrentItem());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        try {
            if (!initialized) {
                initialized = true;

                // initialize mini player
                initPlayerState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchBackToFragments() {
        try {
            if (tabFragments != null && tabFragments.size() > 0) {
                int currentPosition = binding.viewPager.getCurrentItem();

                if (currentPosition >= 0) {
                    final Fragment fragment = tabFragments.get(currentPosition);
                    if (fragment instanceof BaseRadioListFragment) {
                        boolean searchMode = ((BaseRadioListFragment) fragment).handleBack();
                        if (searchMode) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.dispatchBackToFragments();
    }

    /**
     * Action names are compared case-insensitively. position comes from the broadcast's long
     * "value" and is -1 when absent; only buffering and sleep mode use it. The first four checks
     * are separate ifs and the rest form one else-if chain, so each action name reaches the one
     * branch that matches it.
     */
    public void handlePlayerAction(String action, long position) {
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoadingVisible(true);

            // Loading refreshes the small player with forceReset true, then the full player
            // without a reset, and reloads the current station's artwork.
            updateNowPlaying(true);

            if (playerFragment != null) {
                playerFragment.setBuffering(true);
                playerFragment.updateNowPlaying(false);

                Station currentStation = PlaybackManager.getInstance().getCurrentStation();

                String currentCoverArt = currentStation != null
                        ? currentStation.getImageUrl(urlHost)
                        : null;

                playerFragment.loadArtwork(currentCoverArt);
            }
        }

        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoadingVisible(false);

            if (playerFragment != null) {
                playerFragment.setBuffering(false);

                // When loading ends, the spinner is hidden and the full player returns to its idle
                // display.
                playerFragment.showIdleState();
            }
        }

        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            if (playerFragment != null) {
                playerFragment.updateNowPlaying(false);
                playerFragment.loadArtwork(null);
            }
        }

        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            setPlayIcon(false);

            // update status
            binding.bottomPlayer.tvSongInfo.setText(R.string.str_play_completed);

            if (playerFragment != null) {
                playerFragment.showNoTrackInfo();
                playerFragment.loadArtwork(null);
            }
        }

        if (action.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
            setPlayIcon(false);

            binding.bottomPlayer.tvSongInfo.setText(R.string.str_connection_lost);

            if (playerFragment != null) {
                playerFragment.showNoTrackInfo();
                playerFragment.loadArtwork(null);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            // Buffering keeps the small-player spinner on and passes the broadcast value to the
            // full player's buffering progress.
            setLoadingVisible(true);

            if (playerFragment != null) {
                playerFragment.setBuffering(false);
                playerFragment.showBufferingProgress(position);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlayIcon(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlayIcon(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_STOP")
                || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            // update UI
            setPlayIcon(false);

            // If the sheet is expanded, this hide is ignored. collapseSheetIfOpen below then
            // collapses the sheet, and the collapse callback hides it because the player is no
            // longer active.
            setBottomSheetShown(false);

            if (playerFragment != null) {
                playerFragment.showDuration(0);
                playerFragment.updatePlayState(false);
            }

            collapseSheetIfOpen();

            // Error shows "no connection" when the device is offline, and a generic playing error
            // otherwise.
            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                boolean isNetworkConnected = NetworkUtils.isOnline(this);

                showToastRes(
                        isNetworkConnected
                                ? R.string.str_error_playing
                                : R.string.str_no_connection);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            updateNowPlaying(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            if (playerFragment != null) {
                playerFragment.showDuration(position);
            }
        }
    }

    /**
     * An empty URL falls back to the current station's image. If there is no current station, that
     * lookup throws, and the catch skips both image loads.
     */
    public void updateCoverArt(String coverUrl) {
        try {
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = PlaybackManager.getInstance().getCurrentStation().getImageUrl(urlHost);
            }

            ImageLoader.loadImage(this, binding.bottomPlayer.imgRadio, coverUrl, R.drawable.icon_default);

            if (playerFragment != null) {
                playerFragment.loadArtwork(coverUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to this app's player broadcast, whose "KEY_ACTION" extra names the event.
     * Cover-art updates carry a string "value"; every other action carries a long "value", and a
     * missing one is read as -1. Exceptions are logged and ignored.
     */
    private class PlayerActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();

                    if (!TextUtils.isEmpty(action)
                            && action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {

                        String playerAction = intent.getStringExtra("KEY_ACTION");

                        if (!TextUtils.isEmpty(playerAction)) {
                            if (playerAction.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                                String coverUrl = intent.getStringExtra("value");
                                updateCoverArt(coverUrl);
                            } else {
                                long position = intent.getLongExtra("value", -1);
                                handlePlayerAction(playerAction, position);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
