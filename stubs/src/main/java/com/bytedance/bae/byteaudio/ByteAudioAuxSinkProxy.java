// Stand-in for the native audio library's class, written for this project.
package com.bytedance.bae.byteaudio;

import audio.optional.voice.AuxSink;
import audio.optional.voice.AuxStream;

public class ByteAudioAuxSinkProxy {
    public final AuxSink.Callback callback;
    public final AuxStream stream;

    public ByteAudioAuxSinkProxy(AuxSink.Callback callback, AuxStream stream) {
        this.callback = callback;
        this.stream = stream;
    }
}
