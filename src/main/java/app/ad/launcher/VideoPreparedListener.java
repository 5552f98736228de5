/*
 * Once the video is prepared, it keeps the player on the activity, starts playback muted and shows
 * the volume button unselected.
 */
package app.ad.launcher;

import android.media.MediaPlayer;
import android.view.View;

import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final LauncherAdActivity activity;

    public VideoPreparedListener(LauncherAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        activity.mediaPlayer = mediaPlayer;

        // Both channels are set to zero, so playback always begins silent.
        mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.start();
        activity.volumeButton.setVisibility(View.VISIBLE);
        activity.volumeButton.setSelected(false);
    }
}
