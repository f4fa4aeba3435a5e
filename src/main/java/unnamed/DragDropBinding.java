/*
 * Holds typed references to the views of the drag_drop layout, so callers reach them as fields
 * instead of searching by id. inflate builds the layout without a parent and hands its root to
 * bind. bind looks up every required view under that root in a fixed order, stops at the first one
 * absent and throws with that view's resource name. Only when every lookup succeeds does bind call
 * the private constructor, so each public field of a built binding refers to a found view, and the
 * root is the RelativeLayout returned by getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.pulseview.PulseView;
import com.warkiz.widget.IndicatorSeekBar;

import nl.solnelio.christmasradio.R;

/**
 * Binding of drag_drop: the full player panel (FragmentDragDrop).
 */
public final class DragDropBinding implements ViewBinding {

    /**
     * Kept private and handed out only through getRoot. bind casts the view it was given to
     * RelativeLayout, so a root of any other type fails with a ClassCastException before this
     * field is set.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton btnCollapse;

    @NonNull
    public final ImageButton btnFacebook;

    /**
     * Typed as the library's LikeButton, so the view under btn_favorite must be that class or a
     * subclass, or the assignment in bind throws a ClassCastException.
     */
    @NonNull
    public final LikeButton btnFavorite;

    @NonNull
    public final ImageButton btnNext;

    @NonNull
    public final ImageButton btnPrevious;

    @NonNull
    public final ImageButton btnShare;

    @NonNull
    public final ImageButton btnShareLink;

    @NonNull
    public final ImageButton btnTwitter;

    @NonNull
    public final ImageButton btnWebsite;

    /**
     * Declared as a plain View, so any view type under this id is accepted.
     */
    @NonNull
    public final View coverOverlay;

    @NonNull
    public final FloatingActionButton fabPlay;

    @NonNull
    public final ImageView imgArtwork;

    @NonNull
    public final ImageView imgCover;

    @NonNull
    public final ImageView imgVolumeDown;

    @NonNull
    public final ImageView imgVolumeUp;

    /**
     * A separate RelativeLayout found by id inside the root, not the root itself.
     */
    @NonNull
    public final RelativeLayout layoutBackground;

    @NonNull
    public final LinearLayout layoutFacebook;

    @NonNull
    public final LinearLayout layoutInfo;

    @NonNull
    public final LinearLayout layoutShareLink;

    @NonNull
    public final LinearLayout layoutTwitter;

    @NonNull
    public final LinearLayout layoutWebsite;

    /**
     * ContentLoadingProgressBar comes from androidx.core rather than the platform, so the layout
     * must declare that class for this id.
     */
    @NonNull
    public final ContentLoadingProgressBar loadingIndicator;

    @NonNull
    public final PulseView pulseView;

    @NonNull
    public final IndicatorSeekBar seekBarVolume;

    @NonNull
    public final TextView tvDuration;

    @NonNull
    public final TextView tvStationName;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvSubtitle;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private, so instances only come from bind. The arguments follow the order of the fields and
     * of the lookups in bind. Several share a type, so swapping two ImageButton or TextView
     * arguments would still compile but wire up the wrong views.
     */
    private DragDropBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnCollapse,
                            @NonNull ImageButton btnFacebook, @NonNull LikeButton btnFavorite,
                            @NonNull ImageButton btnNext, @NonNull ImageButton btnPrevious,
                            @NonNull ImageButton btnShare, @NonNull ImageButton btnShareLink,
                            @NonNull ImageButton btnTwitter, @NonNull ImageButton btnWebsite,
                            @NonNull View coverOverlay, @NonNull FloatingActionButton fabPlay,
                            @NonNull ImageView imgArtwork, @NonNull ImageView imgCover,
                            @NonNull ImageView imgVolumeDown, @NonNull ImageView imgVolumeUp,
                            @NonNull RelativeLayout layoutBackground, @NonNull LinearLayout layoutFacebook,
                            @NonNull LinearLayout layoutInfo, @NonNull LinearLayout layoutShareLink,
                            @NonNull LinearLayout layoutTwitter, @NonNull LinearLayout layoutWebsite,
                            @NonNull ContentLoadingProgressBar loadingIndicator, @NonNull PulseView pulseView,
                            @NonNull IndicatorSeekBar seekBarVolume, @NonNull TextView tvDuration,
                            @NonNull TextView tvStationName, @NonNull TextView tvStatus,
                            @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnCollapse = btnCollapse;
        this.btnFacebook = btnFacebook;
        this.btnFavorite = btnFavorite;
        this.btnNext = btnNext;
        this.btnPrevious = btnPrevious;
        this.btnShare = btnShare;
        this.btnShareLink = btnShareLink;
        this.btnTwitter = btnTwitter;
        this.btnWebsite = btnWebsite;
        this.coverOverlay = coverOverlay;
        this.fabPlay = fabPlay;
        this.imgArtwork = imgArtwork;
        this.imgCover = imgCover;
        this.imgVolumeDown = imgVolumeDown;
        this.imgVolumeUp = imgVolumeUp;
        this.layoutBackground = layoutBackground;
        this.layoutFacebook = layoutFacebook;
        this.layoutInfo = layoutInfo;
        this.layoutShareLink = layoutShareLink;
        this.layoutTwitter = layoutTwitter;
        this.layoutWebsite = layoutWebsite;
        this.loadingIndicator = loadingIndicator;
        this.pulseView = pulseView;
        this.seekBarVolume = seekBarVolume;
        this.tvDuration = tvDuration;
        this.tvStationName = tvStationName;
        this.tvStatus = tvStatus;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
    }

    /**
     * Returns the same RelativeLayout that bind received, narrowed from the View type that
     * ViewBinding declares.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates a fresh drag_drop hierarchy that is attached to no parent, so the caller must add
     * getRoot to a container itself.
     */
    @NonNull
    public static DragDropBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent type from which to build layout params for
        // the root, so the root's layout_ attributes take no effect from this call.
        return bind(inflater.inflate(R.layout.drag_drop, null, false));
    }

    /**
     * Works on any view whose subtree holds the required ids, such as a hierarchy inflated
     * elsewhere. It either returns a complete binding or throws; it never returns a binding with a
     * view missing.
     */
    @NonNull
    public static DragDropBinding bind(@NonNull View rootView) {
        // The id of a missing view is reported.
        int id;
        // Labeled block: a break jumps past the return to the error code below, with id still
        // holding the resource of the lookup that failed.
        missingId:
        {
            // id is assigned before each findViewById, so if this lookup yields null, id names
            // exactly this view. If btn_collapse and btn_facebook are both absent, only
            // btn_collapse is reported, because the lookups stop at the first failure.
            id = R.id.btn_collapse;
            ImageButton btnCollapse = rootView.findViewById(id);
            if (btnCollapse == null) {
                break missingId;
            }

            id = R.id.btn_facebook;
            ImageButton btnFacebook = rootView.findViewById(id);
            if (btnFacebook == null) {
                break missingId;
            }

            id = R.id.btn_favorite;
            LikeButton btnFavorite = rootView.findViewById(id);
            if (btnFavorite == null) {
                break missingId;
            }

            id = R.id.btn_next;
            ImageButton btnNext = rootView.findViewById(id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btn_previous;
            ImageButton btnPrevious = rootView.findViewById(id);
            if (btnPrevious == null) {
                break missingId;
            }

            id = R.id.btn_share;
            ImageButton btnShare = rootView.findViewById(id);
            if (btnShare == null) {
                break missingId;
            }

            id = R.id.btn_share_link;
            ImageButton btnShareLink = rootView.findViewById(id);
            if (btnShareLink == null) {
                break missingId;
            }

            id = R.id.btn_twitter;
            ImageButton btnTwitter = rootView.findViewById(id);
            if (btnTwitter == null) {
                break missingId;
            }

            id = R.id.btn_website;
            ImageButton btnWebsite = rootView.findViewById(id);
            if (btnWebsite == null) {
                break missingId;
            }

            id = R.id.cover_overlay;
            View coverOverlay = rootView.findViewById(id);
            if (coverOverlay == null) {
                break missingId;
            }

            id = R.id.fab_play;
            FloatingActionButton fabPlay = rootView.findViewById(id);
            if (fabPlay == null) {
                break missingId;
            }

            id = R.id.img_artwork;
            ImageView imgArtwork = rootView.findViewById(id);
            if (imgArtwork == null) {
                break missingId;
            }

            id = R.id.img_cover;
            ImageView imgCover = rootView.findViewById(id);
            if (imgCover == null) {
                break missingId;
            }

            id = R.id.img_volume_down;
            ImageView imgVolumeDown = rootView.findViewById(id);
            if (imgVolumeDown == null) {
                break missingId;
            }

            id = R.id.img_volume_up;
            ImageView imgVolumeUp = rootView.findViewById(id);
            if (imgVolumeUp == null) {
                break missingId;
            }

            id = R.id.layout_background;
            RelativeLayout layoutBackground = rootView.findViewById(id);
            if (layoutBackground == null) {
                break missingId;
            }

            id = R.id.layout_facebook;
            LinearLayout layoutFacebook = rootView.findViewById(id);
            if (layoutFacebook == null) {
                break missingId;
            }

            id = R.id.layout_info;
            LinearLayout layoutInfo = rootView.findViewById(id);
            if (layoutInfo == null) {
                break missingId;
            }

            id = R.id.layout_share_link;
            LinearLayout layoutShareLink = rootView.findViewById(id);
            if (layoutShareLink == null) {
                break missingId;
            }

            id = R.id.layout_twitter;
            LinearLayout layoutTwitter = rootView.findViewById(id);
            if (layoutTwitter == null) {
                break missingId;
            }

            id = R.id.layout_website;
            LinearLayout layoutWebsite = rootView.findViewById(id);
            if (layoutWebsite == null) {
                break missingId;
            }

            id = R.id.loading_indicator;
            ContentLoadingProgressBar loadingIndicator = rootView.findViewById(id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = R.id.pulse_view;
            PulseView pulseView = rootView.findViewById(id);
            if (pulseView == null) {
                break missingId;
            }

            id = R.id.seek_bar_volume;
            IndicatorSeekBar seekBarVolume = rootView.findViewById(id);
            if (seekBarVolume == null) {
                break missingId;
            }

            id = R.id.tv_duration;
            TextView tvDuration = rootView.findViewById(id);
            if (tvDuration == null) {
                break missingId;
            }

            id = R.id.tv_station_name;
            TextView tvStationName = rootView.findViewById(id);
            if (tvStationName == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = rootView.findViewById(id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tv_subtitle;
            TextView tvSubtitle = rootView.findViewById(id);
            if (tvSubtitle == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only when every lookup above found a view. The cast requires the root itself
            // to be a RelativeLayout.
            return new DragDropBinding((RelativeLayout) rootView,
                    btnCollapse, btnFacebook, btnFavorite, btnNext, btnPrevious, btnShare, btnShareLink,
                    btnTwitter, btnWebsite, coverOverlay, fabPlay, imgArtwork, imgCover, imgVolumeDown,
                    imgVolumeUp, layoutBackground, layoutFacebook, layoutInfo, layoutShareLink, layoutTwitter,
                    layoutWebsite, loadingIndicator, pulseView, seekBarVolume, tvDuration, tvStationName,
                    tvStatus, tvSubtitle, tvTitle);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message. It throws Resources.NotFoundException if these resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here makes the failure surface as soon as bind runs, rather than at some later
        // access to a field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
