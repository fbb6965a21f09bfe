/*
 * Gives BasePrefs access to the private "LocalData" preferences file.
 */
package app.prefs;

public class LocalPrefs extends BasePrefs {
    public LocalPrefs(){
        super("LocalData");
    }
}
