/*
 * View binding for the bottom player layout. bind looks up ten child views by id in a fixed order,
 * stops at the first one not found and throws a NullPointerException naming its resource. When all
 * are found, it keeps them in public final fields that screens read directly, with the root cast
 * to RelativeLayout; getRoot returns that root.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import nl.solnelio.christmasradio.R;

/**
 * Binding of layout_bottom_player: the bottom sheet of the multi screen (mini player row and the panel's place).
 */
public final class LayoutBottomPlayerBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Bound from R.id.btNext; the ids of the three buttons use a bt prefix while the fields use
     * btn.
     */
    @NonNull
    public final ImageButton btnNext;

    @NonNull
    public final ImageButton btnPlay;

    @NonNull
    public final ImageButton btnPrev;

    @NonNull
    public final ImageView imgRadio;

    @NonNull
    public final RelativeLayout layoutDragDrop;

    @NonNull
    public final RelativeLayout layoutPlay;

    @NonNull
    public final RelativeLayout layoutSmallPlayer;

    @NonNull
    public final ProgressBar progressLoading;

    @NonNull
    public final TextView tvRadioName;

    @NonNull
    public final TextView tvSongInfo;

    /**
     * Takes views that bind has already checked to be non-null; only bind calls it.
     */
    private LayoutBottomPlayerBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnNext,
                                      @NonNull ImageButton btnPlay, @NonNull ImageButton btnPrev,
                                      @NonNull ImageView imgRadio, @NonNull RelativeLayout layoutDragDrop,
                                      @NonNull RelativeLayout layoutPlay,
                                      @NonNull RelativeLayout layoutSmallPlayer,
                                      @NonNull ProgressBar progressLoading, @NonNull TextView tvRadioName,
                                      @NonNull TextView tvSongInfo) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.btnPlay = btnPlay;
        this.btnPrev = btnPrev;
        this.imgRadio = imgRadio;
        this.layoutDragDrop = layoutDragDrop;
        this.layoutPlay = layoutPlay;
        this.layoutSmallPlayer = layoutSmallPlayer;
        this.progressLoading = progressLoading;
        this.tvRadioName = tvRadioName;
        this.tvSongInfo = tvSongInfo;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBottomPlayerBinding bind(@NonNull View rootView) {
        // The id of a missing view is reported.
        int id;
        // Block labelled missingId: a break jumps past the return straight to the throw, with id
        // set to the lookup that failed.
        missingId:
        {
            id = R.id.btNext;
            // findViewById searches the whole tree under the root, not only its direct children.
            ImageButton btnNext = rootView.findViewById(id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btPlay;
            ImageButton btnPlay = rootView.findViewById(id);
            if (btnPlay == null) {
                break missingId;
            }

            id = R.id.btPrev;
            ImageButton btnPrev = rootView.findViewById(id);
            if (btnPrev == null) {
                break missingId;
            }

            // img_radio and tv_radio_name are the same ids the station row uses; the lookups are
            // limited to this root, so the two layouts don't clash.
            id = R.id.img_radio;
            ImageView imgRadio = rootView.findViewById(id);
            if (imgRadio == null) {
                break missingId;
            }

            id = R.id.layout_drag_drop;
            // findViewById is generic, so a view of another type under this id would fail at the
            // assignment with a ClassCastException; the same holds for every lookup here.
            RelativeLayout layoutDragDrop = rootView.findViewById(id);
            if (layoutDragDrop == null) {
                break missingId;
            }

            id = R.id.layout_play;
            RelativeLayout layoutPlay = rootView.findViewById(id);
            if (layoutPlay == null) {
                break missingId;
            }

            id = R.id.layout_small_player;
            RelativeLayout layoutSmallPlayer = rootView.findViewById(id);
            if (layoutSmallPlayer == null) {
                break missingId;
            }

            id = R.id.progress_loading;
            ProgressBar progressLoading = rootView.findViewById(id);
            if (progressLoading == null) {
                break missingId;
            }

            id = R.id.tv_radio_name;
            TextView tvRadioName = rootView.findViewById(id);
            if (tvRadioName == null) {
                break missingId;
            }

            id = R.id.tv_song_info;
            TextView tvSongInfo = rootView.findViewById(id);
            if (tvSongInfo == null) {
                break missingId;
            }

            // The root itself must be a RelativeLayout, or this cast throws ClassCastException.
            return new LayoutBottomPlayerBinding((RelativeLayout) rootView,
                    btnNext, btnPlay, btnPrev, imgRadio, layoutDragDrop, layoutPlay, layoutSmallPlayer,
                    progressLoading, tvRadioName, tvSongInfo);
        }
        // Example: with btPlay missing, id is R.id.btPlay here, and the message ends with its
        // resource name in the form package:id/btPlay.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
