/*
 * Binds the views of the single-screen player layout to typed fields. bind looks up each required
 * id in a fixed order inside a labelled block. The first one missing breaks out with its id still
 * set, and the code after the block turns that id into a resource name and throws. When every
 * lookup succeeds, the root and all the views go to the private constructor, so a returned binding
 * has every field non-null.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.pulseview.PulseView;
import com.warkiz.widget.IndicatorSeekBar;

import nl.solnelio.christmasradio.R;

/**
 * Binding of content_single: the player of the single screen.
 */
public final class ContentSingleBinding implements ViewBinding {

    /**
     * The layout root; bind casts the view it is given to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout background;

    @NonNull
    public final LinearLayout bottomBar;

    @NonNull
    public final TextView bufferingText;

    @NonNull
    public final ImageView coverArt;

    @NonNull
    public final ImageButton facebookButton;

    @NonNull
    public final LinearLayout facebookLink;

    @NonNull
    public final ImageButton instagramButton;

    @NonNull
    public final LinearLayout instagramLink;

    /**
     * A ContentLoadingProgressBar holds back show briefly and stays visible a minimum time once
     * shown, so short loads may never show it.
     */
    @NonNull
    public final ContentLoadingProgressBar loadingOverlay;

    @NonNull
    public final ImageButton playButton;

    @NonNull
    public final LinearLayout playerControls;

    @NonNull
    public final PulseView progressIndicator;

    @NonNull
    public final ImageButton shareButton;

    @NonNull
    public final TextView sleepTimerText;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    @NonNull
    public final IndicatorSeekBar volumeBar;

    @NonNull
    public final ImageView volumeDownIcon;

    @NonNull
    public final ImageView volumeUpIcon;

    @NonNull
    public final ImageButton websiteButton;

    @NonNull
    public final LinearLayout websiteLink;

    @NonNull
    public final ImageButton youtubeButton;

    @NonNull
    public final LinearLayout youtubeLink;

    /**
     * Private: bind is the only way to build one, and it calls this only after every view was
     * found. The parameters are in the same order as that call.
     */
    private ContentSingleBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout background,
                                 @NonNull LinearLayout bottomBar, @NonNull TextView bufferingText,
                                 @NonNull ImageView coverArt, @NonNull ImageButton facebookButton,
                                 @NonNull LinearLayout facebookLink, @NonNull ImageButton instagramButton,
                                 @NonNull LinearLayout instagramLink,
                                 @NonNull ContentLoadingProgressBar loadingOverlay,
                                 @NonNull ImageButton playButton, @NonNull LinearLayout playerControls,
                                 @NonNull PulseView progressIndicator, @NonNull ImageButton shareButton,
                                 @NonNull TextView sleepTimerText, @NonNull TextView subtitle,
                                 @NonNull TextView title, @NonNull IndicatorSeekBar volumeBar,
                                 @NonNull ImageView volumeDownIcon, @NonNull ImageView volumeUpIcon,
                                 @NonNull ImageButton websiteButton, @NonNull LinearLayout websiteLink,
                                 @NonNull ImageButton youtubeButton, @NonNull LinearLayout youtubeLink) {
        this.rootView = rootView;
        this.background = background;
        this.bottomBar = bottomBar;
        this.bufferingText = bufferingText;
        this.coverArt = coverArt;
        this.facebookButton = facebookButton;
        this.facebookLink = facebookLink;
        this.instagramButton = instagramButton;
        this.instagramLink = instagramLink;
        this.loadingOverlay = loadingOverlay;
        this.playButton = playButton;
        this.playerControls = playerControls;
        this.progressIndicator = progressIndicator;
        this.shareButton = shareButton;
        this.sleepTimerText = sleepTimerText;
        this.subtitle = subtitle;
        this.title = title;
        this.volumeBar = volumeBar;
        this.volumeDownIcon = volumeDownIcon;
        this.volumeUpIcon = volumeUpIcon;
        this.websiteButton = websiteButton;
        this.websiteLink = websiteLink;
        this.youtubeButton = youtubeButton;
        this.youtubeLink = youtubeLink;
    }

    /**
     * The covariant return type hands back the RelativeLayout root without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentSingleBinding bind(@NonNull View rootView) {
        // The id of a missing view is reported.
        int id;
        // The label lets any failed lookup jump past the return straight to the error code, with
        // id naming the view that was missing.
        missingId:
        {
            // Each step stores its id before searching, so id is correct at whichever break fires.
            id = R.id.background;
            RelativeLayout background = rootView.findViewById(id);
            if (background == null) {
                break missingId;
            }

            id = R.id.bottom_bar;
            LinearLayout bottomBar = rootView.findViewById(id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.buffering_text;
            TextView bufferingText = rootView.findViewById(id);
            if (bufferingText == null) {
                break missingId;
            }

            id = R.id.cover_art;
            ImageView coverArt = rootView.findViewById(id);
            if (coverArt == null) {
                break missingId;
            }

            // Order matters only for reporting: when several views are missing, the first in this
            // sequence is the one named.
            id = R.id.facebookButton;
            ImageButton facebookButton = rootView.findViewById(id);
            if (facebookButton == null) {
                break missingId;
            }

            id = R.id.facebook_link;
            LinearLayout facebookLink = rootView.findViewById(id);
            if (facebookLink == null) {
                break missingId;
            }

            id = R.id.instagramButton;
            ImageButton instagramButton = rootView.findViewById(id);
            if (instagramButton == null) {
                break missingId;
            }

            id = R.id.instagram_link;
            LinearLayout instagramLink = rootView.findViewById(id);
            if (instagramLink == null) {
                break missingId;
            }

            // The generic findViewById casts to the declared type, so a view of another class
            // under this id raises ClassCastException here rather than the missing-view error.
            id = R.id.loading_overlay;
            ContentLoadingProgressBar loadingOverlay = rootView.findViewById(id);
            if (loadingOverlay == null) {
                break missingId;
            }

            id = R.id.playButton;
            ImageButton playButton = rootView.findViewById(id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.player_controls;
            LinearLayout playerControls = rootView.findViewById(id);
            if (playerControls == null) {
                break missingId;
            }

            // Same cast rule: the view under progress_indicator must be a PulseView.
            id = R.id.progress_indicator;
            PulseView progressIndicator = rootView.findViewById(id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = R.id.shareButton;
            ImageButton shareButton = rootView.findViewById(id);
            if (shareButton == null) {
                break missingId;
            }

            id = R.id.sleep_timer_text;
            TextView sleepTimerText = rootView.findViewById(id);
            if (sleepTimerText == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = rootView.findViewById(id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // Same cast rule: the view under volume_bar must be an IndicatorSeekBar.
            id = R.id.volume_bar;
            IndicatorSeekBar volumeBar = rootView.findViewById(id);
            if (volumeBar == null) {
                break missingId;
            }

            id = R.id.volume_down_icon;
            ImageView volumeDownIcon = rootView.findViewById(id);
            if (volumeDownIcon == null) {
                break missingId;
            }

            id = R.id.volume_up_icon;
            ImageView volumeUpIcon = rootView.findViewById(id);
            if (volumeUpIcon == null) {
                break missingId;
            }

            // Each link row and its button are separate ids, and both must be present.
            id = R.id.websiteButton;
            ImageButton websiteButton = rootView.findViewById(id);
            if (websiteButton == null) {
                break missingId;
            }

            id = R.id.website_link;
            LinearLayout websiteLink = rootView.findViewById(id);
            if (websiteLink == null) {
                break missingId;
            }

            id = R.id.youtubeButton;
            ImageButton youtubeButton = rootView.findViewById(id);
            if (youtubeButton == null) {
                break missingId;
            }

            id = R.id.youtube_link;
            LinearLayout youtubeLink = rootView.findViewById(id);
            if (youtubeLink == null) {
                break missingId;
            }

            // Reached only when all 23 child views were found; the cast throws ClassCastException
            // if the root is not a RelativeLayout.
            return new ContentSingleBinding((RelativeLayout) rootView,
                    background, bottomBar, bufferingText, coverArt, facebookButton, facebookLink,
                    instagramButton, instagramLink, loadingOverlay, playButton, playerControls,
                    progressIndicator, shareButton, sleepTimerText, subtitle, title, volumeBar,
                    volumeDownIcon, volumeUpIcon, websiteButton, websiteLink, youtubeButton, youtubeLink);
        }
        // getResourceName gives the full name in the form package:id/entry, so the message names
        // the exact id, for example one ending in id/title.
        String missingId = rootView.getResources().getResourceName(id);
        // The NullPointerException carries that name, and it also ends ActivityMainBinding.bind
        // when the content container lacks a child.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
