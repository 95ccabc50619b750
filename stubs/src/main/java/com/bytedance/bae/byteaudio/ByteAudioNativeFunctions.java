// Stand-in for the native audio library's class, written for this project.
package com.bytedance.bae.byteaudio;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The native audio device, played in plain Java. One instance handle; stream and event handler
 * handles come from a counter. What is set on a handle is kept in its state map, which tests read
 * through state(handle). Calls on an unknown or destroyed handle return -1 (or null).
 */
public class ByteAudioNativeFunctions {
    private static final Map<Long, Map<String, Object>> states = new ConcurrentHashMap<>();
    private static final Map<Long, Queue<ByteAudioStreamBuffer>> queues = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();
    private static volatile long instance = 0;

    /**
     * What was set on that handle, or null when it is unknown or destroyed.
     */
    public static Map<String, Object> state(long handle) {
        return states.get(handle);
    }

    /**
     * Plays the device: hands the event to every handler registered on that instance.
     */
    public static void dispatchEvent(long instance, int zoneId, int eventId, String info) {
        Map<String, Object> state = states.get(instance);
        if (state != null) {
            for (Object value : new ArrayList<>(state.values())) {
                if (value instanceof ByteAudioEventHandlerProxy) {
                    ((ByteAudioEventHandlerProxy) value).onEvent(zoneId, eventId, info);
                }
            }
        }
    }

    public static synchronized long nativeGetInstance() {
        if (instance == 0) {
            instance = lastHandle.incrementAndGet();
            states.put(instance, new ConcurrentHashMap<>());
            queues.put(instance, new ConcurrentLinkedQueue<>());
        }
        return instance;
    }

    public static int nativeSetServerConfigure(long handle, String serverConfig) {
        return put(handle, "serverConfig", serverConfig);
    }

    public static long nativeAddEventHandler(long handle, ByteAudioEventHandlerProxy proxy) {
        long proxyHandle = lastHandle.incrementAndGet();
        return put(handle, "eventHandler" + proxyHandle, proxy) == 0 ? proxyHandle : 0;
    }

    public static int nativeRemoveEventHandler(long handle, long proxyHandle) {
        Map<String, Object> state = states.get(handle);
        return state != null && state.remove("eventHandler" + proxyHandle) != null ? 0 : -1;
    }

    public static long nativeCreateAudioStream(long handle, String path) {
        return createStream(handle, "audio", path);
    }

    public static int nativeDestroyAudioStream(long handle, long streamHandle) {
        return destroyStream(handle, "audio", streamHandle);
    }

    public static long nativeCreateEffectStream(long handle, String path) {
        return createStream(handle, "effect", path);
    }

    public static int nativeDestroyEffectStream(long handle, long streamHandle) {
        return destroyStream(handle, "effect", streamHandle);
    }

    public static long nativeCreateAuxStream(long handle, String path) {
        return createStream(handle, "aux", path);
    }

    public static int nativeDestroyAuxStream(long handle, long streamHandle) {
        return destroyStream(handle, "aux", streamHandle);
    }

    public static int nativeSetEnableSpeakerphone(long handle, boolean enable) {
        return put(handle, "speakerphone", enable);
    }

    public static int nativeSetDefaultSpeakerphone(long handle, boolean enable) {
        return put(handle, "defaultSpeakerphone", enable);
    }

    public static int nativeEnableAudioRoute(long handle, boolean enable) {
        return put(handle, "audioRoute", enable);
    }

    public static int nativeEnableEarMonitor(long handle, boolean enable) {
        return put(handle, "earMonitor", enable);
    }

    public static int nativeEnableLocalAudio(long handle, boolean enable) {
        return put(handle, "localAudio", enable);
    }

    public static int nativeSetExternalAudioSource(long handle, boolean enable, int sampleRate, int nChannel, int format, int trackNumber) {
        put(handle, "externalAudioFormat", Arrays.asList(sampleRate, nChannel, format, trackNumber));
        return put(handle, "externalAudioSource", enable);
    }

    public static boolean nativeIsExternalAudioSource(long handle) {
        return Boolean.TRUE.equals(get(handle, "externalAudioSource"));
    }

    public static int nativeSetInputFilter(long handle, ByteAudioFilterProxy filter) {
        return put(handle, "inputFilter", filter);
    }

    public static int nativeSetOutputFilter(long handle, ByteAudioFilterProxy filter) {
        return put(handle, "outputFilter", filter);
    }

    /**
     * The input filter runs on the caller's buffer, then a copy of it is queued.
     */
    public static int nativePushExternalAudioBuffer(long handle, ByteAudioStreamBuffer buffer) {
        Queue<ByteAudioStreamBuffer> queue = queues.get(handle);
        if (queue == null) {
            return -1;
        }
        ByteAudioFilterProxy filter = (ByteAudioFilterProxy) get(handle, "inputFilter");
        if (filter != null) {
            filter.process(buffer);
        }
        ByteAudioStreamBuffer copy = new ByteAudioStreamBuffer();
        copy.data = buffer.data == null ? null : buffer.data.clone();
        copy.sampleRate = buffer.sampleRate;
        copy.channels = buffer.channels;
        queue.add(copy);
        return 0;
    }

    /**
     * The oldest queued buffer is copied into the caller's, then the output filter runs on it.
     */
    public static int nativePullExternalAudioBuffer(long handle, ByteAudioStreamBuffer buffer) {
        Queue<ByteAudioStreamBuffer> queue = queues.get(handle);
        ByteAudioStreamBuffer queued = queue == null ? null : queue.poll();
        if (queued == null) {
            return -1;
        }
        buffer.data = queued.data;
        buffer.sampleRate = queued.sampleRate;
        buffer.channels = queued.channels;
        ByteAudioFilterProxy filter = (ByteAudioFilterProxy) get(handle, "outputFilter");
        if (filter != null) {
            filter.process(buffer);
        }
        return 0;
    }

    public static int nativeAuxStreamStart(long streamHandle) {
        return put(streamHandle, "state", "started");
    }

    public static int nativeAuxStreamStop(long streamHandle) {
        return put(streamHandle, "state", "stopped");
    }

    public static int nativeAuxStreamPause(long streamHandle) {
        return put(streamHandle, "state", "paused");
    }

    public static int nativeAuxStreamResume(long streamHandle) {
        return put(streamHandle, "state", "started");
    }

    public static int nativeAuxStreamSetGain(long streamHandle, int gain) {
        return put(streamHandle, "gain", gain);
    }

    public static int nativeAuxStreamSetFormat(long streamHandle, ByteAudioStreamFormat format) {
        return put(streamHandle, "format", format);
    }

    public static int nativeAuxStreamSetValue(long streamHandle, int key, ByteAudioStreamOption value) {
        return put(streamHandle, "value" + key, value);
    }

    public static ByteAudioStreamOption nativeAuxStreamGetValue(long streamHandle, int key) {
        return (ByteAudioStreamOption) get(streamHandle, "value" + key);
    }

    public static int nativeAuxStreamSetSink(long streamHandle, ByteAudioAuxSinkProxy sink) {
        return put(streamHandle, "sink", sink);
    }

    public static int nativeAuxStreamSetPath(long streamHandle, String path) {
        return put(streamHandle, "path", path);
    }

    public static String nativeAuxStreamGetName(long streamHandle) {
        Object path = get(streamHandle, "path");
        return path == null ? null : new File((String) path).getName();
    }

    public static long nativeAuxStreamGetId(long streamHandle) {
        return states.containsKey(streamHandle) ? streamHandle : -1;
    }

    private static long createStream(long handle, String kind, String path) {
        if (handle == 0 || handle != instance) {
            return 0;
        }
        long streamHandle = lastHandle.incrementAndGet();
        states.put(streamHandle, new ConcurrentHashMap<>());
        put(streamHandle, "kind", kind);
        put(streamHandle, "path", path);
        return streamHandle;
    }

    private static int destroyStream(long handle, String kind, long streamHandle) {
        if (handle == 0 || handle != instance || !kind.equals(get(streamHandle, "kind"))) {
            return -1;
        }
        states.remove(streamHandle);
        return 0;
    }

    /**
     * Keeps value under key for a known handle (a null value clears the key) and returns 0, or -1
     * for an unknown handle.
     */
    private static int put(long handle, String key, Object value) {
        Map<String, Object> state = states.get(handle);
        if (state == null) {
            return -1;
        }
        if (value == null) {
            state.remove(key);
        } else {
            state.put(key, value);
        }
        return 0;
    }

    private static Object get(long handle, String key) {
        Map<String, Object> state = states.get(handle);
        return state == null ? null : state.get(key);
    }
}
