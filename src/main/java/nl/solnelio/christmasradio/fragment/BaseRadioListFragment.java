package nl.solnelio.christmasradio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.solnelio.christmasradio.XMultiRadioMainActivity;

import unnamed.AppSettings;
import unnamed.Executors;
import unnamed.FragmentListBinding;
import unnamed.ItemAdapter;
import unnamed.ListFragmentBase;
import unnamed.PageResult;
import unnamed.Station;
import unnamed.StationInfo;
import unnamed.ThemeConfig;

/**
 * A list of the multi screen, filled page by page on a background thread. The arguments (and
 * after recreation the saved state) hold its keys: type, is_tab, read_cache, allow_more,
 * allow_refresh, cache_when_no_data, offline_data, allow_show_no_data and name_screen.
 */
public abstract class BaseRadioListFragment<T> extends ListFragmentBase<FragmentListBinding> {

    private static final int PAGE_SIZE = 20;

    protected XMultiRadioMainActivity radioActivity;
    protected ThemeConfig themeConfig;
    protected StationInfo stationInfo;
    protected String urlHost;
    protected String apiKey;
    protected int itemSize;
    protected RecyclerView listView;
    protected ItemAdapter<T> adapter;
    protected int fragmentType;
    protected String title;

    private final ArrayList<T> listItems = new ArrayList<>();
    private Bundle savedState;
    private boolean isTab;
    private boolean readCache;
    private boolean allowMore;
    private boolean allowRefresh;
    private boolean cacheWhenNoData;
    private boolean offlineData;
    private boolean allowShowNoData;

    private boolean loading;
    private boolean hasMore;
    private int nextPage;
    // Results of loads started before the last reset are dropped.
    private int loadId;

    public abstract void setUpListType();

    public abstract ItemAdapter<T> createAdapter(ArrayList<T> items);

    /**
     * Runs on a background thread; null when nothing could be loaded.
     */
    public abstract PageResult<T> loadPage(int page, int size);

    @Override
    protected FragmentListBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentListBinding.inflate(inflater, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void initViews() {
        radioActivity = (XMultiRadioMainActivity) requireActivity();
        AppSettings appSettings = radioActivity.appSettings;
        themeConfig = appSettings.getThemeConfig();
        stationInfo = appSettings.getStationInfo();
        urlHost = appSettings.getServerUrl();
        apiKey = stationInfo != null ? stationInfo.getApiKey() : null;
        // A grid cell is half the screen wide.
        itemSize = radioActivity.getScreenWidth() / 2;

        restoreState(savedState != null ? savedState : getArguments());
        setUpViews();

        // A tab page that was not first in the tabs loads on its first show.
        if (!isTab || isFirstInTab()) {
            startLoad();
        }
    }

    /**
     * Reads the keys from the arguments, or from the saved state after recreation.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            fragmentType = state.getInt("type");
            isTab = state.getBoolean("is_tab");
            readCache = state.getBoolean("read_cache");
            allowMore = state.getBoolean("allow_more");
            allowRefresh = state.getBoolean("allow_refresh");
            cacheWhenNoData = state.getBoolean("cache_when_no_data");
            offlineData = state.getBoolean("offline_data");
            allowShowNoData = state.getBoolean("allow_show_no_data", true);
            title = state.getString("name_screen");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys do not change after the list opens.
        if (getArguments() != null) {
            outState.putAll(getArguments());
        }
    }

    public void setUpViews() {
        listView = binding.recyclerView;
        setUpListType();

        binding.swipeRefresh.setEnabled(allowRefresh);
        binding.swipeRefresh.setOnRefreshListener(this::reloadData);

        if (allowMore) {
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // The end is reached: the next page follows. A list shorter than the screen
                    // shows its end at once (onScrolled runs with dy 0 after each layout).
                    if (!recyclerView.canScrollVertically(1) && hasMore && !loading) {
                        loadItems(nextPage, false);
                    }
                }
            });
        }

        adapter = createAdapter(listItems);
        listView.setAdapter(adapter);
    }

    /**
     * List types 1 and 2 are lists, 3 and 4 grids of two columns, 5 a staggered grid.
     */
    public void applyListType(int listType) {
        if (listType == 5) {
            radioActivity.setupStaggeredRecycler(listView, null, null);
        } else if (listType == 3 || listType == 4) {
            radioActivity.setupGridRecycler(listView, 2, null, null);
        } else {
            radioActivity.setupLinearRecycler(listView);
        }
    }

    /**
     * Loads the first page; with read_cache the list kept from an earlier load is shown instead.
     */
    public void startLoad() {
        if (!loading && listItems.isEmpty()) {
            loadItems(0, readCache);
        }
    }

    /**
     * Forgets the pages loaded; the rows stay on screen until new ones come when keepRows is true.
     */
    public void resetData(boolean keepRows) {
        loadId++;
        loading = false;
        hasMore = false;
        nextPage = 0;
        if (!keepRows) {
            listItems.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads the first page again (pull to refresh, or a list whose data changed).
     */
    public void reloadData() {
        if (binding == null) {
            return;
        }
        resetData(true);
        loadItems(0, false);
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
        startLoad();
    }

    /**
     * Marks the station's favourite in the list in place.
     */
    public void updateItem(long id, boolean favorite) {
        for (int i = 0; i < listItems.size(); i++) {
            T item = listItems.get(i);
            if (item instanceof Station && ((Station) item).getId() == id) {
                ((Station) item).setFavorite(favorite);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadItems(final int page, final boolean fromCache) {
        loading = true;
        final int id = loadId;
        if (listItems.isEmpty() && !binding.swipeRefresh.isRefreshing()) {
            binding.progressBar.setVisibility(View.VISIBLE);
        }
        binding.tvNoData.setVisibility(View.GONE);

        final AppSettings appSettings = radioActivity.appSettings;
        Executors.getInstance().backgroundThread().execute(() -> {
            ArrayList<T> items = null;
            if (offlineData) {
                // The saved favourites
                items = savedStations(appSettings);
            } else {
                if (fromCache) {
                    items = savedStations(appSettings);
                }
                if (items == null || items.isEmpty()) {
                    PageResult<T> result = loadPage(page, PAGE_SIZE);
                    items = result != null && result.isSuccess() ? result.getItems() : null;

                    boolean hasData = items != null && !items.isEmpty();
                    if (page == 0 && hasData && (readCache || cacheWhenNoData)
                            && items.get(0) instanceof Station) {
                        appSettings.setStations(fragmentType,
                                new ArrayList<>((ArrayList<Station>) (ArrayList<?>) items));
                    } else if (page == 0 && !hasData && cacheWhenNoData) {
                        items = savedStations(appSettings);
                    }
                }
            }
            final ArrayList<T> loaded = items;
            Executors.getInstance().mainThread().execute(() -> onItemsLoaded(id, page, loaded));
        });
    }

    /**
     * A copy of the stations kept for this list's type (favourites for type 5), or null.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<T> savedStations(AppSettings appSettings) {
        ArrayList<Station> saved = appSettings.getStations(fragmentType);
        if (saved == null) {
            return null;
        }
        ArrayList<Station> copy = new ArrayList<>(saved);
        if (fragmentType != 5) {
            appSettings.updateFavorites(copy, 5);
        }
        return (ArrayList<T>) (ArrayList<?>) copy;
    }

    private void onItemsLoaded(int id, int page, ArrayList<T> items) {
        if (id != loadId || binding == null || !isAdded()) {
            return;
        }
        loading = false;
        binding.progressBar.setVisibility(View.GONE);
        binding.swipeRefresh.setRefreshing(false);

        boolean hasData = items != null && !items.isEmpty();
        if (page == 0) {
            listItems.clear();
            if (hasData) {
                listItems.addAll(items);
            }
            adapter.notifyDataSetChanged();
        } else if (hasData) {
            int start = listItems.size();
            listItems.addAll(items);
            adapter.notifyItemRangeInserted(start, items.size());
        }
        nextPage = page + 1;
        hasMore = allowMore && hasData;

        binding.tvNoData.setVisibility(allowShowNoData && listItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
