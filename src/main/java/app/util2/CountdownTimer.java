/*
 * Runs a once-per-second countdown and reports start, each tick, pause and finish to a listener.
 * start replaces any running Timer, and its task posts each tick to a Handler, so the decrement
 * and the listener calls run on the thread that called start. When the count reaches zero, finish
 * stops the timer and resets the remaining count to the full duration.
 */
package app.util2;

import android.os.Handler;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The timer and both counters are static, so every instance shares one countdown; starting a
 * second one cancels the first timer.
 */
public class CountdownTimer {
    static Timer timer;
    static int totalSeconds;
    static int remainingSeconds;
    CountdownListener listener;

    public CountdownTimer() {
    }

    public CountdownTimer(int totalSeconds, CountdownListener listener) {
        setDuration(totalSeconds);
        setListener(listener);
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The no-argument Handler binds to the calling thread's Looper, so start must run on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            remainingSeconds--;
                            // Formats the remaining seconds as mm:ss, so 125 gives "02:05". Hours
                            // are dropped, so 3700 gives "01:40".
                            String time = String.format(Locale.getDefault(), "%02d:%02d",
                                    TimeUnit.SECONDS.toMinutes(remainingSeconds) % 60,
                                    TimeUnit.SECONDS.toSeconds(remainingSeconds) % 60);
                            if (listener != null) {
                                listener.onTick(remainingSeconds, time);
                            }
                            if (remainingSeconds == 0) {
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // The first tick comes one second after scheduling, so the listener sees onStart before
        // any onTick.
        timer.schedule(timerTask, 1000, 1000);
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setDuration(int totalSeconds) {
        CountdownTimer.totalSeconds = totalSeconds;
        remainingSeconds = totalSeconds;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public boolean hasTimeLeft() {
        // True from start until finish, paused or not; a fresh or finished timer returns false, so
        // pause and resume do nothing then.
        return timer != null;
    }

    public void pause() {
        if (hasTimeLeft()) {
            if (timer != null) {
                // The cancelled timer stays non-null, so hasTimeLeft stays true and resume can
                // restart it. remainingSeconds is kept, so the countdown continues from where it
                // stopped.
                timer.cancel();
            }
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void resume() {
        if (hasTimeLeft()) {
            start();
        }
    }

    public void finish() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Resets the count so a later start runs the full duration again.
        remainingSeconds = totalSeconds;
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface CountdownListener {
        public void onStart();

        public void onTick(int secondsLeft, String timeText);

        public void onPause();

        public void onFinish();
    }
}
