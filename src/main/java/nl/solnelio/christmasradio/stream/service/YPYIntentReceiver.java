/*
 * Turns broadcasts from the system and from the playback notification's buttons into start
 * requests for YPYStreamService. onReceive matches the action against the audio-becoming-noisy
 * event and against the package name plus a fixed suffix. Where a command could clash with
 * playback, it first checks the shared PlaybackManager. It then hands the suffix to
 * startServiceAction, which adds the package name back, so the service compares the same full
 * action string.
 */
package nl.solnelio.christmasradio.stream.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import unnamed.DeviceUtils;
import unnamed.PlaybackManager;

public class YPYIntentReceiver extends BroadcastReceiver{
    public static final String TAG = YPYIntentReceiver.class.getSimpleName();
    public YPYIntentReceiver() {
    }

    /**
     * Builds an explicit intent to the service. From Android 8 on, a start from the background
     * must be a foreground-service start, after which the service is expected to call
     * startForeground soon; older versions use a plain start. Failures are printed and dropped.
     */
    private void startServiceAction(Context context, String action) {
        try {
            Intent intent = new Intent(context, YPYStreamService.class);
            intent.setAction(context.getPackageName()+action);
            if (DeviceUtils.isAtLeastOreo()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String intentAction = (intent != null) ? intent.getAction() : null;

            if (intentAction != null && !TextUtils.isEmpty(intentAction)) {
                String package_name = context.getPackageName();
                if (intentAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

                    // Audio is about to come out of the speaker, so playback is toggled only while
                    // something plays; an unplug while paused does not start the stream.
                    if (PlaybackManager.getInstance().isPlaying()) {
                        startServiceAction(context, ".action.ACTION_TOGGLE_PLAYBACK");
                    }
                } else if (intentAction.equals(package_name+ ".action.ACTION_NEXT")) {

                    // Next and previous are dropped while PlaybackManager reports a load. Toggle
                    // and stop below pass through unconditionally.
                    if (!PlaybackManager.getInstance().isLoading()) {
                        startServiceAction(context,".action.ACTION_NEXT");
                    }
                } else if (intentAction.equals(package_name+ ".action.ACTION_PREVIOUS")) {

                    if (!PlaybackManager.getInstance().isLoading()) {
                        startServiceAction(context,".action.ACTION_PREVIOUS");
                    }
                } else if (intentAction.equals(package_name+".action.ACTION_TOGGLE_PLAYBACK")) {
                    startServiceAction(context,".action.ACTION_TOGGLE_PLAYBACK");
                } else if (intentAction.equals(package_name+".action.ACTION_STOP")) {

                    startServiceAction(context,".action.ACTION_STOP");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
