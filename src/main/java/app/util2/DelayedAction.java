/*
 * Runs a callback once after a delay by posting a Runnable to a Handler made in the constructor.
 * It must therefore be constructed on a thread with a Looper, and the callback runs on that
 * thread.
 */
package app.util2;

import android.os.Handler;

public class DelayedAction {
    private Handler handler;
    private Runnable runnable;

    public interface TaskCallback {
        void execute();
    }


    /**
     * Execute callback after delay
     */
    public DelayedAction(TaskCallback taskCallback, long delayMillis) {
        if(this.runnable != null) this.handler.removeCallbacks(this.runnable);
        this.handler = new Handler();
        this.runnable = new Runnable() {
            @Override
            public void run() {
                taskCallback.execute();
            }
        };
        this.handler.postDelayed(this.runnable, delayMillis);
    }
}
