/*
 * Top-station list in which only the first page may come from the local radios.json file. Later
 * pages always come from the server, and the first page does too in online mode. Outside online
 * mode, stations whose status is not 1 are removed from the result. Every successful result is
 * then passed to appSettings.updateFavorites.
 */
package nl.solnelio.christmasradio.fragment;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.RadioAdapter;
import unnamed.Station;
import unnamed.CoverArtLookup;
import unnamed.PageResult;
import unnamed.NetworkUtils;
import unnamed.ItemAdapter;

public class RadioListFragment extends BaseRadioListFragment<Station> {

    private int listType;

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
        listType = themeConfig != null ?
                themeConfig.getRadioListType() : 2;

        applyListType(listType);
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

        // && binds tighter than ||, so this reads as "online mode, or any page after the first".
        // For example, offline mode with page 0 reads radios.json, while page 1 goes to the
        // network.
        if (stationInfo != null && stationInfo.isOnlineMode() || pageIndex != 0) {
            // Top radios
            if (NetworkUtils.isOnline(radioActivity)) {
                // Without a connection the result stays null.
                result = CoverArtLookup.getTopStations(urlHost,
                        apiKey, pageIndex, pageSize);
            }

        } else {

            // Get short list from radios.json
            Type cacheItemType = new TypeToken<PageResult<Station>>() {
            }.getType();
            result = CoverArtLookup.loadFromJsonFile(radioActivity, "radios.json", cacheItemType);
        }

        if (result != null && result.isSuccess()) {
            final ArrayList<Station> items = result.getItems();
            // Filtering applies whenever online mode is off, which covers both radios.json and
            // later pages fetched from the server.
            if (!(stationInfo != null && stationInfo.isOnlineMode()) && items != null &&
                    items.size() > 0) {
                // Keep only the stations with status 1
                Iterator<Station> iterator = items.iterator();
                // Iterator.remove deletes entries during the loop without a
                // ConcurrentModificationException.
                while (iterator.hasNext()) {
                    Station station = iterator.next();

                    if (station.getStatus() != 1) {
                        iterator.remove();
                    }
                }
            }
            // Called only for successful results. It uses the same 5 that setFavoriteAsync
            // receives.
            radioActivity.appSettings.updateFavorites(result.getItems(), 5);
        }
        return result;
    }

}
