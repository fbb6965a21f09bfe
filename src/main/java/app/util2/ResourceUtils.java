/*
 * Looks up resource ids by name at runtime in the app's package, for drawables, view ids and
 * strings. Resources.getIdentifier returns 0 when no resource of that name and type exists.
 */
package app.util2;

import com.evtaNex.MyApplication;

public class ResourceUtils {
    public static int getDrawableId(String name) {
        return MyApplication.getAppContext().getResources().getIdentifier(name,
                "drawable", MyApplication.getAppPackage());
    }

    public static int getViewId(String name) {
        return MyApplication.getAppContext().getResources().getIdentifier(name,
                "id", MyApplication.getAppPackage());
    }

    public static int getStringId(String name) {
        return MyApplication.getAppContext().getResources().getIdentifier(name,
                "string", MyApplication.getAppPackage());
    }
}
