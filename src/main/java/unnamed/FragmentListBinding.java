/*
 * Gives typed access to the four required views of the fragment_list layout. inflate creates the
 * layout, adds it to a parent only if asked, and passes the root to bind. bind looks up
 * progress_bar, recycler_view, swipe_refresh and tv_no_data in that order and throws naming the
 * first one absent. Only a full set reaches the private constructor, and getRoot returns the
 * FrameLayout root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import nl.solnelio.christmasradio.R;

/**
 * Binding of fragment_list: a list of the multi screen (BaseRadioListFragment).
 */
public final class FragmentListBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final TextView tvNoData;

    private FragmentListBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
                                @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh,
                                @NonNull TextView tvNoData) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.tvNoData = tvNoData;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflating with the parent but with attachToRoot false lets the root take layout params
        // suited to the parent's type without adding it yet. It is added below only when
        // requested.
        View root = inflater.inflate(R.layout.fragment_list, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null despite @Nullable, or addView
            // throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentListBinding bind(@NonNull View rootView) {
        // The id of a missing view is reported.
        int id;
        missingId:
        {
            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.tv_no_data;
            TextView tvNoData = rootView.findViewById(id);
            if (tvNoData == null) {
                break missingId;
            }

            // The root must itself be a FrameLayout, or this cast throws a ClassCastException.
            return new FragmentListBinding((FrameLayout) rootView,
                    progressBar, recyclerView, swipeRefresh, tvNoData);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
