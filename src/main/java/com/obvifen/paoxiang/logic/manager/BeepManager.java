/*
 * Plays a short beep on the notification stream at full volume and vibrates for the same DURATION
 * in milliseconds. The ToneGenerator is created on first use and released by close. The next beep
 * after close creates a new one. Both methods hold the instance lock, so close cannot release the
 * generator while a beep is being started.
 */
package com.obvifen.paoxiang.logic.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Short beep and vibration, e.g. when a checkpoint is reached.
 */
public class BeepManager {
    private static final int DURATION = 200;

    private final Vibrator vibrator;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, DURATION);
        // The vibrator service may be absent. In that case only the tone plays.
        if (vibrator != null) {
            vibrator.vibrate(DURATION);
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
