/*
 * Lets app code observe activity lifecycle events through a listener whose methods have empty
 * defaults, instead of implementing the framework callback interface directly. On API 14 and later
 * the tracker creates a registry that wraps each listener in an
 * Application.ActivityLifecycleCallbacks, registers the wrapper with the application and keeps it
 * in a set so that unregister can hand the same wrappers back. Below API 14 no registry exists, so
 * register returns false and unregister does nothing.
 */
package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ActivityLifecycleTracker {
    private final Application application;
    /**
     * Stays null below API 14, and both register and unregister check it first, so the API 14
     * calls in the registry never run on older devices.
     */
    private CallbackRegistry delegate;

    public ActivityLifecycleTracker(Context context) {
        // Holding the application context means the tracker keeps no reference to the passed
        // activity or other short-lived context.
        application = (Application) context.getApplicationContext();

        if (Build.VERSION.SDK_INT >= 14) {
            delegate = new CallbackRegistry(application);
        }
    }

    public void unregister() {
        if (delegate != null) {
            delegate.unregisterAll();
        }
    }

    public boolean register(ActivityLifecycleListener listener) {
        // Returns false at once when there is no registry; otherwise returns what the registry
        // reports.
        return (delegate != null) && delegate.register(listener);
    }

    /**
     * Every method has an empty default, so subclasses override only the events they need; the
     * names follow the framework's callback names.
     */
    public static abstract class ActivityLifecycleListener{
        public void onActivityStarted(Activity activity) {}
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivityDestroyed(Activity activity) {}
    };

    private static class CallbackRegistry {
        private final Application application;
        /**
         * Holds the wrappers made by register so unregisterAll can pass the same objects back;
         * registering one listener twice adds two distinct wrappers, and each event then reaches
         * it twice.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks;

        CallbackRegistry(Application application) {
            this.callbacks = new HashSet<>();
            this.application = application;
        }

        @TargetApi(14)
        private void unregisterAll() {
            // Each stored wrapper is unregistered but stays in the set, so a later call passes the
            // same wrappers again.
            Iterator<Application.ActivityLifecycleCallbacks> iterator = this.callbacks.iterator();
            while (iterator.hasNext()) {
                Application.ActivityLifecycleCallbacks callback = iterator.next();
                this.application.unregisterActivityLifecycleCallbacks(callback);
            }
        }

        @TargetApi(14)
        private boolean register(ActivityLifecycleListener listener) {
            if (application != null) {
                // Each framework callback forwards its arguments unchanged to the listener method
                // of the same name.
                Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        listener.onActivityCreated(activity, savedInstanceState);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        listener.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        listener.onActivityResumed(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        listener.onActivityPaused(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        listener.onActivityStopped(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        listener.onActivitySaveInstanceState(activity, outState);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        listener.onActivityDestroyed(activity);
                    }
                };
                // The wrapper is registered before it is stored, and true is returned only on this
                // path.
                this.application.registerActivityLifecycleCallbacks(callback);
                this.callbacks.add(callback);
                return true;
            } else {
                return false;
            }
        }
    }
}
