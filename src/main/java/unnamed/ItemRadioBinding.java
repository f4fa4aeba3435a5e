/*
 * View binding shared by the station row and grid cell layouts. bind looks up the favourite
 * button, image, description and name in that order and returns them with the root; the first view
 * not found ends the search, and its resource name goes into a NullPointerException. Only bind is
 * offered, so callers inflate the layout themselves.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.like.LikeButton;

import nl.solnelio.christmasradio.R;

/**
 * Binding of a station row: item_radio (rows) and item_radio_grid (grid cells) hold the same views.
 */
public final class ItemRadioBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * The LikeButton whose liked state RadioAdapter binds to the station's favourite flag.
     */
    @NonNull
    public final LikeButton btnFavorite;

    @NonNull
    public final ImageView imgRadio;

    @NonNull
    public final TextView tvRadioDescription;

    @NonNull
    public final TextView tvRadioName;

    private ItemRadioBinding(@NonNull LinearLayout rootView, @NonNull LikeButton btnFavorite,
                             @NonNull ImageView imgRadio, @NonNull TextView tvRadioDescription,
                             @NonNull TextView tvRadioName) {
        this.rootView = rootView;
        this.btnFavorite = btnFavorite;
        this.imgRadio = imgRadio;
        this.tvRadioDescription = tvRadioDescription;
        this.tvRadioName = tvRadioName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRadioBinding bind(@NonNull View rootView) {
        // The id of a missing view is reported.
        int id;
        // id always holds the id of the lookup just made, which is what the throw below reports.
        missingId:
        {
            id = R.id.btn_favorite;
            LikeButton btnFavorite = rootView.findViewById(id);
            if (btnFavorite == null) {
                break missingId;
            }

            id = R.id.img_radio;
            ImageView imgRadio = rootView.findViewById(id);
            if (imgRadio == null) {
                break missingId;
            }

            id = R.id.tv_radio_description;
            TextView tvRadioDescription = rootView.findViewById(id);
            if (tvRadioDescription == null) {
                break missingId;
            }

            id = R.id.tv_radio_name;
            TextView tvRadioName = rootView.findViewById(id);
            if (tvRadioName == null) {
                break missingId;
            }

            // Both layouts need a LinearLayout root, or this cast throws ClassCastException.
            return new ItemRadioBinding((LinearLayout) rootView,
                    btnFavorite, imgRadio, tvRadioDescription, tvRadioName);
        }
        // Reached only through a break, never after all four lookups succeed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
