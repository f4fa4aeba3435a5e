/*
 * Runs the single-station player screen. Playback goes either to a local playback service through
 * sendServiceAction or to a Cast device, and the screen mirrors whichever player is active.
 * setupPlayerViews does the one-time setup: station info, theme-driven modes, the volume bar, the
 * cast helper and the broadcast receiver. On a fresh start it then begins playback. Service events
 * come back as broadcasts: PlayerBroadcastReceiver sends cover-art URLs to updateCoverArt and
 * every other event to handleAction. The shared fields displayMode and coverArtMode decide the
 * cover shape, the spinning animation and the small cover, and the music stream volume is kept in
 * step with the seek bar.
 */
package nl.solnelio.christmasradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

import unnamed.ActivityMainBinding;
import unnamed.AppSettings;
import unnamed.ArtworkOptions;
import unnamed.CastManager;
import unnamed.ImageLoader;
import unnamed.NetworkUtils;
import unnamed.PlaybackManager;
import unnamed.PurchaseManager;
import unnamed.ShareHelper;
import unnamed.Station;
import unnamed.StationInfo;
import unnamed.StreamPlayer;
import unnamed.ThemeConfig;
import unnamed.ThumbnailOptions;

public class XSingleRadioMainActivity extends XRadioFragmentActivity<ActivityMainBinding> implements View.OnClickListener {
	/**
	 * Stays 6 only until setupPlayerViews replaces it with the theme's play mode. Modes 2, 3, 5
	 * and 6 use round artwork, and modes 3 and 6 also spin the cover while playing.
	 */
	private int displayMode = 6;

	/**
	 * Set by loadCurrentInfo from the station info's name and genre; both are null when there is
	 * no station info.
	 */
	public String currentTitle, currentSubtitle;
	/**
	 * Kept from onCreateOptionsMenu so onCastStateChanged can hide the sleep timer item later;
	 * null until the menu is created.
	 */
	private Menu optionsMenu;
	private CastManager castManager;
	private ThumbnailOptions thumbnailOptions;
	private ArtworkOptions artworkOptions;
	private StationInfo stationInfo;
	/**
	 * The running spin animation, or null when none runs; cancelRotation resets it.
	 */
	private RotateAnimation rotationAnimation;
	/**
	 * Theme UI type, or 0 without a theme config. A value of 1 makes the backgrounds transparent
	 * and turns on the small cover in updateCoverArt.
	 */
	private int coverArtMode;
	/**
	 * Registered at most once by registerPlayerReceiver and released in onDestroy.
	 */
	private PlayerBroadcastReceiver playerReceiver;
	/**
	 * Obtained in setupPlayerViews; the volume methods depend on it and catch any failure.
	 */
	private AudioManager audioManager;

	/**
	 * Driven by ACTION_UPDATE_SLEEP_MODE. A positive timeout shows the formatted remaining time,
	 * while zero or a negative value hides the label and resets its text to 00:00.
	 */
	private void updateSleepTimer(long timeout) {
		binding.content.sleepTimerText.setVisibility(timeout > 0 ? View.VISIBLE : View.INVISIBLE);
		binding.content.sleepTimerText.setText(timeout > 0 ? formatDuration(timeout) : "00:00");
	}

	/**
	 * Mirrors the remote player onto the play button. Only PLAYER_STATE_PLAYING shows the pause
	 * icon; paused, buffering, idle or a missing media client all show the stopped state. Runs on
	 * the first cast connection and again from the ready listener.
	 */
	private void syncCastState() {
		try {
			if (binding == null || castHelper == null) return;

			RemoteMediaClient mMediaClient = castHelper.getRemoteMediaClient();
			Log.e("DCM", "===>mMediaClient=" + mMediaClient);

			if (mMediaClient == null) {
				setPlayingState(false);
				return;
			}

			int state = mMediaClient.getPlayerState();
			Log.e("DCM", "===>state=" + state);

			if (state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_PAUSED) {
				setPlayingState(state == MediaStatus.PLAYER_STATE_PLAYING);
			} else {
				setPlayingState(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by the play button and by the automatic start in setupPlayerViews. A connected cast
	 * session always takes priority over the local player.
	 */
	private void togglePlayback() {
		if (castHelper != null && castHelper.isSessionConnected()) {
			toggleCastPlayback();
		} else {
			PlaybackManager manager = PlaybackManager.getInstance();
			// A prepared local session, paused or playing, is toggled through the service. In every
			// other state the default station list is loaded and its first station played.
			if (manager.isPrepared()) sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
			else playDefaultStation();
		}
	}

	private void toggleCastPlayback() {
		try {
			CastManager manager = CastManager.getInstance(this);
			RemoteMediaClient mMediaClient = castHelper.getRemoteMediaClient();
			if (mMediaClient == null) return;

			// When the remote player already holds the app's stream, it is toggled. Otherwise the
			// selected station's stream is started on the cast device.
			if (manager.getActiveSession() != null) {
				mMediaClient.togglePlayback();
			} else {
				// The title is null when no station info was loaded; the stream is always the
				// selected station.
				String title = stationInfo != null ? stationInfo.getName() : null;
				startStreamPlayback(title, appSettings.getSelectedStation(), 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view's animation is cleared before the animation is cancelled, and the field is nulled.
	 * A second call is then a no-op, and startRotation always builds a fresh animation.
	 */
	private void cancelRotation() {
		try {
			if (binding != null && rotationAnimation != null) {
				binding.content.coverArt.clearAnimation();
				rotationAnimation.cancel();
				rotationAnimation = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same mode-to-shape rule as updateCoverArt, so the placeholder matches the loaded
	 * artwork. Also resets the small cover and hides its container.
	 */
	private void showDefaultCover() {
		if (displayMode == 2
				|| displayMode == 3
				|| displayMode == 5
				|| displayMode == 6)
			binding.content.coverArt.setImageResource(R.drawable.ic_artwork_round);
		else binding.content.coverArt.setImageResource(R.drawable.ic_artwork_square);

		binding.smallCover.setImageResource(R.drawable.ic_cover_placeholder);
		binding.coverContainer.setVisibility(View.GONE);
	}

	/**
	 * Besides loading station info, this sets a transparent toolbar with an up button and a fixed
	 * screen title.
	 */
	private void loadCurrentInfo() {
		stationInfo = appSettings.getStationInfo();
		showHomeAsUp();
		setupToolbar(Color.TRANSPARENT);
		setActionBarTitleRes(R.string.title_single_screen);

		currentTitle = stationInfo != null ? stationInfo.getName() : null;
		currentSubtitle = stationInfo != null ? stationInfo.getGenre() : null;
	}

	/**
	 * Only UI type 1 changes anything here, clearing the content and ad backgrounds; other values
	 * keep the layout's colours.
	 */
	private void applyDisplayMode() {
		try {
			ThemeConfig config = appSettings.getThemeConfig();
			coverArtMode = config != null ? config.getUiType() : 0;

			if (coverArtMode == 1) {
				binding.content.background.setBackgroundColor(Color.TRANSPARENT);
				if (adContainer != null) adContainer.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All six buttons share onClick, which dispatches by view id.
	 */
	private void setClickListeners() {
		binding.content.playButton.setOnClickListener(this);
		binding.content.facebookButton.setOnClickListener(this);
		binding.content.websiteButton.setOnClickListener(this);
		binding.content.instagramButton.setOnClickListener(this);
		binding.content.youtubeButton.setOnClickListener(this);
		binding.content.shareButton.setOnClickListener(this);
	}

	/**
	 * Spins only in modes 3 and 6. Cancelling first ensures that at most one animation runs on the
	 * cover.
	 */
	private void startRotation() {
		try {
			if (displayMode != 3 && displayMode != 6)
				return;

			cancelRotation();

			// 2160 degrees is six turns over 180000 ms, so one turn every 30 seconds about the
			// view's centre. With 1000 repeats there are 1001 runs of 3 minutes each, roughly 50
			// hours.
			rotationAnimation = new RotateAnimation(0, 2160, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
				private boolean started;

				// The rotation starts from the first frame actually drawn
				@Override
				public boolean getTransformation(long currentTime, Transformation outTransformation) {
					// The flag makes the start time be set only once, so later frames keep
					// advancing from that anchor.
					if (!started) {
						started = true;
						setStartTime(currentTime);
					}
					return super.getTransformation(currentTime, outTransformation);
				}
			};

			rotationAnimation.setDuration(180000);
			rotationAnimation.setRepeatCount(1000);
			binding.content.coverArt.startAnimation(rotationAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the now-playing text and the cover as well as the link rows; with no selected
	 * station nothing changes. TextUtils.isEmpty is true for null, so a missing URL hides its row
	 * just as an empty one does.
	 */
	private void updateLinkVisibility() {
		try {
			Station station = appSettings.getSelectedStation();
			if (station == null) return;

			updateNowPlaying();
			updateCoverArt(station.getImageUrl(appSettings.getServerUrl()));
			String link = station.getFacebookUrl();
			binding.content.facebookLink.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
			link = station.getInstagramUrl();
			binding.content.instagramLink.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
			link = station.getYoutubeUrl();
			binding.content.youtubeLink.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
			link = station.getWebsiteUrl();
			binding.content.websiteLink.setVisibility(!TextUtils.isEmpty(link) ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the nothing-playing message, clears the subtitle and asks the service to stop.
	 */
	public void showPlaybackComplete() {
		binding.content.title.setText(R.string.str_nothing_playing);
		binding.content.subtitle.setText("");
		sendServiceAction(".action.ACTION_STOP");
	}

	/**
	 * Hides the controls and stops the pulse and spin while buffering. A value of 45 becomes "45%"
	 * inside str_buffering; 0, or the receiver's default of -1, keeps the previous text.
	 */
	public void showBuffering(long value) {
		binding.content.bufferingText.setVisibility(View.VISIBLE);
		binding.content.playerControls.setVisibility(View.INVISIBLE);
		cancelRotation();
		if (value > 0) {
			String text = String.format(getString(R.string.str_buffering), value + "%");
			binding.content.bufferingText.setText(text);
		}
		if (binding.content.progressIndicator.isPulsing()) {
			binding.content.progressIndicator.stopPulse();
		}
	}

	/**
	 * Restores the controls hidden by setLoading or showBuffering. Playing shows the pause icon
	 * and starts the pulse; stopped shows the play icon.
	 */
	public void setPlayingState(boolean play) {
		binding.content.playerControls.setVisibility(View.VISIBLE);
		binding.content.bufferingText.setVisibility(View.INVISIBLE);

		int defaultIcon = play ? R.drawable.ic_player_pause_24px : R.drawable.ic_player_playing_24px;
		binding.content.playButton.setImageResource(defaultIcon);
		if (play) binding.content.progressIndicator.startPulse();
		else binding.content.progressIndicator.stopPulse();

		// The spin is started or cancelled only in the rotating modes.
		if (displayMode == 3 || displayMode == 6) {
			if (play) startRotation();
			else cancelRotation();
		}
	}

	/**
	 * Marks the app as not running. An active player is stopped through the service; otherwise the
	 * manager is released directly.
	 */
	@Override
	public void onBeforeExit() {
		AppSettings.setRunning(this, false);
		openBatterySettings();

		if (PlaybackManager.getInstance().isPlayerActive()) sendServiceAction(".action.ACTION_STOP");
		else PlaybackManager.getInstance().release();

		super.onBeforeExit();
	}

	/**
	 * The maximum is set before the progress, so the current volume is applied against the
	 * stream's real range, for example 7 of 15.
	 */
	public void syncVolumeBar() {
		try {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			binding.content.volumeBar.setMax(maxVolume);
			binding.content.volumeBar.setProgress(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the volume bar and its icons horizontally for right-to-left layouts.
	 */
	@Override
	public void onRtlApplied() {
		super.onRtlApplied();
		binding.content.volumeBar.setScaleX(-1);
		binding.content.volumeDownIcon.setScaleX(-1);
		binding.content.volumeUpIcon.setScaleX(-1);
	}

	@Override
	public void setupPlayerViews() {
		super.setupPlayerViews();

		AppSettings.setRunning(this, true);
		setHomeButtonEnabled(true);
		openBatterySettings();

		loadCurrentInfo();
		showRateDialog();
		applyDisplayMode();

		artworkOptions = new ArtworkOptions();
		// Must be assigned before syncVolumeBar, which reads it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		syncVolumeBar();

		setClickListeners();
		thumbnailOptions = new ThumbnailOptions();
		ThemeConfig config = appSettings.getThemeConfig();
		// Without a theme config the screen falls back to mode 3, with a round, spinning cover.
		displayMode = config != null ? config.getPlayMode() : 3;
		// This must run after displayMode, coverArtMode, artworkOptions and thumbnailOptions are set,
		// because updateCoverArt uses all four to choose the loader and whether to show the small
		// cover.
		updateLinkVisibility();

		// The pulse lasts 2000 ms per cycle and stays off until setPlayingState reports playing.
		binding.content.progressIndicator.setAnimationDuration(2000);
		binding.content.progressIndicator.stopPulse();
		binding.content.volumeBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar, int i) {

			}

			@Override
			public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int progress, float v, boolean fromUser) {
				// Only user drags change the stream. The key handlers set progress from code,
				// which arrives here with fromUser false, so they do not set the volume twice.
				if (fromUser) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
			}

			@Override
			public void onSectionChanged(IndicatorSeekBar seekBar, int i, String s, boolean b) {

			}
		});

		// The receiver is registered before the start rule below, so broadcasts caused by starting
		// playback reach this screen.
		registerPlayerReceiver();
		createCastHelper();
		// The helper caches a running session only when asked; the start rule below must see it
		// through isSessionConnected.
		if (castHelper != null) castHelper.getCurrentSession();

		// Playback is only touched when the cast device does not hold the app's stream. On a
		// restore, the UI is resynced from the existing local session without starting anything. On
		// a fresh start, playback begins automatically.
		if (CastManager.getInstance(this).getActiveSession() == null) {
			// A saved state means the activity is being restored rather than freshly started.
			if (savedState != null) {
				if (PlaybackManager.getInstance().isPlayerActive()) {
					setPlayingState(PlaybackManager.getInstance().isPlaying());
					StreamPlayer.TrackInfo info = PlaybackManager.getInstance().getTrackInfo();
					updateCoverArt(info != null ? info.imageUrl : null);
				}
			} else {
				togglePlayback();
			}
		}
	}

	/**
	 * The volume may have changed while the app was in the background, so the bar is read again.
	 */
	@Override
	public void onReconnectedFromBackground() {
		super.onReconnectedFromBackground();
		syncVolumeBar();
	}

	@Override
	protected void setupViews() {
		setBackgroundLayout(binding.toolbar);
	}

	/**
	 * On connecting, the local player is stopped so the two players do not both sound, and the
	 * cover falls back to the station image. While connected, the bottom bar and the sleep timer
	 * item are hidden.
	 */
	@Override
	public void onCastStateChanged(boolean sessionConnected) {
		super.onCastStateChanged(sessionConnected);
		try {
			if (sessionConnected) {
				if (PlaybackManager.getInstance().isPlayerActive()) {
					sendServiceAction(".action.ACTION_STOP");
				}

				// The ready listener is installed only once; a non-null castManager marks that
				// it is already set.
				if (castManager == null) {
					castManager = CastManager.getInstance(this);
					castManager.setOnReadyListener(() -> syncCastState());
					syncCastState();
				}

				binding.content.sleepTimerText.setVisibility(View.INVISIBLE);
				updateCoverArt(null);
			}

			binding.content.bottomBar.setVisibility(sessionConnected ? View.INVISIBLE : View.VISIBLE);
			if (optionsMenu != null) optionsMenu.findItem(R.id.action_sleep_timer).setVisible(!sessionConnected);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lowers the volume by one step, floored at 0; at 0 it stays 0. The bar is updated along with
	 * the stream.
	 */
	public void decreaseVolume() {
		try {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
			if (volume < 0) volume = 0;
			binding.content.volumeBar.setProgress(volume);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0/*No flags*/);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ActivityMainBinding createBinding() {
		return ActivityMainBinding.inflate(getLayoutInflater());
	}

	/**
	 * Raises the volume by one step, capped at the stream maximum; at 15 of 15 it stays 15.
	 */
	public void increaseVolume() {
		try {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume += 1;
			if (volume > maxVolume) volume = maxVolume;
			binding.content.volumeBar.setProgress(volume);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0/*No flags*/);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs three separate checks in turn: the loading flags, then info reset or buffering, then
	 * playback state. A buffering event therefore also clears the loading overlay before the
	 * buffering text appears.
	 */
	public void handleAction(String action, long value) {
		if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
			setLoading(true);
		}

		if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
			setLoading(false);
		}

		if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
			updateNowPlaying();
			updateCoverArt(null);
		} else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
			setLoading(false);
			showBuffering(value);
		}

		if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
			showPlaybackComplete();
			updateCoverArt(null);
		} else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
			setPlayingState(false);
		} else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
			setPlayingState(true);
		} else if (action.equalsIgnoreCase(".action.ACTION_STOP") || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
			setPlayingState(false);
			binding.content.sleepTimerText.setVisibility(View.INVISIBLE);
			// An error shows a playback-error message when the device is online and a
			// no-connection message when it is not.
			if (action.equalsIgnoreCase(".action.ACTION_ERROR"))
				showToastRes(NetworkUtils.isOnline(this) ? R.string.str_error_playing : R.string.str_no_connection);
		} else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
			updateNowPlaying();
		} else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
			updateSleepTimer(value);
		}
	}

	public void updateCoverArt(String coverUrl) {
		// An empty URL falls back to the current station's image on the server. If that is
		// empty too, the default cover is shown.
		if (TextUtils.isEmpty(coverUrl)) {
			Station station = PlaybackManager.getInstance().getCurrentStation();
			coverUrl = station != null ? station.getImageUrl(appSettings.getServerUrl()) : null;
		}

		if (!TextUtils.isEmpty(coverUrl)) {
			// Modes 2, 3, 5 and 6 load through the artwork options, as in showDefaultCover. Other
			// modes use the plain loader with a different placeholder.
			if (displayMode == 2
					|| displayMode == 3
					|| displayMode == 5
					|| displayMode == 6) {
				ImageLoader.loadImageWithOptions(this, binding.content.coverArt, coverUrl, artworkOptions, R.drawable.ic_artwork_round);
			} else {
				ImageLoader.loadImage(this, binding.content.coverArt, coverUrl, R.drawable.ic_artwork_square);
			}

			// The small cover is used only with UI type 1; in other modes its container is left as
			// it is.
			if (coverArtMode == 1) {
				binding.coverContainer.setVisibility(View.VISIBLE);
				ImageLoader.loadImageWithOptions(this, binding.smallCover, coverUrl, thumbnailOptions, R.drawable.ic_cover_placeholder);
			}
		} else showDefaultCover();
	}

	/**
	 * The station now playing is preferred, with the selected station as a fallback; its name
	 * becomes the title for openUrl. Link buttons with an empty or missing URL do nothing.
	 */
	@Override
	public void onClick(View v) {
		Station station = PlaybackManager.getInstance().getCurrentStation();
		if (station == null) station = appSettings.getSelectedStation();
		String name = station != null ? station.getName() : null;

		int id = v.getId();
		if (id == R.id.playButton) {
			togglePlayback();
		} else if (id == R.id.facebookButton) {
			String link = station != null ? station.getFacebookUrl() : null;
			if (!TextUtils.isEmpty(link)) openUrl(name, link);
		} else if (id == R.id.websiteButton) {
			String link = station != null ? station.getWebsiteUrl() : null;
			if (!TextUtils.isEmpty(link)) openUrl(name, link);
		} else if (id == R.id.instagramButton) {
			String link = station != null ? station.getInstagramUrl() : null;
			if (!TextUtils.isEmpty(link)) openUrl(name, link);
		} else if (id == R.id.youtubeButton) {
			String link = station != null ? station.getYoutubeUrl() : null;
			if (!TextUtils.isEmpty(link)) openUrl(name, link);
		} else if (id == R.id.shareButton) {
			shareStation(station);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_single, menu);
			optionsMenu = menu;
			menu.findItem(R.id.action_license).setVisible(!TextUtils.isEmpty(""));
			menu.findItem(R.id.action_eula).setVisible(!TextUtils.isEmpty(""));
			menu.findItem(R.id.action_request).setVisible(!TextUtils.isEmpty("https://app.example/request"));
			menu.findItem(R.id.action_support).setVisible(!TextUtils.isEmpty(""));
			// Attaches the cast route button, and hides the sleep timer while a cast session is
			// connected.
			if (castHelper != null) {
				castHelper.attachMediaRouteButton(menu, R.id.action_cast);
				menu.findItem(R.id.action_sleep_timer).setVisible(!castHelper.isSessionConnected());
			}
			// For non-premium users the consent item shows only when the request location is in
			// the EEA or unknown.
			if (!isPremiumUser()) {
				boolean eea = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
				menu.findItem(R.id.action_ads_consent).setVisible(eea);
				menu.findItem(R.id.action_upgrade).setTitle(R.string.menu_action_premium);
			} else {
				menu.findItem(R.id.action_ads_consent).setVisible(false);
				// The theme index is 1-based: index 1 names the first entry of
				// request_theme_items.
				int selected = AppSettings.getThemeIndex(this);
				String colorName = getResources().getStringArray(R.array.request_theme_items)[selected - 1];
				String title = String.format(getString(R.string.str_change_theme), colorName);
				menu.findItem(R.id.action_upgrade).setTitle(title);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the menu is not shown.
			return false;
		}
	}

	/**
	 * Stops the spin and unregisters the receiver. The field is nulled so registerPlayerReceiver
	 * could register again.
	 */
	@Override
	protected void onDestroy() {
		cancelRotation();
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * The volume keys are always consumed and move both the stream and the bar. Media keys act
	 * only when online with an active player. Pause needs it to be playing; play needs it to be
	 * prepared and not playing; play-pause needs neither. Any other case goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			increaseVolume();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			decreaseVolume();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (NetworkUtils.isOnline(this) && PlaybackManager.getInstance().isPlayerActive() && PlaybackManager.getInstance().isPlaying()) {
				sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (NetworkUtils.isOnline(this) && PlaybackManager.getInstance().isPlayerActive() && PlaybackManager.getInstance().isPrepared() && !PlaybackManager.getInstance().isPlaying()) {
				sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (NetworkUtils.isOnline(this) && PlaybackManager.getInstance().isPlayerActive()) {
				sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each branch falls through to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_upgrade) {
			// Premium users first see a toast naming their current theme; the upgrade screen then
			// opens for everyone.
			if (isPremiumUser()) {
				int selected = AppSettings.getThemeIndex(this);
				String colorName = getResources().getStringArray(R.array.request_theme_items)[selected - 1];
				showToast(String.format(getString(R.string.str_change_theme), colorName));
			}
			openPremiumUpgrade();
		} else if (id == R.id.action_sleep_timer) {
			showSleepTimerDialog();
		} else if (id == R.id.action_rate_app) {
			ShareHelper.openLink(this, String.format("https://play.google.com/store/apps/details?id=%1$s", this.getPackageName()));
			// Opening the store page for this package also marks the app as rated.
			AppSettings.setRated(this, true);
		} else if (id == R.id.action_share) {
			String link = String.format("https://play.google.com/store/apps/details?id=%1$s", this.getPackageName());
			String body = String.format(getString(R.string.str_share_app_description), getString(R.string.app_name), link);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/*");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_action_share)));
		} else if (id == R.id.action_contact_us) {
			ShareHelper.sendEmail(this, "support@app.example", "", "");
		} else if (id == R.id.action_license) {
			openUrl(getString(R.string.menu_action_license), "");
		} else if (id == R.id.action_request) {
			openUrl(getString(R.string.menu_action_request_radio), "https://app.example/request");
		} else if (id == R.id.action_support) {
			openUrl(getString(R.string.menu_action_support), "");
		} else if (id == R.id.action_eula) {
			openUrl(getString(R.string.menu_action_eula), "");
		} else if (id == R.id.action_terms) {
			openUrl(getString(R.string.menu_action_terms), "https://app.example/term_of_use.php");
		} else if (id == R.id.action_privacy_policy) {
			openUrl(getString(R.string.menu_action_private_policy), "https://app.example/privacy_policy.php");
		} else if (id == R.id.action_ads_consent) {
			// openPremiumUpgrade is passed as the callback.
			PurchaseManager.getInstance().show(this, null, this::openPremiumUpgrade);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Calling this again while registered has no effect. It listens only for the package-prefixed
	 * player broadcast action.
	 */
	public void registerPlayerReceiver() {
		if (playerReceiver != null) return;

		playerReceiver = new PlayerBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		registerReceiver(playerReceiver, intentFilter);
	}

	/**
	 * The controls stay hidden in both cases and come back through setPlayingState. Active shows
	 * the overlay, hides the buffering text and stops the pulse; inactive hides the overlay only
	 * if it is visible and shows the buffering text.
	 */
	public void setLoading(boolean active) {
		binding.content.playerControls.setVisibility(View.INVISIBLE);
		binding.content.bufferingText.setVisibility(active ? View.INVISIBLE : View.VISIBLE);

		if (active) {
			binding.content.loadingOverlay.setVisibility(View.VISIBLE);
			binding.content.loadingOverlay.show();
			if (binding.content.progressIndicator.isPulsing()) binding.content.progressIndicator.stopPulse();
		} else {
			if (binding.content.loadingOverlay.getVisibility() == View.VISIBLE) {
				binding.content.loadingOverlay.hide();
				binding.content.loadingOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Play is sent only when setCurrentStation returns true; an exception sends stop instead.
	 */
	public void playStation(Station station) {
		try {
			if (PlaybackManager.getInstance().setCurrentStation(station))
				sendServiceAction(".action.ACTION_PLAY");
		} catch (Exception e) {
			e.printStackTrace();
			sendServiceAction(".action.ACTION_STOP");
		}
	}

	public void playDefaultStation() {
		// When offline, a prepared session is stopped and the offline message is shown.
		if (!NetworkUtils.isOnline(this)) {
			if (PlaybackManager.getInstance().isPrepared()) sendServiceAction(".action.ACTION_STOP");
			showToastRes(R.string.str_no_connection);
			return;
		}

		// A prepared session is kept rather than replaced by a new playlist.
		if (PlaybackManager.getInstance().isPrepared()) {
			return;
		}

		ArrayList<Station> stations = appSettings.getStations(9);
		if (stations != null && stations.size() > 0) {
			// The manager gets its own shallow copy, so adding to, removing from or reordering one
			// list does not change the other. The first station is then played.
			PlaybackManager.getInstance().setStationList((ArrayList<Station>) stations.clone());
			playStation(stations.get(0));
			updateNowPlaying();
		}
	}

	/**
	 * Track metadata is preferred: an empty song name falls back to the station name, and an empty
	 * singer to the station description. With no selected station, both lines show the no-station
	 * text.
	 */
	public void updateNowPlaying() {
		try {
			Station station = appSettings.getSelectedStation();
			binding.content.title.setSelected(true);
			if (station != null) {
				StreamPlayer.TrackInfo info = PlaybackManager.getInstance().getTrackInfo();
				String title = info != null && !TextUtils.isEmpty(info.songName) ? info.songName : station.getName();
				String subtitle = info != null && !TextUtils.isEmpty(info.singer) ? info.singer : station.getDescription();
				binding.content.title.setText(title);
				binding.content.subtitle.setText(subtitle);
			} else {
				binding.content.title.setText(R.string.str_no_station);
				binding.content.subtitle.setText(R.string.str_no_station);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only the package-prefixed player action, reading the event name from the KEY_ACTION
	 * extra.
	 */
	private class PlayerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (intent == null) return;

				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) return;

				if (action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
					String key = intent.getStringExtra("KEY_ACTION");
					if (!TextUtils.isEmpty(key)) {
						// Cover-art events carry a string in the value extra; all other events
						// carry a long, which defaults to -1 when absent.
						if (key.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
							String url = intent.getStringExtra("value");
							updateCoverArt(url);
						} else {
							long value = intent.getLongExtra("value", -1);
							handleAction(key, value);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
