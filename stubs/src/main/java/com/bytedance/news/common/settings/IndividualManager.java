// Stand-in for the settings library's per-id settings manager, written for this project:
// updateSettings asks the configured RequestService on a worker thread and hands the settings it
// got to every listener, on the main thread for those registered so.
package com.bytedance.news.common.settings;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.news.common.settings.api.Response;
import com.bytedance.news.common.settings.api.SettingsData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import audio.main.SettingsChangeListener;

public class IndividualManager {
    private static final Map<String, IndividualManager> MANAGERS = new ConcurrentHashMap<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "settings");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<SettingsChangeListener, Boolean> listeners = new ConcurrentHashMap<>();
    private LazyConfig lazyConfig;
    private SettingsConfig config;

    public static IndividualManager obtainManager(String id) {
        return MANAGERS.computeIfAbsent(id, key -> new IndividualManager());
    }

    public synchronized void init(LazyConfig lazyConfig) {
        this.lazyConfig = lazyConfig;
        config = null;
    }

    public void registerListener(SettingsChangeListener listener, boolean mainThread) {
        listeners.put(listener, mainThread);
    }

    public void unregisterListener(SettingsChangeListener listener) {
        listeners.remove(listener);
    }

    /** Fetches even when force is false: the stand-in keeps no fetch times. */
    public void updateSettings(boolean force) {
        WORKER.execute(() -> {
            Response response = getConfig().requestService.request();
            if (response != null && response.success && response.settingsData != null) {
                notifyListeners(response.settingsData);
            }
        });
    }

    private synchronized SettingsConfig getConfig() {
        if (config == null) {
            config = lazyConfig.create();
        }
        return config;
    }

    private void notifyListeners(SettingsData data) {
        Handler main = new Handler(Looper.getMainLooper());
        for (Map.Entry<SettingsChangeListener, Boolean> entry : listeners.entrySet()) {
            SettingsChangeListener listener = entry.getKey();
            if (entry.getValue()) {
                main.post(() -> listener.onSettingsUpdate(data));
            } else {
                listener.onSettingsUpdate(data);
            }
        }
    }
}
