/*
 * Maps each activity to the ActivityLifecycleRegistry attached to it, in a WeakHashMap, so the map
 * alone does not keep a finished activity reachable; register and unregister lock on the class, so
 * each map change and its attach or detach happen as one step.
 */
package audio.optional.voice;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * At most one LifecycleCallback per activity; registering again replaces it.
 */
public final class ActivityLifecycleHelper {

    private static final Map<Activity, ActivityLifecycleRegistry> registries = new WeakHashMap<>();

    private ActivityLifecycleHelper() {
    }

    public static synchronized void register(Activity activity, ActivityLifecycleRegistry.LifecycleCallback callback) {
        unregister(activity);
        ActivityLifecycleRegistry registry = new ActivityLifecycleRegistry(callback);
        registries.put(activity, registry);
        activity.registerActivityLifecycleCallbacks(registry);
    }

    public static synchronized void unregister(Activity activity) {
        ActivityLifecycleRegistry registry = registries.remove(activity);
        if (registry != null) {
            activity.unregisterActivityLifecycleCallbacks(registry);
        }
    }
}
