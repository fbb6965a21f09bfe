/*
 * Stores app-wide state, the last screen name and an initialization marker, in the "AppData"
 * preferences. Initialization counts as done once any appInit value exists.
 */
package app.prefs;

public class AppPrefs extends BasePrefs {

    public AppPrefs(){
        super("AppData");
    }

    public void setLastScreen(String last_screen){
        putString("lastScreen", last_screen);
    }

    public boolean isAppInitialized(){
        return this.hasKey("appInit");
    }

    public void markAppInitialized(){
        this.putString("appInit", Boolean.TRUE.toString().toUpperCase());
    }

    public String getLastScreen(){
        return getString("lastScreen");
    }
}
