// Stand-in for the speech recognition engine and its cloud service, written for this project.
// An engine initialises once "appid" and "asr_cluster" are set; directives then return 0, start
// (1000) is answered with message 1001 and stop (1100) with 1002. The recognition server is
// played by handing messages to the listener registered last, through serverMessage(). Engines
// stay live from createEngine until destroyEngine; liveEngines() counts them.
package com.bytedance.speech.speechengine;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SpeechEngine {

    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Set<Long> LIVE = ConcurrentHashMap.newKeySet();
    private static volatile SpeechListener sListener;

    private final Map<String, Object> options = new HashMap<>();
    private long handle;
    private boolean initialised;

    public long createEngine() {
        handle = HANDLES.incrementAndGet();
        LIVE.add(handle);
        return handle;
    }

    public void destroyEngine(long handle) {
        if (handle == this.handle && LIVE.remove(handle)) {
            options.clear();
            initialised = false;
        }
    }

    public static int liveEngines() {
        return LIVE.size();
    }

    public int setOptionString(long handle, String key, String value) {
        return setOption(handle, key, value);
    }

    public int setOptionInt(long handle, String key, int value) {
        return setOption(handle, key, value);
    }

    public int setOptionBoolean(long handle, String key, boolean value) {
        return setOption(handle, key, value);
    }

    private int setOption(long handle, String key, Object value) {
        if (handle != this.handle) {
            return -1;
        }
        options.put(key, value);
        return 0;
    }

    /** 0 once appid and asr_cluster are set, else -700. */
    public int initEngine(long handle) {
        initialised = handle == this.handle && isSet("appid") && isSet("asr_cluster");
        return initialised ? 0 : -700;
    }

    private boolean isSet(String key) {
        Object value = options.get(key);
        return value instanceof String && !((String) value).isEmpty();
    }

    public void setListener(SpeechListener listener) {
        sListener = listener;
    }

    /** 0 while initialised, else -701. */
    public int sendDirective(long handle, int directive, String data) {
        if (!initialised || handle != this.handle) {
            return -701;
        }
        if (directive == 1000) {
            serverMessage(1001, "");
        } else if (directive == 1100) {
            serverMessage(1002, "");
        }
        return 0;
    }

    /** Hands a message, as the recognition server sends it, to the listener registered last. */
    public static void serverMessage(int type, String json) {
        SpeechListener listener = sListener;
        if (listener != null) {
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            listener.onSpeechMessage(type, data, data.length);
        }
    }
}
