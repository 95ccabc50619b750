/*
 * Abstract engine surface: server config, event handlers, creating and destroying audio, effect
 * and aux streams, speaker, route and ear-monitor switches, and an external audio path where
 * callers push buffers in and pull them out through optional input and output filters.
 */
package audio.optional.voice;

import com.bytedance.bae.byteaudio.ByteAudioFilterProxy;
import com.bytedance.bae.byteaudio.ByteAudioStreamBuffer;

/**
 * The calls a voice engine answers. NativeVoiceEngine implements them over the native library.
 */
public abstract class VoiceEngine {
    public abstract int setServerConfig(String serverConfig);

    public abstract void addEventHandler(EventHandler handler);

    public abstract void removeEventHandler(EventHandler handler);

    /**
     * Each create call returns a stream wrapper; hand that same object to the matching destroy
     * call to free its native stream.
     */
    public abstract AudioStream createAudioStream(String path);

    public abstract int destroyAudioStream(AudioStream stream);

    public abstract EffectStream createEffectStream(String path);

    public abstract int destroyEffectStream(EffectStream stream);

    public abstract AuxStream createAuxStream(String path);

    public abstract int destroyAuxStream(AuxStream stream);

    public abstract void setEnableSpeakerphone(boolean enable);

    public abstract void setDefaultSpeakerphone(boolean enable);

    public abstract void enableAudioRoute(boolean enable);

    public abstract int enableEarMonitor(boolean enable);

    public abstract int setExternalAudioSource(boolean enable, int sampleRate, int nChannel, int format, int trackNumber);

    public abstract boolean isExternalAudioSource();

    /**
     * A pushed buffer comes back from pullExternalAudioBuffer after the input then output filter;
     * either filter may be null.
     */
    public abstract int pushExternalAudioBuffer(ByteAudioStreamBuffer buffer);

    public abstract int pullExternalAudioBuffer(ByteAudioStreamBuffer buffer);

    public abstract void setInputFilter(ByteAudioFilterProxy filter);

    public abstract void setOutputFilter(ByteAudioFilterProxy filter);

    public abstract void enableLocalAudio(boolean enable);
}
