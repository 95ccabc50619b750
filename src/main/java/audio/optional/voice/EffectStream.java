package audio.optional.voice;

import com.bytedance.bae.byteaudio.ByteAudioNativeFunctions;

/**
 * Wraps one native effect stream created under an engine handle. streamHandle stays zero when
 * creation failed, and is zeroed by destroy.
 */
public class EffectStream {
    public long handle = 0;
    public long streamHandle = 0;

    public EffectStream(long handle, String path) {
        this.handle = handle;
        // A zero engine handle skips the native call and leaves streamHandle at 0.
        if (handle != 0) {
            this.streamHandle = ByteAudioNativeFunctions.nativeCreateEffectStream(this.handle, path);
        }
    }

    /**
     * Both handles must be nonzero. Calling destroy twice frees the native stream only once.
     */
    public void destroy() {
        // A stream whose engine handle is 0 is never freed here.
        if (streamHandle != 0 && handle != 0) {
            ByteAudioNativeFunctions.nativeDestroyEffectStream(handle, streamHandle);
            // Zeroed so a second destroy does nothing.
            streamHandle = 0;
        }
    }
}
