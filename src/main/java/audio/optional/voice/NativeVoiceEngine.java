/*
 * Implements VoiceEngine by passing each call to ByteAudioNativeFunctions along with a native
 * instance handle fetched once in the constructor. The constructor first loads the shared library
 * if no earlier instance has done so. Each native-backed method checks the handle first, and when
 * it is zero it returns -1, false or null, or does nothing. Event handlers are wrapped in proxies
 * kept in a list so that removal can find the native registration for a handler. Streams are
 * wrapper objects bound to the engine handle and are released through their own destroy methods.
 */
package audio.optional.voice;

import com.bytedance.bae.byteaudio.ByteAudioEventHandlerProxy;
import com.bytedance.bae.byteaudio.ByteAudioFilterProxy;
import com.bytedance.bae.byteaudio.ByteAudioNativeFunctions;
import com.bytedance.bae.byteaudio.ByteAudioStreamBuffer;

import java.util.ArrayList;
import java.util.List;

public class NativeVoiceEngine extends VoiceEngine {

    /**
     * Comes from nativeGetInstance. If it is zero, every call in this class takes its fallback
     * branch.
     */
    private long nativeHandle = 0;
    /**
     * Static, so only the first engine constructed in the class triggers loadLibrary.
     */
    private static boolean libraryLoaded = false;

    /**
     * Holds only proxies whose native registration returned a nonzero handle.
     */
    private List<ByteAudioEventHandlerProxy> eventHandlers = new ArrayList<ByteAudioEventHandlerProxy>();

    public NativeVoiceEngine() {
        if (!libraryLoaded) {
            // The load runs before nativeGetInstance so that the native method can be bound from
            // this library.
            System.loadLibrary("byteaudio_unittests");
            libraryLoaded = true;
        }
        nativeHandle = ByteAudioNativeFunctions.nativeGetInstance();
    }

    public void reset() {

    }

    @Override
    public int setServerConfig(String serverConfig) {
        if (nativeHandle != 0) {
            return ByteAudioNativeFunctions.nativeSetServerConfigure(nativeHandle, serverConfig);
        }
        else {
            return -1;
        }
    }

    @Override
    public void addEventHandler(EventHandler handler) {
        // The proxy is built even without an instance, but it is passed to proxy.a and added to
        // the list only when registration returns a nonzero value. Otherwise the handler is
        // silently not added.
        ByteAudioEventHandlerProxy proxy = new ByteAudioEventHandlerProxy(handler);
        if (nativeHandle != 0) {
            long proxyHandle = ByteAudioNativeFunctions.nativeAddEventHandler(nativeHandle, proxy);
            if (proxyHandle != 0) {
                proxy.a(proxyHandle);
                eventHandlers.add(proxy);
            }
        }
    }

    @Override
    public void removeEventHandler(EventHandler handler) {
        if (nativeHandle != 0) {
            // Compares proxy.b with the handler by reference. Only the first match is removed, so
            // a handler added twice needs two remove calls.
            for (int i = 0; i < eventHandlers.size(); i++) {
                ByteAudioEventHandlerProxy proxy = eventHandlers.get(i);
                if (proxy.b == handler) {
                    // Passes the proxy.a value that was stored when the handler was added.
                    ByteAudioNativeFunctions.nativeRemoveEventHandler(nativeHandle, proxy.a);
                    eventHandlers.remove(proxy);
                    // Returns straight after the removal, so the index loop never continues over
                    // the shrunk list.
                    return;
                }
            }
        }
    }

    @Override
    public AudioStream createAudioStream(String path) {
        if (nativeHandle != 0) {
            // The stream gets the engine handle. The null returned in the other branch is turned
            // into -1 by destroyAudioStream.
            return new AudioStream(nativeHandle, path);
        }
        else {
            return null;
        }
    }

    @Override
    public int destroyAudioStream(AudioStream stream) {
        // A null stream, as create returns while there is no native instance, gives -1.
        if (stream == null) {
            return -1;
        }
        stream.destroy();
        return 0;
    }

    @Override
    public EffectStream createEffectStream(String path) {
        if (nativeHandle != 0) {
            return new EffectStream(nativeHandle, path);
        }
        else {
            return null;
        }
    }

    @Override
    public int destroyEffectStream(EffectStream stream) {
        // Same null check as destroyAudioStream.
        if (stream == null) {
            return -1;
        }
        stream.destroy();
        return 0;
    }

    @Override
    public AuxStream createAuxStream(String path) {
        if (nativeHandle != 0) {
            return new AuxStream(nativeHandle, path);
        }
        else {
            return null;
        }
    }

    @Override
    public int destroyAuxStream(AuxStream stream) {
        if (stream == null) {
            return -1;
        }
        // Returns 0 even for an AuxStream with no native stream, because destroy then does
        // nothing.
        stream.destroy();
        return 0;
    }

    @Override
    public void setEnableSpeakerphone(boolean enable) {
        if (nativeHandle != 0) {
            ByteAudioNativeFunctions.nativeSetEnableSpeakerphone(nativeHandle, enable);
        }
    }

    @Override
    public void setDefaultSpeakerphone(boolean enable) {
        if (nativeHandle != 0) {
            ByteAudioNativeFunctions.nativeSetDefaultSpeakerphone(nativeHandle, enable);
        }
    }

    @Override
    public void enableAudioRoute(boolean enable) {
        if (nativeHandle != 0) {
            ByteAudioNativeFunctions.nativeEnableAudioRoute(nativeHandle, enable);
        }
    }

    @Override
    public int enableEarMonitor(boolean enable) {
        // Returns 0 whether or not the handle exists; nothing from the native call is passed back.
        if (nativeHandle != 0) {
            ByteAudioNativeFunctions.nativeEnableEarMonitor(nativeHandle, enable);
        }
        return 0;
    }

    @Override
    public int setExternalAudioSource(boolean enable, int sampleRate, int nChannel, int format, int trackNumber) {
        // Like enableEarMonitor, the result is always 0, even when there is no instance and the
        // setting was not applied.
        if (nativeHandle != 0) {
            ByteAudioNativeFunctions.nativeSetExternalAudioSource(nativeHandle, enable, sampleRate, nChannel, format, trackNumber);
        }
        return 0;
    }

    @Override
    public boolean isExternalAudioSource() {
        if (nativeHandle != 0) {
            return ByteAudioNativeFunctions.nativeIsExternalAudioSource(nativeHandle);
        }
        else {
            return false;
        }
    }

    @Override
    public int pushExternalAudioBuffer(ByteAudioStreamBuffer buffer) {
        // Returns the native result, or -1 when there is no instance.
        if (nativeHandle != 0) {
            return ByteAudioNativeFunctions.nativePushExternalAudioBuffer(nativeHandle, buffer);
        }
        else {
            return -1;
        }
    }

    @Override
    public int pullExternalAudioBuffer(ByteAudioStreamBuffer buffer) {
        if (nativeHandle != 0) {
            return ByteAudioNativeFunctions.nativePullExternalAudioBuffer(nativeHandle, buffer);
        }
        else {
            return -1;
        }
    }

    @Override
    public void setInputFilter(ByteAudioFilterProxy filter) {
        // With no instance the filter is never installed and no error is reported. setOutputFilter
        // behaves the same way.
        if (nativeHandle != 0) {
            ByteAudioNativeFunctions.nativeSetInputFilter(nativeHandle, filter);
        }
    }

    @Override
    public void setOutputFilter(ByteAudioFilterProxy filter) {
        if (nativeHandle != 0) {
            ByteAudioNativeFunctions.nativeSetOutputFilter(nativeHandle, filter);
        }
    }

    @Override
    public void enableLocalAudio(boolean enable) {
        // Does nothing when there is no instance.
        if (nativeHandle != 0) {
            ByteAudioNativeFunctions.nativeEnableLocalAudio(nativeHandle, enable);
        }
    }
}
