// Stand-in for the host SDK's monitor, written for this project: each event is logged under the
// tag SdkMonitor instead of being uploaded.
package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import android.util.Log;

import org.json.JSONObject;

public enum SdkMonitorManager {
    INSTANCE;

    public void monitorCommonLog(String event, JSONObject log) {
        Log.i("SdkMonitor", event + " " + log);
    }
}
