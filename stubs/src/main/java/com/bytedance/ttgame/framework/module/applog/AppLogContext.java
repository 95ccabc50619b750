// Stand-in for the host's app log context, written for this project: a device id made once per
// process in place of the one the log server assigns.
package com.bytedance.ttgame.framework.module.applog;

import java.util.UUID;

public final class AppLogContext {
    private static final AppLogContext INSTANCE = new AppLogContext();
    private final String serverDeviceId = UUID.randomUUID().toString();

    public static AppLogContext getInstance() {
        return INSTANCE;
    }

    public String getServerDeviceId() {
        return serverDeviceId;
    }
}
