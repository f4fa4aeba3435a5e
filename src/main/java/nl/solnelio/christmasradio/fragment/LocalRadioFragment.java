/*
 * Station list that fetches nothing itself, because loadPage always returns null. A tap plays the
 * station with the whole shown list as the play list. A favorite toggle calls setFavoriteAsync
 * with the same 5 used by the other station lists.
 */
package nl.solnelio.christmasradio.fragment;

import java.util.ArrayList;

import unnamed.RadioAdapter;
import unnamed.Station;
import unnamed.PageResult;
import unnamed.ItemAdapter;

public class LocalRadioFragment extends BaseRadioListFragment<Station> {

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
                themeConfig.getLocalListType() : 2;

        applyListType(listType);
    }

    @Override
    public PageResult<Station> loadPage(int pageIndex, int pageSize) {
        // Every page request yields no result.
        return null;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        // startLoad is triggered only when the base setup left listView null.
        if (listView == null) {
            startLoad();
        }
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

}
