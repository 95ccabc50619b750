package audio.optional.voice;

import com.bytedance.bae.byteaudio.ByteAudioStreamBuffer;

/**
 * Holds the callback an AuxStream hands its audio data to.
 */
public class AuxSink {
    /**
     * Gets the stream the data came from along with the buffer holding it.
     */
    public interface Callback {
        void onData(AuxStream stream, ByteAudioStreamBuffer buffer);
    }
}
