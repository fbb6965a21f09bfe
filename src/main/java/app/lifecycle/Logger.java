/*
 * Declares level-based logging: a generic log(level, tag, message), an isLoggable check for a tag
 * and level, and per-level shortcuts, some of which also take a Throwable.
 */
package app.lifecycle;

/**
 * Logging calls that LevelLogger implements.
 */
public interface Logger {

    void log(int level, String tag, String message);

    void debug(String tag, String message);

    void debug(String tag, String message, Throwable throwable);

    boolean isLoggable(String tag, int level);

    void verbose(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void warn(String tag, String message, Throwable throwable);

    void error(String tag, String message);

    void error(String tag, String message, Throwable throwable);
}
