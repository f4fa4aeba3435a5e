package unnamed;

import java.util.ArrayList;

/**
 * The playback state shared by the service and the screens: the station list, the current
 * station, the player, its track info and whether a station is loading.
 */
public class PlaybackManager {

    private static PlaybackManager instance;

    private ArrayList<Station> stationList;

    private Station currentStation;

    private StreamPlayer player;

    private StreamPlayer.TrackInfo trackInfo;

    private boolean loading;

    /**
     * Set when the service starts loading or creates a player; cleared only when the service
     * stops or the state is released, so it also covers a paused, completed or disconnected
     * session without a player.
     */
    private boolean sessionActive;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public void setStationList(ArrayList<Station> list) {
        stationList = list;
    }

    public ArrayList<Station> getStationList() {
        return stationList;
    }

    /**
     * Returns false for a null station, which is not accepted. Another station drops the track
     * info of the previous one.
     */
    public boolean setCurrentStation(Station station) {
        if (station == null) {
            return false;
        }
        if (!station.equals(currentStation)) {
            trackInfo = null;
        }
        currentStation = station;
        return true;
    }

    public Station getCurrentStation() {
        return currentStation;
    }

    /**
     * Makes the station after the current one current, wrapping round to the first.
     */
    public Station nextStation() {
        return moveInList(1);
    }

    /**
     * Makes the station before the current one current, wrapping round to the last.
     */
    public Station previousStation() {
        return moveInList(-1);
    }

    /**
     * Null with no list; the first station when the current one is not in the list.
     */
    private Station moveInList(int step) {
        if (stationList == null || stationList.isEmpty()) {
            return null;
        }
        int size = stationList.size();
        int index = stationList.indexOf(currentStation);
        int target = index < 0 ? 0 : (index + step + size) % size;
        setCurrentStation(stationList.get(target));
        return currentStation;
    }

    public void setPlayer(StreamPlayer player) {
        this.player = player;
        if (player != null) {
            sessionActive = true;
        }
    }

    public void clearPlayer() {
        player = null;
    }

    public StreamPlayer.TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public void setTrackInfo(StreamPlayer.TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            sessionActive = true;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * True while the service runs a session: from loading the first station until it stops.
     */
    public boolean isPlayerActive() {
        return sessionActive;
    }

    /**
     * True when the player is prepared, whether playing or paused.
     */
    public boolean isPrepared() {
        return player != null && player.isPrepared();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Used when no service runs: forgets the player, its track info and the current station.
     */
    public void release() {
        player = null;
        trackInfo = null;
        currentStation = null;
        loading = false;
        sessionActive = false;
    }

    /**
     * Called by the service when it ends; the station is forgotten too, so tapping it again plays it.
     */
    public void onServiceStopped() {
        release();
    }
}
