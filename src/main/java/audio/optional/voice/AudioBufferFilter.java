/*
 * Declares a single hook that takes an audio stream buffer and returns an int result.
 */
package audio.optional.voice;

import com.bytedance.bae.byteaudio.ByteAudioStreamBuffer;

public abstract class AudioBufferFilter {
    public abstract int process(ByteAudioStreamBuffer buffer);
}
