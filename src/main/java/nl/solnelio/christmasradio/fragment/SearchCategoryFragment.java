/*
 * One class serves two modes chosen by fragmentType: 7 lists the stations of categoryId, and 8
 * lists search results for searchQuery. The list type comes from the matching theme setting, with
 * 2 as the default. search stores a new query, resets the data and reloads. categoryId and the
 * query are saved in onSaveInstanceState and read back in restoreState. Each mode's first page
 * comes from the appSettings cache unless online mode is on, and later pages come from the server.
 */
package nl.solnelio.christmasradio.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import nl.solnelio.christmasradio.ypylibs.activity.YPYFragmentActivity;

import unnamed.RadioAdapter;
import unnamed.Station;
import unnamed.CoverArtLookup;
import unnamed.PageResult;
import unnamed.NetworkUtils;
import unnamed.ItemAdapter;

public class SearchCategoryFragment extends BaseRadioListFragment<Station> {

    private int listType;
    private long categoryId;
    private String searchQuery;

    private void playStation(final ArrayList<Station> stationList,
                               final Station station) {

        radioActivity.requestPlay(station, stationList);
    }

    private void toggleLike(final Station station, boolean add) {
        // Update the station like state
        radioActivity.setFavoriteAsync(station, 5, add);
    }

    @Override
    public void setUpListType() {
        // Any fragmentType other than 7 uses the search list type.
        if (fragmentType == 7) {
            listType = themeConfig != null ? themeConfig.getCategoryListType() : 2;
        } else {
            listType = themeConfig != null ? themeConfig.getSearchListType() : 2;
        }
        applyListType(listType);
    }

    /**
     * An empty query, or a call before radioActivity is set, is ignored. A valid query is stored
     * before the reset, so the reload uses it.
     */
    public void search(String query) {
        try {
            if (!TextUtils.isEmpty(query) && radioActivity != null) {
                searchQuery = query;
                resetData(false);
                reloadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);

        if (state != null) {
            // Falls back to -1 when no category id was saved.
            categoryId = state.getLong("cat_id", -1);
            if (fragmentType == 8) {
                // The query is restored only in search mode, although onSaveInstanceState saves
                // any non-empty query.
                searchQuery = state.getString("search_data");
            }

            // Reapplies the title when an adapter already exists. The host must be a
            // YPYFragmentActivity for this cast.
            if (adapter != null && getActivity() != null) {
                ((YPYFragmentActivity) getActivity()).setActionBarTitle(title);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("cat_id", categoryId);
        // A null or empty query is not saved, so a restore then yields null from getString.
        if (!TextUtils.isEmpty(searchQuery))
            outState.putString("search_data", searchQuery);
    }

    @Override
    public ItemAdapter<Station> createAdapter(final ArrayList<Station> items) {
        RadioAdapter radapter = new RadioAdapter(radioActivity, items,
                urlHost, itemSize, listType);
        radapter.setOnItemClickListener(station -> {
            playStation(items, station);
        });
        radapter.setOnFavoriteListener((station, add) -> toggleLike(station, add));
        return radapter;
    }

    @Override
    public PageResult<Station> loadPage(int pageIndex, int pageSize) {
        PageResult<Station> result = null;

        // As in the other station lists, this reads as "online mode, or any page after the first".
        // Without a connection, or for a fragmentType other than 7 or 8, the result stays null.
        if (stationInfo != null && stationInfo.isOnlineMode() || pageIndex != 0) {
            if (NetworkUtils.isOnline(radioActivity)) {
                if (fragmentType == 7) {
                    result = CoverArtLookup.getStationsByCategory(
                            urlHost, apiKey, categoryId, pageIndex, pageSize);

                } else if (fragmentType == 8) {
                    result = CoverArtLookup.searchStations(
                            urlHost, apiKey, searchQuery, pageIndex, pageSize);
                }
            }
        } else {
            // First page comes from the local cache
            if (fragmentType == 7) {
                // Cached first page for the category, looked up by categoryId.
                result = radioActivity.appSettings.getCachedCategoryStations(radioActivity, categoryId);

            } else if (fragmentType == 8) {
                // Cached first page for the query, looked up by the current searchQuery.
                result = radioActivity.appSettings.getCachedSearchStations(radioActivity, searchQuery);
            }
        }

        if (result != null && result.isSuccess()) {
            // Only successful results are passed on, with the same 5 used by setFavoriteAsync.
            radioActivity.appSettings.updateFavorites(result.getItems(), 5);
        }
        return result;
    }
}
