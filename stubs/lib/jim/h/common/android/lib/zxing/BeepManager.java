/*
 * Stand-in for the device side of the zxing capture helper's BeepManager
 * (jim.h.common.android.lib.zxing), a helper library no package registry serves. Written from the
 * app's calls: after a read it beeps (a short tone from ToneGenerator; only when the config asks
 * for it and the ringer is in normal mode) and vibrates when the config asks for it.
 */
package jim.h.common.android.lib.zxing;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;

public final class BeepManager {

    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private final ZXingLibConfig config;
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity, ZXingLibConfig config) {
        this.activity = activity;
        this.config = config;
        updatePrefs();
    }

    /** Reads the config and the ringer mode again. */
    public void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = config.playBeepSound
                && (audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        vibrate = config.vibrateOnDecoded;
        if (playBeep && toneGenerator == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 50);
            } catch (RuntimeException e) {
                toneGenerator = null;
            } catch (LinkageError e) {
                toneGenerator = null;
            }
        }
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MS);
            }
        }
    }
}
