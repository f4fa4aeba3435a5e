/*
 * Drives the multi-station main screen end to end under Robolectric, with the cast and Play
 * services classes replaced by the listed shadows. Each test starts a local stub radio server,
 * points the server_url preference at it, builds the activity and waits until the first tab shows
 * four rows. Tests then click rows, tabs, menu items and panel buttons, send the service's player
 * broadcasts, and check fragments found by tag, view visibility, list contents and the service
 * intents the screen started. Results that depend on network or background threads are awaited
 * with waitFor, which idles the main looper between tries.
 */
package nl.solnelio.christmasradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.like.LikeButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hostservices.ShadowCastContext;
import hostservices.ShadowCastSession;
import hostservices.ShadowGoogleApiAvailability;
import hostservices.ShadowRemoteMediaClient;
import hostservices.ShadowSession;
import hostservices.ShadowSessionManager;
import nl.solnelio.christmasradio.fragment.SearchCategoryFragment;
import stubserver.RadioStubServer;
import unnamed.AppSettings;
import unnamed.PlaybackManager;

/**
 * The multi screen's jobs, driven through its views, menu and the service's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowCastContext.class, ShadowSessionManager.class,
        ShadowSession.class, ShadowCastSession.class, ShadowRemoteMediaClient.class})
public class MultiScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private RadioStubServer server;
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity activity;

    @Before
    public void openScreen() throws Exception {
        // PlaybackManager is a process-wide singleton, so its player and station list are cleared
        // first to keep playback from one test out of the next.
        PlaybackManager.getInstance().release();
        PlaybackManager.getInstance().setStationList(null);
        // Port 0 lets the server pick a free port, which getPort reads back for the preference.
        server = RadioStubServer.start(0);
        // The preferences are committed before the activity is built, so the screen reads the stub
        // server's URL from its first load.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://localhost:" + server.getPort() + "/")
                .putBoolean("googlecast-introOverlayShown", true).commit(); // see StartAppTest.startFromLauncher
        AppSettings.setRated(app, true);
        // The shadow PowerManager then reports the package as exempt from battery optimisation.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(pkg, true);
        // setup takes the activity through create, start, post-create, resume and visible, and the
        // window is then given focus.
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        // The home list fills asynchronously from the stub server, so every test starts once its
        // four rows are laid out.
        waitFor(() -> rows(tab(0)).getChildCount() == 4);
    }

    @After
    public void closeScreen() {
        server.stop();
        ShadowCastContext.reset();
        PlaybackManager.getInstance().release();
    }

    // Polls up to 100 times at 50 ms each, about five seconds, idling the main looper each round
    // so posted work runs; the final assertTrue fails the test if the condition never became true.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sends a player broadcast as the service would, with the action in KEY_ACTION and a number in
    // value, then idles the looper so the receiver runs before the next check.
    private void broadcast(String action, long value) {
        app.sendBroadcast(new Intent(pkg + ".action.ACTION_BROADCAST_PLAYER").putExtra("KEY_ACTION", action)
                .putExtra("value", value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment tab(int position) {
        // This is the tag a FragmentPagerAdapter gives its pages, "android:switcher:" plus the
        // pager id and position; it finds nothing until that page has been created.
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + position);
    }

    private Fragment detail(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static RecyclerView rows(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    // Reads the name from the child view at that position, so it works only for rows that are
    // already laid out.
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_radio_name)).getText().toString();
    }

    // Selects the genres tab, waits for its four rows, clicks one and waits until the genre detail
    // fragment exists and its adapter holds the given count; the last idle lets pending
    // main-thread work finish before rows are read.
    private Fragment openGenre(int row, int stations) throws InterruptedException {
        activity.binding.tabLayout.getTabAt(1).select();
        waitFor(() -> rows(tab(1)).getChildCount() == 4);
        rows(tab(1)).getChildAt(row).performClick();
        waitFor(() -> detail("TAG_FRAGMENT_DETAIL_GENRE") != null
                && rows(detail("TAG_FRAGMENT_DETAIL_GENRE")).getAdapter() != null
                && rows(detail("TAG_FRAGMENT_DETAIL_GENRE")).getAdapter().getItemCount() == stations);
        shadowOf(Looper.getMainLooper()).idle();
        return detail("TAG_FRAGMENT_DETAIL_GENRE");
    }

    /** The actions sent to the service since the last call, without the package prefix. */
    private List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        // Drains the shadow application's queue of started services, so each call returns only the
        // intents started since the last call; removing the package prefix turns pkg +
        // ".action.ACTION_PLAY" into ".action.ACTION_PLAY".
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            actions.add(i.getAction().substring(pkg.length()));
        }
        return actions;
    }

    private Menu menu() throws InterruptedException {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The search item may appear after the views do, so it is awaited before the menu is used.
        waitFor(() -> menu.findItem(R.id.menu_action_search) != null);
        return menu;
    }

    private void playFirstStation() throws InterruptedException {
        rows(tab(0)).getChildAt(0).performClick();
        // Waits until the click has set a current station in PlaybackManager.
        waitFor(() -> PlaybackManager.getInstance().getCurrentStation() != null);
    }

    @Test
    public void genresTabLoadsOnFirstShowAndAGenreOpensItsStations() throws Exception {
        // The genres tab's adapter is still empty before the tab is shown, which shows that it
        // loads on first display.
        assertEquals(0, rows(tab(1)).getAdapter().getItemCount());

        RecyclerView stations = rows(openGenre(2, 2));

        assertEquals("Fireside Jazz", name(stations, 0));
        assertEquals("Christmas Jazz", activity.getSupportActionBar().getTitle());
        // The detail list is shown in layoutContainer, and the pager is hidden while it is open.
        assertEquals(View.VISIBLE, activity.binding.layoutContainer.getVisibility());
        assertEquals(View.GONE, activity.binding.viewPager.getVisibility());
    }

    @Test
    public void aSearchOpensItsResults() throws Exception {
        SearchView search = (SearchView) menu().findItem(R.id.menu_action_search).getActionView();
        // The search view is expanded through its button, and then setQuery with true both sets
        // and submits the query.
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("fire jazz", true);

        waitFor(() -> detail("TAG_FRAGMENT_DETAIL_SEARCH") != null
                && rows(detail("TAG_FRAGMENT_DETAIL_SEARCH")).getChildCount() == 1);
        assertEquals("Fireside Jazz", name(rows(detail("TAG_FRAGMENT_DETAIL_SEARCH")), 0));
    }

    @Test
    public void backLeavesTheDetailList() throws Exception {
        openGenre(2, 2);

        pressBack();

        assertNull(detail("TAG_FRAGMENT_DETAIL_GENRE"));
        assertEquals(View.GONE, activity.binding.layoutContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.viewPager.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAStationSendsPlayAndTheMiniPlayerShowsIt() throws Exception {
        // This first call drains the intents started during setup, so only the click's intents are
        // counted.
        sentActions();
        playFirstStation();

        assertEquals(List.of(".action.ACTION_PLAY"), sentActions());
        assertEquals(View.VISIBLE, activity.binding.bottomPlayer.getRoot().getVisibility());
        assertEquals("Jingle Bell Radio", activity.binding.bottomPlayer.tvRadioName.getText().toString());
        // Clicking the station that is already current starts no further service intent.
        rows(tab(0)).getChildAt(0).performClick();
        assertEquals(List.of(), sentActions());
    }

    @Test
    public void aLikeInAListShowsInTheFavouritesTabAndThePlayerPanel() throws Exception {
        playFirstStation();
        // The bottom sheet's like button follows the current station, so a like made in a list row
        // must show up there too.
        LikeButton panelLike = activity.findViewById(R.id.bottom_sheet_container).findViewById(R.id.btn_favorite);
        assertFalse(panelLike.isLiked());

        rows(tab(0)).getChildAt(0).findViewById(R.id.btn_favorite).performClick();
        activity.binding.tabLayout.getTabAt(2).select();

        waitFor(() -> rows(tab(2)).getChildCount() == 1);
        assertEquals("Jingle Bell Radio", name(rows(tab(2)), 0));
        assertTrue(panelLike.isLiked());
    }

    @Test
    public void thePlayerPanelsControlsSendTheirActionsAndItsLinksOpen() throws Exception {
        playFirstStation();
        // Drops the play intent so that only the controls' intents are compared.
        sentActions();
        View panel = activity.findViewById(R.id.bottom_sheet_container);
        for (int id : new int[]{R.id.fab_play, R.id.btn_next, R.id.btn_previous}) {
            panel.findViewById(id).performClick();
        }
        assertEquals(List.of(".action.ACTION_TOGGLE_PLAYBACK", ".action.ACTION_NEXT", ".action.ACTION_PREVIOUS"),
                sentActions());

        int[] links = {R.id.btn_website, R.id.btn_facebook, R.id.btn_twitter, R.id.btn_share_link};
        // Each button opens the station's link from the stub data, and the website link has no
        // suffix.
        String[] paths = {"", "/facebook", "/twitter", "/listen"};
        for (int i = 0; i < links.length; i++) {
            panel.findViewById(links[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://example.com/jinglebellradio" + paths[i], opened.getDataString());
        }
        panel.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser, so the real send intent is the EXTRA_INTENT of the intent
        // that was started; its text is the name, a newline, then the share link.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Jingle Bell Radio\nhttps://example.com/jinglebellradio/listen",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSleepTimerDialogSendsItsMinutes() throws Exception {
        activity.onOptionsItemSelected(menu().findItem(R.id.menu_action_sleep_time));
        shadowOf(Looper.getMainLooper()).idle();
        sentActions();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picking the third entry of the dialog's list stores ten minutes, sends the update action
        // and closes the dialog.
        dialog.getRecyclerView().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, AppSettings.getSleepTime(app));
        assertEquals(List.of(".action.ACTION_UPDATE_SLEEP_MODE"), sentActions());
        assertFalse(dialog.isShowing());
    }

    // Rules and branches the screens rest on

    @Test
    public void theListTypesSetTheirLayoutManagers() {
        // The home tab uses a one-column linear list and the genres tab a grid of two columns.
        assertEquals(LinearLayoutManager.class, rows(tab(0)).getLayoutManager().getClass());
        assertEquals(2, ((GridLayoutManager) rows(tab(1)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void theEndOfADetailListLoadsItsNextPageFromTheServer() throws Exception {
        // The server is restarted on a copy of the stub data with 45 extra copies of station 9, so
        // that one genre has enough stations to span pages.
        server.stop();
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/main/stubserver/data.json")))
                .getAsJsonObject();
        for (int i = 0; i < 45; i++) {
            data.getAsJsonArray("stations").add(data.getAsJsonArray("stations").get(9));
        }
        Path file = Files.createTempFile("data", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        // The property points the new server at the copy; it is cleared once the server is up, so
        // later servers use the default data.
        System.setProperty("stubserver.data", file.toString());
        server = RadioStubServer.start(0);
        System.clearProperty("stubserver.data");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://localhost:" + server.getPort() + "/").commit();

        // 2 bundled rows of "Christmas Jazz", then page 1 at once; the server has 48: page 1 is its rows 20-39,
        // page 2 its last 8
        RecyclerView list = rows(openGenre(2, 22));
        // Scrolling well past the end loads the next page, and 22 rows plus 8 gives the 30
        // awaited.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
    }

    @Test
    public void aPullRefreshesADetailListButNotTheHomeList() throws Exception {
        // Pull-to-refresh is off on the home list and on in the genre list.
        assertFalse(((SwipeRefreshLayout) tab(0).getView().findViewById(R.id.swipe_refresh)).isEnabled());
        SwipeRefreshLayout refresh = openGenre(2, 2).getView().findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        // A down, two moves and an up pull the finger from y 20 to y 400, 380 pixels, which is far
        // enough to start a refresh.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        int[] ys = {20, 40, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
        }
        assertTrue(refresh.isRefreshing());
        // Robolectric never ends the spinner's view animation; its end listener is what calls onRefresh
        Field animationEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        // The field is private, so reflection has to open it before the listener can be called.
        animationEnd.setAccessible(true);
        ((Animation.AnimationListener) animationEnd.get(refresh)).onAnimationEnd(null);
        waitFor(() -> !refresh.isRefreshing());
        // After the refresh the list shows the same two stations again.
        assertEquals(2, rows(detail("TAG_FRAGMENT_DETAIL_GENRE")).getChildCount());
    }

    @Test
    public void aRecreatedScreenRefillsItsListsAndKeepsTheDetailList() throws Exception {
        openGenre(2, 2);

        // recreate destroys and rebuilds the activity as a configuration change does, so the field
        // is pointed at the new instance.
        activity = controller.recreate().windowFocusChanged(true).get();
        waitFor(() -> rows(tab(0)).getAdapter().getItemCount() == 4
                && rows(detail("TAG_FRAGMENT_DETAIL_GENRE")).getChildCount() == 2);
        assertEquals("Christmas Jazz", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.binding.layoutContainer.getVisibility());
        // Back on the rebuilt screen still closes the restored detail list and brings back the
        // pager.
        pressBack();
        assertEquals(View.VISIBLE, activity.binding.viewPager.getVisibility());
    }

    @Test
    public void aListOpenedOverADetailListHidesItUntilBack() throws Exception {
        Fragment genre = openGenre(2, 2);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 8);
        bundle.putString("search_data", "jazz");
        // A second list opened into the same container hides the genre list instead of removing
        // it, and back shows it again.
        activity.navigateFragment("TAG_FRAGMENT_DETAIL_SEARCH", R.id.container,
                SearchCategoryFragment.class.getName(), bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(genre.isHidden());

        pressBack();
        assertFalse(genre.isHidden());
    }

    @Test
    public void savingTheScreenSkipsARestoredTagThatMatchedNoFragment() {
        Bundle saved = new Bundle();
        saved.putStringArrayList("key_fragment_tags", new ArrayList<>(List.of("TAG_GONE")));
        // Restores a tag that no fragment has; the test passes if saving the state afterwards
        // throws nothing.
        activity.restoreFragmentTags(saved);

        controller.saveInstanceState(new Bundle());
    }

    @Test
    public void anOpaqueToolbarColourIsApplied() {
        // With alpha FF the colour is opaque, and the toolbar's background is then a ColorDrawable
        // of exactly that colour.
        activity.setupToolbarStyled(0xFF336699, 0xFFFFCC00, false);
        assertEquals(0xFF336699, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void anEmptyListShowsTheNoDataLineUnlessItsKeySaysNot() throws Exception {
        activity.binding.tabLayout.getTabAt(2).select();
        // The favourites tab has no stations here, and once loading ends it shows neither rows nor
        // the no-data line.
        waitFor(() -> tab(2).getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(0, rows(tab(2)).getAdapter().getItemCount());
        assertEquals(View.GONE, tab(2).getView().findViewById(R.id.tv_no_data).getVisibility());

        // Genre row 3 has no stations, and its detail list does show the no-data line.
        View noData = openGenre(3, 0).getView().findViewById(R.id.tv_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theServicesBroadcastsDriveTheMiniPlayerAndThePanel() throws Exception {
        playFirstStation();
        TextView duration = activity.findViewById(R.id.bottom_sheet_container).findViewById(R.id.tv_duration);

        // The play broadcast switches the mini player's button to the pause icon.
        broadcast(".action.ACTION_PLAY", -1);
        assertEquals(R.drawable.ic_player_pause_24px,
                shadowOf(activity.binding.bottomPlayer.btnPlay.getDrawable()).getCreatedFromResId());
        // 61000 ms is 61 seconds, shown as minutes and seconds: "01:01".
        broadcast(".action.ACTION_UPDATE_SLEEP_MODE", 61000);
        assertEquals("01:01", duration.getText().toString());
        broadcast(".action.ACTION_STOP", -1);
        // The stop broadcast hides the mini player.
        assertEquals(View.GONE, activity.binding.bottomPlayer.getRoot().getVisibility());
    }

    @Test
    public void theBackgroundIsTheConfigsGradient() {
        // The layout background is a GradientDrawable, and its two colours are checked against the
        // configured start and end colours.
        assertArrayEquals(new int[] {Color.parseColor("#FF10253D"), Color.parseColor("#FF5C1B2A")},
                ((GradientDrawable) activity.binding.layoutBackground.getBackground()).getColors());
    }
}
