/*
 * View binding for the genre cell layout: inflate builds the view, and bind finds its image and
 * name views by id, failing with the id of the first one that is missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import nl.solnelio.christmasradio.R;

/**
 * Binding of item_genre: a genre cell.
 */
public final class ItemGenreBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imgGenre;

    @NonNull
    public final TextView tvGenreName;

    private ItemGenreBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgGenre,
                             @NonNull TextView tvGenreName) {
        this.rootView = rootView;
        this.imgGenre = imgGenre;
        this.tvGenreName = tvGenreName;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGenreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // The view is inflated unattached and added by hand when asked, so attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.item_genre, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemGenreBinding bind(@NonNull View rootView) {
        // The id of a missing view is reported.
        int id;
        // Each lookup stores its id first, so a break leaves id on the view that was not found,
        // and the code after the block reports it.
        missingId:
        {
            id = R.id.img_genre;
            ImageView imgGenre = rootView.findViewById(id);
            if (imgGenre == null) {
                break missingId;
            }

            id = R.id.tv_genre_name;
            TextView tvGenreName = rootView.findViewById(id);
            if (tvGenreName == null) {
                break missingId;
            }

            // The root must be a FrameLayout; any other root type fails this cast.
            return new ItemGenreBinding((FrameLayout) rootView, imgGenre, tvGenreName);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
