/*
 * Gives user feedback on an alert: alert() hands off to createPlayer when beeping is on and asks
 * the system vibrator for a 200 ms pulse when vibration is on. createPlayer configures a
 * MediaPlayer for music playback, choosing AudioAttributes on Lollipop and later or the legacy
 * stream type before that. It also wires completion and error listeners that stop, reset and
 * release the player. The constructor needs an Activity so it can route the volume keys to the
 * music stream.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

public final class BeepAndVibrate {

    /**
     * Application context rather than the activity, so holding this object does not keep the
     * activity reachable.
     */
    private final Context appContext;
    private boolean vibrateEnabled = false;
    private boolean beepEnabled = true;

    public BeepAndVibrate(Activity activity) {
        // Volume keys on this activity then adjust STREAM_MUSIC, the same stream the player is set
        // up for.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        appContext = activity.getApplicationContext();
    }

    /**
     * Synchronized so concurrent alerts on one instance run one at a time.
     */
    public synchronized void alert() {
        if (beepEnabled) {
            createPlayer();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200L);
            }
        }
    }

    private static boolean onPlayerError(MediaPlayer player, int what, int extra) {
        Log.w("BeepAndVibrate", new StringBuilder().append("Failed to beep ").append(what).append(", ").append(extra).toString());
        player.stop();
        player.reset();
        player.release();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener for the same player.
        return true;
    }

    private static void releasePlayer(MediaPlayer player) {
        player.stop();
        player.reset();
        player.release();
    }

    public MediaPlayer createPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        mediaPlayer.setOnCompletionListener((mediaPlayer1) -> {
            releasePlayer(mediaPlayer1);
        });
        mediaPlayer.setOnErrorListener((mediaPlayer1, i, i1) -> {
            return onPlayerError(mediaPlayer1, i, i1);
        });
        mediaPlayer.release();
        return null;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

}
