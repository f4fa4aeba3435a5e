/*
 * Drives the now-playing panel by reading the current station and track info from the
 * PlaybackManager singleton and rendering name, title, subtitle, artwork, buffering status,
 * duration, volume and favorite state into the view binding. initViews must run first: it sets
 * activity, the image options, audioManager and playMode, and many public update methods return
 * early while activity is still null. Play state drives a pulse view and, in play modes 3 and 6, a
 * long rotation of the artwork, which stopRotation cancels on buffering, pause and destroy. Taps
 * go through onClick to activity service actions or URL openers, and volume changes are written
 * both to the seek bar and to the music stream.
 */
package nl.solnelio.christmasradio.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.warkiz.widget.IndicatorSeekBar;

import nl.solnelio.christmasradio.R;
import nl.solnelio.christmasradio.XMultiRadioMainActivity;

import unnamed.DragDropBinding;
import unnamed.DragDropCallbacks;
import unnamed.ListFragmentBase;
import unnamed.ArtworkOptions;
import unnamed.ImageLoader;
import unnamed.PlaybackManager;
import unnamed.Station;
import unnamed.NetworkUtils;
import unnamed.StreamPlayer;
import unnamed.ThemeConfig;
import unnamed.ThumbnailOptions;

public class FragmentDragDrop extends ListFragmentBase<DragDropBinding>
        implements DragDropCallbacks, View.OnClickListener {

    /**
     * Set in initViews from requireActivity. Until then it is null, and that null makes most
     * update methods skip their work.
     */
    private XMultiRadioMainActivity activity;

    /**
     * Built in initViews and handed to ImageLoader for the small cover image.
     */
    private ThumbnailOptions thumbnailOptions;
    /**
     * Built in initViews and handed to ImageLoader for the round artwork in modes 2, 3, 5 and 6.
     */
    private ArtworkOptions artworkOptions;
    /**
     * Non-null only while a rotation is running; stopRotation and startRotation reset it to null.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Read from the theme config in initViews, with 4 kept when no config is cached. Modes 2, 3, 5
     * and 6 use round artwork, and of these only 3 and 6 rotate it.
     */
    private int playMode = 4;

    /**
     * Cached in initViews and used by the seek bar listener and by increaseVolume and
     * decreaseVolume.
     */
    private AudioManager audioManager;

    /**
     * Makes this fragment the click handler of the playback, link and share buttons, so onClick
     * dispatches on the view id. The favorite button uses its own like listener instead.
     */
    private void bindClickListeners() {

        binding.btnCollapse.setOnClickListener(this);

        binding.fabPlay.setOnClickListener(this);
        binding.btnNext.setOnClickListener(this);
        binding.btnPrevious.setOnClickListener(this);
        binding.btnWebsite.setOnClickListener(this);
        binding.btnShareLink.setOnClickListener(this);

        binding.btnTwitter.setOnClickListener(this);
        binding.btnFacebook.setOnClickListener(this);
        binding.btnShare.setOnClickListener(this);
    }

    /**
     * Any running rotation is cleared before the new one starts, so two animations never stack on
     * the artwork.
     */
    private void startRotation() {
        try {
            if (binding == null)
                return;

            // Rotate the artwork only in play modes 3 and 6
            if (playMode == 3 || playMode == 6) {

                if (rotateAnimation != null) {
                    binding.imgArtwork.clearAnimation();
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }
                // Six full turns about the image center, 2160 degrees, over 180000 ms makes one
                // turn every 30 seconds.
                rotateAnimation = new RotateAnimation(
                        0.0f,
                        360.0f * 6,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f) {
                    // The start time is taken from the first frame actually drawn, so a delay
                    // before the first draw does not make the animation jump ahead.
                    private boolean started;

                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        if (!started) {
                            started = true;
                            setStartTime(currentTime);
                        }
                        return super.getTransformation(currentTime, outTransformation);
                    }
                };
                rotateAnimation.setDuration(180000); // 3 min.
                // 1000 repeats of a 3-minute run keep the artwork turning for roughly 50 hours of
                // continuous playback.
                rotateAnimation.setRepeatCount(1000);
                binding.imgArtwork.startAnimation(rotateAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Mirror the controls for right-to-left layouts
    private void setControlIcons() {
        try {
            // Next takes the previous icon and previous takes the next icon. A scaleX of -1 flips
            // the volume bar and its two icons horizontally.
            binding.btnNext.setImageResource(R.drawable.ic_player_previous_24px);
            binding.btnPrevious.setImageResource(R.drawable.ic_player_next_24px);
            binding.seekBarVolume.setScaleX(-1);
            binding.imgVolumeDown.setScaleX(-1);
            binding.imgVolumeUp.setScaleX(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when no rotation is active, so pause, buffering and onDestroy can all call it
     * without checking first.
     */
    private void stopRotation() {
        try {
            if (binding == null || rotateAnimation == null)
                return;

            binding.imgArtwork.clearAnimation();
            rotateAnimation.cancel();
            rotateAnimation = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used when there is no artwork URL. It picks the same round or square shape that
     * loadArtwork uses for the current mode and hides the cover overlay.
     */
    private void showDefaultCover() {
        if (playMode == 2 ||
                playMode == 3 ||
                playMode == 5 ||
                playMode == 6) {
            binding.imgArtwork.setImageResource(R.drawable.ic_artwork_round);

        } else {
            binding.imgArtwork.setImageResource(R.drawable.ic_artwork_square);
        }
        binding.imgCover.setImageResource(R.drawable.ic_cover_placeholder);
        binding.coverOverlay.setVisibility(View.GONE);
    }

    /**
     * Leaves status mode: the track info is shown again and the buffering text is hidden.
     */
    public void showIdleState() {
        if (activity != null) {
            binding.layoutInfo.setVisibility(View.VISIBLE);
            binding.tvStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the info area into status mode. The info layout stays invisible even after buffering
     * ends and only returns through showIdleState. While buffering, the status text is hidden
     * behind the loading indicator and the pulse stops.
     */
    public void setBuffering(boolean isBuffering) {
        try {
            if (activity != null) {
                binding.layoutInfo.setVisibility(View.INVISIBLE);
                binding.tvStatus.setVisibility(isBuffering ? View.INVISIBLE : View.VISIBLE);
                if (isBuffering) {
                    binding.loadingIndicator.setVisibility(View.VISIBLE);
                    binding.loadingIndicator.show();

                    // Stop the artwork pulse view while buffering
                    if (binding.pulseView.isPulsing()) {
                        binding.pulseView.stopPulse();
                    }

                } else {
                    // The indicator is hidden only if it is currently visible, so repeated false
                    // calls do nothing.
                    if (binding.loadingIndicator.getVisibility() == View.VISIBLE) {
                        binding.loadingIndicator.hide();
                        binding.loadingIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If this runs before initViews, activity is null and the resulting exception is caught and
     * printed.
     */
    public void updateBackground() {
        try {
            if (binding != null) {
                activity.setBackgroundLayout(binding.layoutBackground);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the main artwork and a thumbnail of the same URL into the cover. For example, mode 3
     * with a URL loads round artwork using artworkOptions, and a null or empty URL falls back to
     * showDefaultCover.
     */
    public void loadArtwork(String artUrl) {
        if (binding == null)
            return;

        if (!TextUtils.isEmpty(artUrl)) {
            // Handle image load event for the different play modes
            if (playMode == 2 ||
                    playMode == 3 ||
                    playMode == 5 ||
                    playMode == 6) {
                ImageLoader.loadImageWithOptions(activity, binding.imgArtwork,
                        artUrl, artworkOptions, R.drawable.ic_artwork_round);

            } else {
                ImageLoader.loadImage(activity, binding.imgArtwork,
                        artUrl, R.drawable.ic_artwork_square);
            }
            // The overlay is shown only when real artwork is loaded; showDefaultCover hides it
            // again.
            binding.coverOverlay.setVisibility(View.VISIBLE);

            ImageLoader.loadImageWithOptions(activity, binding.imgCover, artUrl,
                    thumbnailOptions, R.drawable.ic_cover_placeholder);
        } else {
            showDefaultCover();
        }
    }

    /**
     * Title and subtitle are refreshed on every call. loadDetails also shows or hides each link
     * row according to whether its URL is empty and syncs the favorite button, which initViews
     * requests once at setup.
     */
    public void updateNowPlaying(boolean loadDetails) {
        try {
            if (activity != null) {
                Station station = PlaybackManager.getInstance().getCurrentStation();
                if (station == null)
                    return;

                String stationName = station.getName();
                binding.tvStationName.setText(stationName);

                StreamPlayer.TrackInfo trackInfo = PlaybackManager.getInstance().getTrackInfo();
                // With no track info, or an empty song name or singer, the station name and
                // description are shown instead.
                String mainText = trackInfo != null && !TextUtils.isEmpty(trackInfo.songName) ?
                        trackInfo.songName : station.getName();
                String subText = trackInfo != null && !TextUtils.isEmpty(trackInfo.singer) ?
                        trackInfo.singer : station.getDescription();

                binding.tvTitle.setText(mainText);
                binding.tvSubtitle.setText(subText);

                if (loadDetails) {
                    String site = station.getWebsiteUrl();
                    binding.layoutWebsite.setVisibility(TextUtils.isEmpty(site) ? View.GONE : View.VISIBLE);
                    String facebook = station.getFacebookUrl();
                    binding.layoutFacebook.setVisibility(TextUtils.isEmpty(facebook) ? View.GONE : View.VISIBLE);
                    String twitter = station.getTwitterUrl();
                    binding.layoutTwitter.setVisibility(TextUtils.isEmpty(twitter) ? View.GONE : View.VISIBLE);
                    String shareUrl = station.getShareUrl();
                    binding.layoutShareLink.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);

                    binding.btnFavorite.setLiked(station.isFavorite());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the station name and shows a nothing-playing title. The subtitle depends on
     * connectivity at the moment of the call.
     */
    public void showNoTrackInfo() {
        try {
            if (activity != null) {
                Station currentStation = PlaybackManager.getInstance().getCurrentStation();
                if (currentStation == null)
                    return;

                String stationName = currentStation.getName();

                binding.tvStationName.setText(stationName);

                binding.tvTitle.setText(R.string.str_nothing_playing);

                binding.tvSubtitle.setText(NetworkUtils.isOnline(activity) ? R.string.str_no_song_info : R.string.str_no_connection_info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to status mode and stops the rotation and the pulse. A progress of 0 or less leaves
     * the previous status text unchanged.
     */
    public void showBufferingProgress(long progress) {
        try {
            if (activity != null) {

                binding.tvStatus.setVisibility(View.VISIBLE);
                binding.layoutInfo.setVisibility(View.INVISIBLE);

                // Stop rotation when buffering
                stopRotation();

                if (progress > 0) {
                    String bufferString = activity.getString(R.string.str_buffering);
                    // Progress 45 is passed as the argument "45%", so the percent sign arrives as
                    // text and not through the format pattern.
                    bufferString = String.format(bufferString, progress + "%");
                    binding.tvStatus.setText(bufferString);
                }

                // Stop the artwork pulse view while buffering
                if (binding.pulseView.isPulsing()) {
                    binding.pulseView.stopPulse();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive duration is shown through the activity's formatter. A duration of 0 or less hides
     * the view and resets its text to the zero-duration string.
     */
    public void showDuration(long millis) {
        try {
            if (millis > 0) {
                binding.tvDuration.setVisibility(View.VISIBLE);
                binding.tvDuration.setText(activity.formatDuration(millis));
            } else {
                binding.tvDuration.setVisibility(View.INVISIBLE);
                binding.tvDuration.setText(R.string.str_duration_zero);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls showIdleState first so any buffering text is replaced. Each playing call restarts the
     * rotation from zero, because startRotation builds a new animation every time.
     */
    public void updatePlayState(boolean isPlaying) {
        if (activity != null) {
            showIdleState();
            binding.fabPlay.setImageResource(isPlaying ? R.drawable.ic_player_pause_24px : R.drawable.ic_player_playing_24px);

            // Update Pulse view
            if (isPlaying) {
                binding.pulseView.startPulse();
                startRotation();
            } else {
                binding.pulseView.stopPulse();
                stopRotation();
            }
        }
    }

    /**
     * The maximum is set before the progress so the current volume falls inside the new range. If
     * called before initViews, the exception from the null activity is caught.
     */
    public void updateVolumeBar() {
        try {
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                binding.seekBarVolume.setMax(maxVolume);
                binding.seekBarVolume.setProgress(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        // The host must be XMultiRadioMainActivity, or this cast throws. From here on, activity is
        // non-null.
        activity = (XMultiRadioMainActivity) requireActivity();

        // Setup colors of playback FAB button
        binding.fabPlay.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_fab_play));
        binding.fabPlay.setRippleColor(ContextCompat.getColor(activity, R.color.color_fab_ripple));
        binding.fabPlay.setSize(FloatingActionButton.SIZE_NORMAL);

        // Build options
        thumbnailOptions = new ThumbnailOptions();
        artworkOptions = new ArtworkOptions();

        // Sets a pulse period of 2000 ms; the pulse stays stopped until updatePlayState reports
        // playing.
        binding.pulseView.setAnimationDuration(2000);
        binding.pulseView.stopPulse();

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        binding.seekBarVolume.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String tickText, boolean fromUserTouch) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only changes made by the user's touch are written to the music stream. A flag of
                // 0 changes the volume without showing the system volume UI.
                if (fromUserTouch)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        updateBackground();
        updateVolumeBar();
        updateNowPlaying(true);

        binding.btnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                Station station = PlaybackManager.getInstance().getCurrentStation();
                // The current station is passed on as returned, including when it is null.
                activity.setFavoriteAsync(station, 5, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                Station station = PlaybackManager.getInstance().getCurrentStation();
                activity.setFavoriteAsync(station, 5, false);
            }
        });

        // Load the cached theme config
        ThemeConfig themeConfig = activity.appSettings.getThemeConfig();
        // playMode must be set before the start-state block below, because updatePlayState and
        // loadArtwork branch on it. These earlier calls do not use playMode.
        this.playMode = themeConfig != null ?
                themeConfig.getPlayMode() : 4;

        bindClickListeners();

        if (NetworkUtils.isRtl()) {
            setControlIcons();
        }

        // Set the start state of the playback controls
        if (PlaybackManager.getInstance().isLoading()) {
            // While loading, only the buffering indicator is set here; play state and artwork are
            // not touched.
            setBuffering(true);

        } else {
            showIdleState();
            updatePlayState(PlaybackManager.getInstance().isPlaying());

            StreamPlayer.TrackInfo trackInfo = PlaybackManager.getInstance().getTrackInfo();
            // With no track info the URL is null, so loadArtwork shows the default cover.
            String thumbUrl = trackInfo != null ? trackInfo.imageUrl : null;
            loadArtwork(thumbUrl);
        }
    }

    /**
     * The station is read once for all branches. The three playback buttons are refused with a
     * toast only when the activity has flagged a lost connection and the device is also offline
     * right now. The link buttons open a URL only when the station has a non-empty one.
     */
    @Override
    public void onClick(View view) {

        String stationName = null;
        String actionUrl = null;
        Station station = PlaybackManager.getInstance().getCurrentStation();
        if (station != null) {
            stationName = station.getName();
        }

        int itemId = view.getId();
        if (itemId == R.id.btn_collapse) {
            activity.collapseSheetIfOpen();

        } else if (itemId == R.id.fab_play) {
            // Check first if we have an available connection
            if (activity.connectionLost && !NetworkUtils.isOnline(activity)) {
                activity.showToastRes(R.string.str_no_connection);
                return;
            }
            activity.sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");

        } else if (itemId == R.id.btn_next) {
            if (activity.connectionLost && !NetworkUtils.isOnline(activity)) {
                activity.showToastRes(R.string.str_no_connection);
                return;
            }
            activity.sendServiceAction(".action.ACTION_NEXT");

        } else if (itemId == R.id.btn_previous) {
            if (activity.connectionLost && !NetworkUtils.isOnline(activity)) {
                activity.showToastRes(R.string.str_no_connection);
                return;
            }
            activity.sendServiceAction(".action.ACTION_PREVIOUS");

        } else if (itemId == R.id.btn_website) {
            if (station != null) {
                actionUrl = station.getWebsiteUrl();
            }

            if (!TextUtils.isEmpty(actionUrl)) {
                activity.openUrl(stationName, actionUrl);
            }

        } else if (itemId == R.id.btn_share_link) {
            if (station != null) {
                actionUrl = station.getShareUrl();
            }

            if (!TextUtils.isEmpty(actionUrl)) {
                activity.openUrl(stationName, actionUrl);
            }

        } else if (itemId == R.id.btn_facebook) {
            if (station != null) {
                actionUrl = station.getFacebookUrl();
            }

            if (!TextUtils.isEmpty(actionUrl)) {
                activity.openUrl(stationName, actionUrl);
            }

        } else if (itemId == R.id.btn_twitter) {
            if (station != null) {
                actionUrl = station.getTwitterUrl();
            }

            if (!TextUtils.isEmpty(actionUrl)) {
                activity.openUrl(stationName, actionUrl);
            }

        } else if (itemId == R.id.btn_share) {
            // The station is passed as read at the top of this method, even when it is null.
            activity.shareStation(station);
        }
    }

    /**
     * Stops the rotation and releases the pulse view before the base teardown. This relies on
     * binding still being set at this point.
     */
    @Override
    public void onDestroy() {
        stopRotation();
        binding.pulseView.stopPulse();
        binding.pulseView.release();

        super.onDestroy();
    }

    /**
     * Lowers the volume by one step and never goes below 0, so a volume of 0 stays 0. The bar and
     * the stream are updated together.
     */
    public void decreaseVolume() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume--;

            if (volume < 0)
                volume = 0;

            binding.seekBarVolume.setProgress(volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected DragDropBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        // The container is not used; the binding is inflated from the inflater alone.
        return DragDropBinding.inflate(inflater);
    }

    /**
     * Raises the volume by one step and caps it at the stream maximum, so 15 with a maximum of 15
     * stays 15.
     */
    public void increaseVolume() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume++;

            if (volume > maxVolume)
                volume = maxVolume;

            binding.seekBarVolume.setProgress(volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a favorite change only when its id matches the current station. It updates both the
     * station object and the button, and other station ids are ignored.
     */
    public void updateLikeState(long stationId, boolean hasLike) {
        try {
            if (activity != null) {
                Station currentStation = PlaybackManager.getInstance().getCurrentStation();
                if (currentStation != null && currentStation.getId() == stationId) {
                    currentStation.setFavorite(hasLike);
                    binding.btnFavorite.setLiked(hasLike);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
