/*
 * Writes messages to the Android log, dropping any whose priority is below a threshold that
 * defaults to INFO. Every level method and log go through isLoggable, which compares priorities
 * only and ignores the tag; printLog with force set writes regardless of the threshold.
 */
package app.lifecycle;

import android.util.Log;

public class LevelLogger implements Logger {
    /**
     * Uses the Log priority constants, where VERBOSE < DEBUG < INFO < WARN < ERROR; with the
     * default INFO, debug and verbose output is dropped.
     */
    private int level = Log.INFO;

    public LevelLogger() {}

    public LevelLogger(int level) {
        this.level = level;
    }

    @Override
    public void log(int level, String tag, String message) {
        printLog(level, tag, message, false);
    }

    public void printLog(int level, String tag, String message,
                         boolean force) {
        if (force || isLoggable(tag, level)) {
            Log.println(level, tag, message);
        }
    }

    @Override
    public void debug(String tag, String message){
        debug(tag, message, null);
    }

    @Override
    public void debug(String tag, String message, Throwable throwable){
        if(isLoggable(tag, Log.DEBUG))
            Log.d(tag, message, throwable);
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // A message passes when its priority is at least the threshold: with threshold WARN, error
        // passes and info does not.
        return (this.level <= level);
    }

    @Override
    public void verbose(String tag, String message){
        verbose(tag, message, null);
    }

    public void verbose(String tag, String message, Throwable throwable){
        if(isLoggable(tag, Log.VERBOSE))
            Log.v(tag, message, throwable);
    }

    @Override
    public void info(String tag, String message){
        info(tag, message, null);
    }

    public void info(String tag, String message, Throwable throwable){
        if(isLoggable(tag, Log.INFO))
            Log.i(tag, message, throwable);
    }

    @Override
    public void warn(String tag, String message){
        warn(tag, message, null);
    }

    @Override
    public void warn(String tag, String message, Throwable throwable){
        if(isLoggable(tag, Log.WARN))
            Log.w(tag, message, throwable);
    }

    @Override
    public void error(String tag, String message){
        error(tag, message, null);
    }

    @Override
    public void error(String tag, String message, Throwable throwable){
        if(isLoggable(tag, Log.ERROR))
            Log.e(tag, message, throwable);
    }
}
