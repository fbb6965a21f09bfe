/*
 * Wraps one private SharedPreferences file, named by the subclass, with string get and put
 * helpers. Writes go through a single shared editor and are applied asynchronously unless the
 * caller defers saving.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtaNex.MyApplication;

public class BasePrefs {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public BasePrefs(String target){
        prefs = MyApplication.getAppContext().getSharedPreferences(target, Context.MODE_PRIVATE);
        editor = MyApplication.getAppContext().getSharedPreferences(target, Context.MODE_PRIVATE).edit();
    }

    public void removeKeyOptionally(String key, Boolean shouldSave){
        editor.remove(key);
        if(shouldSave)
            applyChanges();
    }

    public void putString(String key, String value){
        this.putStringOptionally(key, value, true);
    }

    /**
     * With shouldSave false, the change stays pending in the editor until a later call applies it.
     */
    public void putStringOptionally(String key, String value, Boolean shouldSave){
        editor.putString(key, value);
        if(shouldSave)
            applyChanges();
    }

    public String getString(String key){
        return prefs.getString(key, null);
    }

    public boolean hasKey(String key){
        return (this.getString(key) != null);
    }

    protected void applyChanges(){
        editor.apply();
    }
    public void removeAndApply(String key){
        this.removeKeyOptionally(key, true);
    }

    public void clearAll(){
        // Uses commit, so the clear is written synchronously, unlike the apply used elsewhere.
        editor.clear().commit();
    }
}
