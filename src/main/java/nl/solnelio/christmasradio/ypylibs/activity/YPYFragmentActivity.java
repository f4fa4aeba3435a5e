/*
 * Base activity for the app's screens that bundles toolbar and search styling, RecyclerView setup,
 * dialogs and toasts, an ad container, a connectivity broadcast hook and a hand-kept stack of
 * fragments. onCreate prepares the loading dialog, the colors, the tinted home icon and the
 * background transformation that later helpers rely on. Fragments opened through
 * openFragmentWithTag are appended to the fragments list. Back handling walks that list from its
 * first entry, and onSaveInstanceState and restoreFragmentTags carry it across recreation by tag.
 * The back key runs in a fixed order: close an open search, let a tracked fragment consume it,
 * then either ask to exit or require a second press within two seconds.
 */
package nl.solnelio.christmasradio.ypylibs.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import nl.solnelio.christmasradio.R;
import nl.solnelio.christmasradio.ypylibs.view.ListDividerDecoration;

import unnamed.AdCallback;
import unnamed.AdManager;
import unnamed.AppSettings;
import unnamed.BackgroundTarget;
import unnamed.DeviceUtils;
import unnamed.DrawableUtils;
import unnamed.ImageTransformation;
import unnamed.ListFragmentBase;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.SearchListener;

/**
 * Subclasses customise it through three hook methods that do nothing or return null here:
 * onBeforeExit before finish, onRtlApplied after the RTL layout direction is set, and
 * createAdManager, which only initAdManager reads.
 */
public class YPYFragmentActivity extends AppCompatActivity {

    /**
     * Receives the result of NetworkUtils.isOnline each time a connectivity broadcast arrives,
     * once registerConnectivityListener has run.
     */
    public interface OnConnectivityChangedListener {
        void onConnectivityChanged(boolean isConnected);
    }

    public int accentColor;
    public AdManager adManager;
    public ViewGroup adContainer;
    /**
     * Fragments tracked in the order they were opened, with index 0 treated as the root. It is
     * null until initFragments runs, and every method here that reads or changes it does nothing
     * while it is null.
     */
    public ArrayList<Fragment> fragments;
    /**
     * Back arrow drawable shared by showHomeAsUp and the toolbar setup methods, so tinting it in
     * one place changes the same instance the other uses.
     */
    public Drawable homeIcon;
    public int primaryColor;
    /**
     * Set only by setupSearchMenu; the back handling checks it for null, so screens without a
     * search menu skip the search step.
     */
    public SearchView searchView;
    private ConnectivityReceiver connectivityReceiver;
    private OnConnectivityChangedListener connectivityListener;
    private Dialog loadingDialog;
    /**
     * Built in onCreate with the argument 10 and applied to every background image that
     * setBackgroundLayout loads.
     */
    private ImageTransformation backgroundTransformation;
    private int screenWidth, screenHeight;
    /**
     * False by default, which makes the back key show an exit dialog; when true, two presses
     * within two seconds exit instead.
     */
    private boolean doubleBackToExit;

    /**
     * Time of the last counted press, which handleBackPress compares against a 2000 ms window.
     */
    private long lastBackPressTime;

    private int backPressCount;

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityListener != null) {
                // Reports the current state by asking NetworkUtils.isOnline rather than reading
                // the broadcast's extras.
                connectivityListener.onConnectivityChanged(NetworkUtils.isOnline(YPYFragmentActivity.this));
            }
        }
    }

    /**
     * Expands the view and tells the listener it opened; the clicked view v is not used.
     */
    private void handleSearchOpen(SearchListener listener, View v) {
        searchView.onActionViewExpanded();
        if (listener != null) {
            listener.onOpened();
        }
    }

    /**
     * Runs the onBeforeExit hook before finish, the same order handleBackPress follows.
     */
    private void finishApp() {
        onBeforeExit();
        finish();
    }

    /**
     * With presses at 0 ms and 1500 ms, the second press finds backPressCount at 1 and a gap of
     * 1500 <= 2000, so the activity finishes. If the second press comes at 2500 ms instead, the
     * count resets to 0, the toast shows again and that press becomes the new first one.
     */
    private void handleBackPress() {
        if (backPressCount >= 1) {
            if ((System.currentTimeMillis() - lastBackPressTime) <= 2000) {
                onBeforeExit();
                finish();
                return;
            } else {
                backPressCount = 0;
            }
        }

        lastBackPressTime = System.currentTimeMillis();
        showToastRes(R.string.tap_back_again);
        backPressCount++;
    }

    /**
     * Built once in onCreate and reused by showErrorMessage and dismissLoadingDialog. It cannot be
     * cancelled, and its key listener returns true for back, so the back key is consumed and only
     * dismissLoadingDialog closes it.
     */
    private void createLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.ypy_l_dialog_progress);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Rebuilds the list from the tags onSaveInstanceState wrote, appending to whatever it already
     * holds. A tag with no matching fragment adds a null entry, which the other list methods
     * tolerate. Call it after initFragments, or nothing is restored.
     */
    public void restoreFragmentTags(Bundle b) {
        if ((b != null) && (fragments != null)) {
            ArrayList<String> tags = b.getStringArrayList("key_fragment_tags");
            if (tags != null) {
                if (tags.size() > 0) {
                    for (String tag : tags) {
                        fragments.add(getSupportFragmentManager().findFragmentByTag(tag));
                    }
                }
            }
        }
    }

    /**
     * Must run before attachAdContainer, showAd and onDestroy can use an ad manager; with the
     * default createAdManager it leaves adManager null.
     */
    public void initAdManager() {
        adManager = createAdManager();
    }

    /**
     * Returns 0, a fully transparent color, unless the value starts with # and has at least seven
     * characters and Color.parseColor accepts it. "#FF0000" gives opaque red, and "#F00" is too
     * short and gives 0. A value such as "#GGGGGG" makes parseColor throw, which is logged and
     * also gives 0.
     */
    public int parseColorOrDefault(String value) {
        int color = 0;
        try {
            if (!TextUtils.isEmpty(value)) {
                if (value.startsWith("#")) {
                    if (value.length() >= 7) {
                        color = Color.parseColor(value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public void applyRtlLayout() {
        try {
            // onRtlApplied runs only when NetworkUtils.isRtl() is true; an exception is logged and
            // the hook is skipped.
            if (NetworkUtils.isRtl()) {
                if (getWindow().getDecorView() != null) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                onRtlApplied();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the receiver only on the first call, so later calls keep the first listener and
     * ignore the new one. onDestroy unregisters it.
     */
    public void registerConnectivityListener(OnConnectivityChangedListener listener) {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
            connectivityListener = listener;
        }
    }

    /**
     * An elevation of 0 removes the bar's drop shadow; without a support action bar this does
     * nothing.
     */
    public void hideActionBarShadow() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
    }

    public void setActionBarTitleRes(int resId) {
        setActionBarTitle(getResources().getString(resId));
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setActionBarColor(int color) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setDoubleBackToExit(boolean state) {
        doubleBackToExit = state;
    }

    /**
     * The container is stored either way so hideAdContainer can reach it. With no ad manager
     * it is hidden at once.
     */
    public void attachAdContainer(ViewGroup v, boolean applyPadding) {
        adContainer = v;
        if (adManager != null) {
            adManager.attach(v, applyPadding);
        } else {
            hideAdContainer();
        }
    }

    /**
     * A configured image URL wins over the gradient. With neither, the view keeps its current
     * background. Any failure is logged and the background left as is. Relies on
     * backgroundTransformation, which onCreate creates.
     */
    public void setBackgroundLayout(RelativeLayout v) {
        if (v != null) {
            try {
                // The anonymous subclass only defers to BackgroundTarget's own
                // setBackgroundBitmap.
                BackgroundTarget target = new BackgroundTarget(this, v) {

                    @Override
                    protected void setBackgroundBitmap(Bitmap resource) {
                        super.setBackgroundBitmap(resource);
                    }
                };
                String imageUrl = AppSettings.getBackgroundUrl(this);
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Glide loads the image as a bitmap, center-cropped and passed through
                    // backgroundTransformation, and shows the placeholder until the bitmap reaches
                    // target.
                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.placeholder_image)
                            .transform(backgroundTransformation)
                            .priority(Priority.HIGH);

                    Glide.with(this)
                            .asBitmap()
                            .apply(requestOptions)
                            .load(Uri.parse(imageUrl))
                            .into(target);
                } else {
                    String startColor = AppSettings.getStartColor(this);
                    int orientation = AppSettings.getOrientation(this);
                    String endColor = AppSettings.getEndColor(this);
                    // A gradient is set when either color is present. The missing one parses to 0,
                    // so with only a start color the gradient fades into transparent.
                    if (!TextUtils.isEmpty(startColor) || (!TextUtils.isEmpty(endColor))) {
                        GradientDrawable.Orientation orientationValue = NetworkUtils.toGradientOrientation(orientation);
                        // A center color of 0 selects the two-stop form in createGradientDrawable.
                        GradientDrawable g = createGradientDrawable(parseColorOrDefault(startColor), 0, parseColorOrDefault(endColor), orientationValue);
                        v.setBackground(g);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * findViewById may return null. With no ad manager, a missing id leaves hideAdContainer with
     * nothing to hide.
     */
    public void attachAdContainerById(int resId, boolean applyPadding) {
        attachAdContainer(findViewById(resId), applyPadding);
    }

    /**
     * Passes -1 as the title color so primaryColor is used, and shows no back arrow.
     */
    public void setupToolbar(int bg) {
        setupToolbarStyled(bg, -1, false);
    }

    /**
     * A bg of -1 leaves the bar color unchanged. A titleColor of -1 keeps primaryColor. Any other
     * value, opaque colors included, is used. The chosen color tints the title, the overflow icon
     * and the shared homeIcon.
     */
    public void setupToolbarStyled(int bg, int titleColor, boolean backIcon) {
        // Does nothing unless the layout holds a Toolbar with the id toolbar. setSupportActionBar
        // must come first because setActionBarColor and showHomeAsUp both work through
        // getSupportActionBar.
        Toolbar t = findViewById(R.id.toolbar);
        if (t != null) {
            setSupportActionBar(t);
            if (bg != -1) {
                setActionBarColor(bg);
            }
            Drawable overflowDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_overflow_action_menu);
            int resultColor = primaryColor;
            if (titleColor != -1) {
                // override our color being used for the toolbar
                resultColor = titleColor;
            }
            t.setTitleTextColor(resultColor);
            if (overflowDrawable != null) {
                overflowDrawable.setColorFilter(resultColor, PorterDuff.Mode.SRC_ATOP);
                t.setOverflowIcon(overflowDrawable);
            }
            if (homeIcon != null) {
                // Tinting homeIcon here changes the arrow that showHomeAsUp installs next.
                homeIcon.setColorFilter(resultColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (backIcon) {
                showHomeAsUp();
            }
        }
    }

    public void setupToolbarWithBack(int bg, boolean backIcon) {
        setupToolbarStyled(bg, -1, backIcon);
    }

    /**
     * When clear is true the color is ignored and any filter is removed. Views other than a Button
     * or an ImageView, including a null view, receive nothing.
     */
    public void tintViewIcon(View actionMenuView, int color, int iconResId, boolean clear) {
        Drawable d = ContextCompat.getDrawable(this, iconResId);
        if (d == null) {
            return;
        }
        if (clear) {
            d.clearColorFilter();
        } else {
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        //check if view is button and set corresponding icon, otherwise the view is an ImageView
        if (actionMenuView instanceof Button) {
            actionMenuView.setBackground(d);
        } else if (actionMenuView instanceof ImageView) {
            ((ImageView) actionMenuView).setImageDrawable(d);
        }
    }

    /**
     * The window draws its own system bar backgrounds with a transparent status bar color only
     * when DeviceUtils.canColorStatusBar() is true and dimBars is set. A false argument changes
     * nothing.
     */
    public void setTransparentStatusBar(boolean dimBars) {
        if (DeviceUtils.canColorStatusBar()) {
            if (dimBars) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Sets a fixed-size grid of spanSize columns. Each non-null drawable is added as a
     * ListDividerDecoration, d with 1 and d2 with 0 as the second argument. Decorations from
     * earlier calls stay.
     */
    public void setupGridRecycler(RecyclerView recyclerView, int spanSize, Drawable d, Drawable d2) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanSize));
        if (d != null) {
            recyclerView.addItemDecoration(new ListDividerDecoration(this, 1, d));
        }
        if (d2 != null) {
            recyclerView.addItemDecoration(new ListDividerDecoration(this, 0, d2));
        }
    }

    public void setupLinearRecycler(RecyclerView recyclerView) {
        setupLinearRecyclerWithDivider(recyclerView, null);
    }

    /**
     * Null fragments are ignored, and nothing is kept before initFragments has created the list.
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null) {
            if (fragments != null) {
                fragments.add(fragment);
            }
        }
    }

    /**
     * Each call adds another decoration without removing earlier ones, so repeated calls on one
     * RecyclerView stack them.
     */
    public void setupLinearRecyclerWithDivider(RecyclerView recyclerView, Drawable divider) {
        if (divider != null) {
            recyclerView.addItemDecoration(new ListDividerDecoration(this, 1, divider));
        }
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
    }

    /**
     * Removes the last tracked entry whenever there is one. It calls onPopped and returns true
     * only when that entry is a ListFragmentBase; a null or other fragment is still dropped and
     * false is returned.
     */
    public boolean popFragment() {
        // Pop a fragment from the stack
        if (fragments != null) {
            if (fragments.size() > 0) {
                Fragment f = fragments.remove(fragments.size() - 1);
                if (f != null) {
                    if (f instanceof ListFragmentBase) {
                        ((ListFragmentBase) f).onPopped(this);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses two vertical spans. Existing decorations are removed from the last index down, so each
     * removal leaves the lower indices valid; with three decorations it removes index 2, then 1,
     * then 0. d and d2 are then added as in setupGridRecycler.
     */
    public void setupStaggeredRecycler(RecyclerView recyclerView, Drawable d, Drawable d2) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        try {
            int count = recyclerView.getItemDecorationCount();
            if (count > 0) {
                // remove any decorations added before
                for (int i = (count - 1); i >= 0; i--) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (d != null) {
            recyclerView.addItemDecoration(new ListDividerDecoration(this, 1, d));
        }
        if (d2 != null) {
            recyclerView.addItemDecoration(new ListDividerDecoration(this, 0, d2));
        }
    }

    /**
     * The splash subclass overrides this to finish instead. Here it returns true when some tracked
     * fragment consumed back.
     */
    public boolean handleBackPressed() {
        // dispatch backpressed to fragments to handle if any
        return dispatchBackToFragments();
    }

    // Show the home button as up navigation
    public void showHomeAsUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            if (homeIcon != null) {
                getSupportActionBar().setHomeAsUpIndicator(homeIcon);
            }
        }
    }

    /**
     * Without an ad manager the callback runs at once; otherwise AdManager.show decides when it
     * runs. A null callback is tolerated.
     */
    public void showAd(boolean hasPermission, AdCallback callback) {
        if (adManager != null) {
            adManager.show(hasPermission, callback);
        } else {
            if (callback != null) {
                callback.onAction();
            }
        }
    }

    /**
     * Replaces any existing list, so call it before restoreFragmentTags or opening fragments.
     */
    public void initFragments() {
        fragments = new ArrayList<>();
    }

    public void showGenericError() {
        showErrorRes(R.string.error_oops_try_again);
    }

    /**
     * A zero contentResId or positiveResId skips that part. The title is always set, and the
     * colors are fixed resources.
     */
    public MaterialDialog.Builder createDialogBuilder(int titleResId, int contentResId, int positiveResId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColorRes(R.color.dark);
        builder.title(titleResId);
        builder.titleColorRes(R.color.teal_green);
        builder.contentColorRes(R.color.teal_green);
        builder.positiveColorRes(R.color.vivid_sky_blue);
        if (contentResId != 0) {
            builder.content(contentResId);
        }
        if (positiveResId != 0) {
            builder.positiveText(positiveResId);
        }
        builder.negativeColorRes(R.color.white);
        builder.autoDismiss(true);
        return builder;
    }

    public void showErrorRes(int resId) {
        showErrorMessage(getString(resId));
    }

    /**
     * A resId of -1 skips the iconRes call. Either callback may be null.
     */
    public MaterialDialog createConfirmDialog(int resId, int titleId, int contentId, int okResId, String content, AdCallback okCallback, AdCallback cancelCallback) {
        // The content string becomes the negative button's label, which is how showExitConfirm
        // passes its cancel text.
        MaterialDialog.Builder builder = createDialogBuilder(titleId, contentId, okResId);
        builder.title(titleId);
        if (resId != -1) {
            builder.iconRes(resId);
        }

        builder.negativeText(content);
        builder.autoDismiss(true);

        builder.onPositive((dialog, which) -> {
            if (okCallback != null) {
                okCallback.onAction();
            }
        });
        builder.onNegative((dialog, which) -> {
            if (cancelCallback != null) {
                cancelCallback.onAction();
            }
        });
        return builder.build();
    }

    /**
     * Shows msg in the loading dialog's tv_message view and opens the dialog if hidden; it stays
     * until dismissLoadingDialog. Does nothing before onCreate has built the dialog.
     */
    public void showErrorMessage(String msg) {
        if (loadingDialog != null) {
            ((TextView) loadingDialog.findViewById(R.id.tv_message)).setText(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void showExitConfirm() {
        // Only the positive button has an action, which runs onBeforeExit and then finish. Cancel
        // just closes the dialog through autoDismiss.
        createConfirmDialog(R.drawable.ic_warning,
                R.string.exit_app,
                R.string.confirm_exit_app,
                R.string.exit,
                getString(R.string.button_cancel),
                () -> finishApp(),
                null)
                .show();
    }

    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    /**
     * Gives the tag of the first tracked fragment. It is null when the list is missing or empty,
     * or when the first entry is null or not a ListFragmentBase; navigateFragment uses this to
     * decide whether to hide a root.
     */
    public String getRootFragmentTag() {
        String tag = null;
        if (fragments != null) {
            if (fragments.size() > 0) {
                Fragment f = fragments.get(0);
                if (f != null) {
                    if (f instanceof ListFragmentBase) {
                        tag = f.getTag();
                    }
                }
            }
        }
        return tag;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A centerColor of 0 selects two stops, so transparent cannot be requested as a center; any
     * other value yields three stops.
     */
    public GradientDrawable createGradientDrawable(int startColor, int centerColor, int endColor, GradientDrawable.Orientation orientation) {
        GradientDrawable g = null;
        if (centerColor == 0) {
            g = new GradientDrawable(
                    orientation,
                    new int[]{startColor, endColor});
        } else {
            g = new GradientDrawable(
                    orientation,
                    new int[]{startColor, centerColor, endColor});
        }
        return g;
    }

    /**
     * The width comes from ScreenUtils in onCreate and stays 0 if that call did not return exactly
     * two values.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * A resId of 0 returns null without a lookup, and an exception from DrawableUtils is logged
     * and also gives null.
     */
    public Drawable loadDrawableSafe(int resId) {
        Drawable d = null;
        try {
            if (resId != 0) {
                d = DrawableUtils.getDrawable(this, resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * When searchView.isIconified() is false, back only clears the search.
     */
    @Override
    public void onBackPressed() {
        if (searchView != null) {
            if (!searchView.isIconified()) {
                clearSearch();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RGBA_8888 gives the window a 32-bit color surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Keep the soft keyboard hidden by default
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // init the loading dialog
        createLoadingDialog();

        // Add global menu color
        primaryColor = ContextCompat.getColor(this, R.color.secondaryColor);
        // primaryColor is read from R.color.secondaryColor and accentColor from
        // R.color.primaryColor. primaryColor is the default tint for toolbar text, icons and the
        // search view.
        accentColor = ContextCompat.getColor(this, R.color.primaryColor);

        int drawableId = R.drawable.ic_arrow_back;
        // RTL layouts get a separate arrow resource.
        if (NetworkUtils.isRtl()) {
            drawableId = R.drawable.arrow_back_rt;
        }
        homeIcon = ContextCompat.getDrawable(this, drawableId);
        if (homeIcon != null) {
            homeIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }

        backgroundTransformation = new ImageTransformation(10);
        final int[] dimens = ScreenUtils.getScreenSize(this);
        // Only a two-element result is accepted; otherwise width and height stay 0.
        if ((dimens != null) && (dimens.length == 2)) {
            screenWidth = dimens[0];
            screenHeight = dimens[1];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad manager and the connectivity receiver, and nulls the receiver to mark it
        // unregistered.
        if (adManager != null) {
            adManager.destroy();
        }
        if (connectivityReceiver != null) {
            // must be unregistered explicitly if registered explicitly
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true here, so super never sees it. The steps run in order and stop
        // at the first that applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchView != null) {
                if (!searchView.isIconified()) {
                    clearSearch();
                    return true;
                }
            }
            // handle fragment back press
            boolean stop = handleBackPressed();
            if (stop) {
                return true;
            }
            if (!doubleBackToExit) {
                showExitConfirm();
                return true;
            }
            // Only reached when doubleBackToExit is on.
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow returns whether a tracked fragment handled it; when none did, it returns
        // false and does nothing else.
        if (item.getItemId() == android.R.id.home) {
            return handleBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tags are saved in list order so restoreFragmentTags rebuilds the same order; null entries
     * have no tag and are skipped. Nothing is saved for an empty list.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragments != null) {
            if (fragments.size() > 0) {
                ArrayList<String> tags = new ArrayList<>();
                for (Fragment f : fragments) {
                    if (f != null) {
                        tags.add(f.getTag());
                    }
                }
                outState.putStringArrayList("key_fragment_tags", tags);
            }
        }
    }

    public void openFragment(String tag, int containerId, String fragmentClassName, int replaceId, Bundle args) {
        openFragmentWithTag(tag, containerId, fragmentClassName, replaceId, null, args);
    }

    /**
     * A non-empty tag already known to the FragmentManager makes this a no-op, so repeated taps do
     * not stack copies. An empty or null tag skips that check.
     */
    public void openFragmentWithTag(String tag, int containerId, String fragmentClassName, int replaceFragmentId, String replaceTag, Bundle args) {
        if (!TextUtils.isEmpty(tag)) {
            if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
                return;
            }
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Always add the arguments if provided, eg. the replaceFragment id
        if (args != null) {
            // The replaced fragment's id and tag reach the new fragment only through a non-null
            // args bundle, which is changed in place.
            if (replaceFragmentId != 0) {
                args.putInt("id_fragment", replaceFragmentId);
            }
            if (!TextUtils.isEmpty(replaceTag)) {
                args.putString("name_fragment", replaceTag);
            }
        }
        // fragmentClassName must be loadable through getClassLoader and instantiable by the
        // FragmentFactory. The new fragment joins the tracked list before the commit, so back
        // handling sees it at once.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClassName);
        fragment.setArguments(args);
        // add to list
        addFragment(fragment);
        trans.add(containerId, fragment, tag);
        // Hiding rather than removing keeps the replaced fragment in the FragmentManager so it can
        // be shown again.
        if (replaceFragmentId != 0) {
            Fragment f = getSupportFragmentManager().findFragmentById(replaceFragmentId);
            if (f != null) {
                trans.hide(f);
            }
        }
        if (!TextUtils.isEmpty(replaceTag)) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(replaceTag);
            if (f != null) {
                trans.hide(f);
            }
        }
        // commit() schedules the transaction, so findFragmentByTag on the new tag may still return
        // null right after this call.
        trans.commit();
    }

    /**
     * With no ListFragmentBase root, the fragment opens plainly. Otherwise the root's tag is
     * passed as replaceTag, so the root is hidden under the new fragment.
     */
    public void navigateFragment(String tag, int containerId, String fragmentClassName, Bundle args) {
        if (TextUtils.isEmpty(getRootFragmentTag())) {
            openFragment(tag, containerId, fragmentClassName, 0, args);
        } else {
            navigateFragmentTagged(tag, containerId, fragmentClassName, getRootFragmentTag(), args);
        }
    }

    /**
     * An id of 0 means only replaceTag selects the fragment to hide.
     */
    public void navigateFragmentTagged(String tag, int containerId, String fragmentClassName, String replaceTag, Bundle args) {
        openFragmentWithTag(tag, containerId, fragmentClassName, 0, replaceTag, args);
    }

    /**
     * Acts only when isIconified() is false. The query is emptied without submitting, then the
     * keyboard is hidden.
     */
    public void clearSearch() {
        if (searchView != null) {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
                searchView.onActionViewCollapsed();
                NetworkUtils.hideKeyboard(this, searchView);
            }
        }
    }

    /**
     * GONE also frees the container's space in the layout.
     */
    public void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * resMenuItem must exist in menu and carry a SearchView action view, because neither that
     * lookup nor the text field lookup is null-checked. Every icon and the text take primaryColor,
     * and the callbacks go to listener, which may be null.
     */
    public void setupSearchMenu(Menu menu, int resMenuItem, SearchListener listener) {
        // Get the search menu action.
        MenuItem searchItem = menu.findItem(resMenuItem);
        // Get SearchView object.
        this.searchView = (SearchView) searchItem.getActionView();
        //  icons
        ImageView searchIcon = searchView.findViewById(com.google.android.material.R.id.search_button);
        tintViewIcon(searchIcon, primaryColor, R.drawable.ic_search, false);
        ImageView searchClose = searchView.findViewById(com.google.android.material.R.id.search_close_btn);
        // Change the `x`
        tintViewIcon(searchClose, primaryColor, R.drawable.ic_close_white, false);
        EditText searchHint = searchView.findViewById(com.google.android.material.R.id.search_src_text);
        // Set the text and hint color
        searchHint.setTextColor(primaryColor);
        searchHint.setHintTextColor(primaryColor);
        // The go button lookup is guarded on its own, and a missing view is skipped.
        try {
            ImageView searchGo = searchView.findViewById(com.google.android.material.R.id.search_go_btn);
            if (searchGo != null) {
                searchGo.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //
        // Searchview listeners
        //
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                if (listener != null) {
                    listener.onQueryChange(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting closes the search first and then hands the text to the listener;
                // returning true marks the submit as handled.
                clearSearch();
                if (listener != null) {
                    listener.onSubmit(newText);
                }
                return true;
            }
        });
        searchView.setOnSearchClickListener(v -> handleSearchOpen(listener, v));
        // Close
        searchView.setOnCloseListener(() -> {
            if (listener != null) {
                listener.onClosed();
            }
            // Returning true tells SearchView the close was handled, so its default clearing and
            // collapsing do not run; clearSearch does that on back.
            return true;
        });

        // hint
        searchView.setQueryHint(getString(R.string.search_privacy));
        searchView.setSubmitButtonEnabled(true);
    }

    /**
     * Asks each ListFragmentBase in list order, root first, and stops at the first that returns
     * true, skipping null and other fragments. Returns false when the list is missing or empty or
     * no fragment handled it.
     */
    public boolean dispatchBackToFragments() {
        // let the attached fragments consume the back event
        boolean eventHandled = false;
        if (fragments != null) {
            if (fragments.size() > 0) {
                for (Fragment f : fragments) {
                    if (f instanceof ListFragmentBase) {
                        eventHandled = ((ListFragmentBase) f).handleBack();
                        if (eventHandled) {
                            break;
                        }
                    }
                }
            }
        }
        return eventHandled;
    }

    /*
     * Override this for example if you want to store some preferences, or end some threads, or cancel asynctasks etc.
     * This is the final part before the activity finish().
     * */
    public void onBeforeExit() {
    }

    // Called after the RTL layout direction has been applied
    public void onRtlApplied() {
    }

    // Subclasses return their ad manager; none by default
    public AdManager createAdManager() {
        return null;
    }

}
