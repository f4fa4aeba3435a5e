package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

import nl.solnelio.christmasradio.ypylibs.activity.YPYFragmentActivity;

/**
 * Fragment on a view binding. A tab page that is not the first one shown waits for its first
 * show (onTabShown) before onFirstShow runs.
 */
public abstract class ListFragmentBase<B extends ViewBinding> extends Fragment {

    protected B binding;

    private boolean firstInTab;
    private boolean tabShown;
    private boolean firstShowDone;

    protected abstract B createBinding(LayoutInflater inflater, ViewGroup container);

    public abstract void initViews();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // A tab shown before its view existed gets its first show now.
        if (tabShown) {
            runFirstShow();
        }
    }

    public void setFirstInTab(boolean b) {
        firstInTab = b;
    }

    public boolean isFirstInTab() {
        return firstInTab;
    }

    /**
     * Called each time the page's tab is selected; only the first call counts, and not for the
     * page that was first in the tabs.
     */
    public void onTabShown() {
        tabShown = true;
        if (binding != null) {
            runFirstShow();
        }
    }

    private void runFirstShow() {
        if (!firstInTab && !firstShowDone) {
            firstShowDone = true;
            onFirstShow();
        }
    }

    /**
     * The first show of a tab page that was not first in the tabs.
     */
    public void onFirstShow() {
    }

    public String getScreenName() {
        return getArguments() != null ? getArguments().getString("name_screen") : null;
    }

    /**
     * True when the fragment consumed the back event.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Removes this fragment and shows the one it hid when it was opened ("id_fragment" or
     * "name_fragment").
     */
    public void onPopped(YPYFragmentActivity a) {
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment hidden = null;
        Bundle args = getArguments();
        if (args != null) {
            int id = args.getInt("id_fragment", 0);
            if (id != 0) {
                hidden = fm.findFragmentById(id);
            }
            String name = args.getString("name_fragment");
            if (hidden == null && !TextUtils.isEmpty(name)) {
                hidden = fm.findFragmentByTag(name);
            }
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(this);
        if (hidden != null && hidden != this) {
            transaction.show(hidden);
        }
        transaction.commit();
        // Run now, so the tag is free again for the next detail screen opened.
        fm.executePendingTransactions();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            firstInTab = savedInstanceState.getBoolean("first_in_tab", false);
        }
    }

    /**
     * A page that was first in the tabs or already shown loads at once after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("first_in_tab", firstInTab || firstShowDone);
    }
}
