package com.evtaNex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Rings the default alarm sound and vibrates for an appointment reminder until it is stopped
 * (NotificationDismissReceiver) or RING_TIME_MILLIS has passed.
 */
public class AlarmService extends Service {

    /**
     * 60 * 1000 ms is one minute.
     */
    static final long RING_TIME_MILLIS = 60 * 1000;

    MediaPlayer player;
    Vibrator vibrator;
    /**
     * Created on the thread that creates the service, so stopRunnable runs on that thread.
     */
    Handler handler = new Handler();
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A reminder that comes while the alarm rings only restarts the time limit.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start builds the player and vibration. Later starts leave both running
        // and only reset the time limit.
        if (player == null) {
            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // Devices without an alarm sound set fall back to the notification sound.
            if (alarmUri == null) {
                alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            player = new MediaPlayer();
            // If sound setup throws, player stays set, so vibration still starts and later starts
            // do not try the sound again.
            try {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                player.setDataSource(this, alarmUri);
                // Looping keeps the sound going until the service stops, however short the sound
                // is.
                player.setLooping(true);
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // One second on, one second off, repeated from index 0 until cancelled.
            vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }
        // Removing the pending stop first leaves only one stop scheduled, counted from the latest
        // start.
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, RING_TIME_MILLIS);
        // After the system kills the service, it is not restarted, so the alarm does not ring
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending stop is dropped so it cannot fire after the service is gone.
        handler.removeCallbacks(stopRunnable);
        if (player != null) {
            // Releasing the player ends the looping sound. Setting it to null matches the check in
            // onStartCommand.
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
