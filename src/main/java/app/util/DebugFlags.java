/*
 * Holds one global debug switch, fixed at false.
 */
package app.util;

public class DebugFlags {

    public static final Boolean debugEnabled = false;

}
