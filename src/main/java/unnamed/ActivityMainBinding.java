/*
 * Binds the main screen's views for whichever layout the app's mode selects. inflate asks
 * AppSettings whether single-radio mode is on, inflates the matching layout and passes it to bind.
 * bind looks up the ids of both layouts, and any id absent from the inflated one comes back null.
 * The bottom player and the single-screen content get their own nested bindings only when their
 * container view is found, so callers must null-check fields according to the mode.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import nl.solnelio.christmasradio.R;

/**
 * Binding of the main screen: activity_main (multi screen) or activity_single (single screen), by
 * the app's mode. The views of the other screen are null.
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * Root of the inflated layout, returned by getRoot.
     */
    @NonNull
    private final View rootView;

    // multi screen
    @Nullable
    public final AppBarLayout appBar;

    /**
     * Nested binding of the bottom_player container, or null when that container is not in the
     * layout.
     */
    @Nullable
    public final LayoutBottomPlayerBinding bottomPlayer;

    @Nullable
    public final RelativeLayout layoutBackground;

    @Nullable
    public final FrameLayout layoutContainer;

    @Nullable
    public final TabLayout tabLayout;

    @Nullable
    public final RadioViewPager viewPager;

    // single screen
    @Nullable
    public final ContentSingleBinding content;

    @Nullable
    public final FrameLayout coverContainer;

    @Nullable
    public final ImageView smallCover;

    /**
     * The single screen's layout around its toolbar.
     */
    @Nullable
    public final RelativeLayout toolbar;

    /**
     * Private: instances come only from bind, which passes null for each view the layout lacks.
     */
    private ActivityMainBinding(@NonNull View rootView, @Nullable AppBarLayout appBar,
                                @Nullable LayoutBottomPlayerBinding bottomPlayer,
                                @Nullable RelativeLayout layoutBackground,
                                @Nullable FrameLayout layoutContainer, @Nullable TabLayout tabLayout,
                                @Nullable RadioViewPager viewPager, @Nullable ContentSingleBinding content,
                                @Nullable FrameLayout coverContainer, @Nullable ImageView smallCover,
                                @Nullable RelativeLayout toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.bottomPlayer = bottomPlayer;
        this.layoutBackground = layoutBackground;
        this.layoutContainer = layoutContainer;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.content = content;
        this.coverContainer = coverContainer;
        this.smallCover = smallCover;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // The mode is read once here, from the single_radio preference or else from config.json,
        // so a later change only affects layouts inflated afterwards.
        boolean single = AppSettings.getInstance(inflater.getContext()).isSingleRadio();
        // With no parent and attachToRoot false, the returned root is not attached to any view
        // group.
        View root = inflater.inflate(single ? R.layout.activity_single : R.layout.activity_main, null, false);
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // The two container views are looked up first because their nested bindings need the view
        // itself; a null container skips the nested bind instead of passing null into it.
        View bottomPlayer = rootView.findViewById(R.id.bottom_player);
        View content = rootView.findViewById(R.id.content);
        // Arguments follow the constructor's order. ContentSingleBinding.bind throws when the
        // content container exists but any of its required children is missing, so a partly built
        // single layout fails here.
        return new ActivityMainBinding(rootView,
                rootView.findViewById(R.id.app_bar),
                bottomPlayer != null ? LayoutBottomPlayerBinding.bind(bottomPlayer) : null,
                rootView.findViewById(R.id.layout_background),
                rootView.findViewById(R.id.layout_container),
                rootView.findViewById(R.id.tab_layout),
                rootView.findViewById(R.id.view_pager),
                content != null ? ContentSingleBinding.bind(content) : null,
                rootView.findViewById(R.id.cover_container),
                rootView.findViewById(R.id.small_cover),
                rootView.findViewById(R.id.layout_toolbar));
    }
}
