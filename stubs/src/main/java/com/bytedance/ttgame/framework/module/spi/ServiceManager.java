// Stand-in for the host framework's service registry, written for this project: each interface
// gets the one implementation registered under META-INF/services, created once and shared.
package com.bytedance.ttgame.framework.module.spi;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceManager get() {
        return INSTANCE;
    }

    /** Returns null when nothing is registered for the interface. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            Iterator<T> it = ServiceLoader.load(type, type.getClassLoader()).iterator();
            if (!it.hasNext()) {
                return null;
            }
            service = it.next();
            services.put(type, service);
        }
        return (T) service;
    }
}
