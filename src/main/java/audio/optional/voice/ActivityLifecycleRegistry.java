/*
 * Adapts Android's ActivityLifecycleCallbacks to the five-method LifecycleCallback.
 * ActivityLifecycleHelper builds one per activity and attaches it with
 * Activity.registerActivityLifecycleCallbacks, which reports that activity's events only, so each
 * callback hears a single activity.
 */
package audio.optional.voice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Passes one activity's start, resume, pause, stop and destroy to a LifecycleCallback.
 */
public class ActivityLifecycleRegistry implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleCallback {
        void onStart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);
    }

    private final LifecycleCallback callback;

    /**
     * Package-private, so registries are made inside this package, as ActivityLifecycleHelper
     * does.
     */
    ActivityLifecycleRegistry(LifecycleCallback callback) {
        this.callback = callback;
    }

    /**
     * Creation and saved-state events are dropped, since LifecycleCallback has no method for them.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        callback.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        callback.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        callback.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        callback.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        callback.onDestroy(activity);
    }
}
