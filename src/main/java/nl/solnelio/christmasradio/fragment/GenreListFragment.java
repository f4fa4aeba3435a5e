/*
 * Shows genres in a list whose type comes from the theme config, with 3 as the default. A tap on a
 * genre asks the activity to open it. In online mode the genre list is fetched from the server
 * when the device is connected; otherwise it is read from a local genres.json file.
 */
package nl.solnelio.christmasradio.fragment;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.GenreInfo;
import unnamed.CoverArtLookup;
import unnamed.PageResult;
import unnamed.NetworkUtils;
import unnamed.ItemAdapter;
import unnamed.GenreAdapter;

public class GenreListFragment extends BaseRadioListFragment<GenreInfo> {

    private int listType;

    private void openGenre(final GenreInfo genreInfo) {
        radioActivity.openGenre(genreInfo);
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();

        // Only list type 5 has its list type applied again when the fragment is first shown.
        if (listType == 5) {
            applyListType(listType);
        }
    }

    @Override
    public void setUpListType() {
        listType = themeConfig != null ?
                themeConfig.getGenreListType() : 3;

        applyListType(listType);
    }

    @Override
    public ItemAdapter<GenreInfo> createAdapter(final ArrayList<GenreInfo> items) {
        ItemAdapter<GenreInfo> genreAdapter = new GenreAdapter(radioActivity, items,
                urlHost, itemSize, listType);
        genreAdapter.setOnItemClickListener(genreInfo -> {
            // Open Genre station list
            openGenre(genreInfo);
        });
        return genreAdapter;
    }

    /**
     * pageIndex and pageSize are ignored, so each call returns the whole genre list. The result is
     * null when online mode has no connection or when loading throws.
     */
    @Override
    public PageResult<GenreInfo> loadPage(int pageIndex, int pageSize) {
        PageResult<GenreInfo> result = null;
        try {
            if (stationInfo != null && stationInfo.isOnlineMode()) {

                if (NetworkUtils.isOnline(radioActivity)) {
                    result = CoverArtLookup.getGenres(urlHost, apiKey);
                }

            } else {
                Type cacheItemType = new TypeToken<PageResult<GenreInfo>>() {
                }.getType();
                result = CoverArtLookup.loadFromJsonFile(radioActivity, "genres.json", cacheItemType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
