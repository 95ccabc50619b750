/*
 * Wraps one native aux stream that is created from an engine handle and a path. The constructor
 * asks the native layer for a stream handle only when the engine handle is nonzero. Nearly every
 * other method passes that stream handle to a native function, and while the handle is zero it
 * returns -1 or null, or does nothing. destroy releases the native stream and zeroes the handle,
 * so later calls get those same fallback results.
 */
package audio.optional.voice;

import com.bytedance.bae.byteaudio.ByteAudioAuxSinkProxy;
import com.bytedance.bae.byteaudio.ByteAudioNativeFunctions;
import com.bytedance.bae.byteaudio.ByteAudioStreamFormat;
import com.bytedance.bae.byteaudio.ByteAudioStreamOption;

public class AuxStream {
    /**
     * Engine handle from the creator. When it is zero no native stream is created, and destroy
     * skips the native release.
     */
    public long handle = 0;
    public int gain;
    public int mode;

    /**
     * Stays zero if the engine handle was zero or the native create returned zero. It is reset to
     * zero after destroy.
     */
    public long streamHandle = 0;
    public ByteAudioAuxSinkProxy sinkProxy;
    public boolean ready;

    public AuxStream(long handle, String path) {
        this.handle = handle;
        if (handle != 0) {
            this.streamHandle = ByteAudioNativeFunctions.nativeCreateAuxStream(this.handle, path);
        }
    }

    public void destroy() {
        // Both handles must be nonzero. Because streamHandle is cleared afterwards, a second
        // destroy call does nothing.
        if (streamHandle != 0 && handle != 0) {
            ByteAudioNativeFunctions.nativeDestroyAuxStream(handle, streamHandle);
            streamHandle = 0;
        }
    }

    public int start() {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamStart(streamHandle);
        }
        else {
            return -1;
        }
    }

    public int stop() {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamStop(streamHandle);
        }
        else {
            return -1;
        }
    }

    public int pause() {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamPause(streamHandle);
        }
        else {
            return -1;
        }
    }

    public int resume() {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamResume(streamHandle);
        }
        else {
            return -1;
        }
    }

    /**
     * The gain field is updated only when the call is forwarded, so on a stream with no handle it
     * keeps its previous value.
     */
    public int setGain(int gain) {
        if (streamHandle != 0) {
            this.gain = gain;
            return ByteAudioNativeFunctions.nativeAuxStreamSetGain(streamHandle, gain);
        }
        else {
            return -1;
        }
    }

    public int setFormat(ByteAudioStreamFormat format) {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamSetFormat(streamHandle, format);
        }
        else {
            return -1;
        }
    }

    public int setValue(int key, ByteAudioStreamOption value) {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamSetValue(streamHandle, key, value);
        }
        else {
            return -1;
        }
    }

    public ByteAudioStreamOption getValue(int key) {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamGetValue(streamHandle, key);
        }
        else {
            return null;
        }
    }

    /**
     * The proxy is built and kept in sinkProxy even without a native stream. It is registered
     * natively only when the stream handle is nonzero.
     */
    public void setSink(AuxSink.Callback sink) {
        sinkProxy = new ByteAudioAuxSinkProxy(sink, this);
        if (streamHandle != 0) {
            ByteAudioNativeFunctions.nativeAuxStreamSetSink(streamHandle, sinkProxy);
        }
    }

    public void setPath(String path) {
        if (streamHandle != 0) {
            ByteAudioNativeFunctions.nativeAuxStreamSetPath(streamHandle, path);
        }
    }

    public String getName() {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamGetName(streamHandle);
        }
        else {
            return null;
        }
    }

    /**
     * -1 is the fallback when there is no native stream.
     */
    public long getId() {
        if (streamHandle != 0) {
            return ByteAudioNativeFunctions.nativeAuxStreamGetId(streamHandle);
        }
        else {
            return -1;
        }
    }
}
