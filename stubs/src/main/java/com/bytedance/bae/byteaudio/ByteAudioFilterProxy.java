// Stand-in for the native audio library's class, written for this project.
package com.bytedance.bae.byteaudio;

import audio.optional.voice.AudioBufferFilter;

public class ByteAudioFilterProxy {
    private final AudioBufferFilter filter;

    public ByteAudioFilterProxy(AudioBufferFilter filter) {
        this.filter = filter;
    }

    public int process(ByteAudioStreamBuffer buffer) {
        return filter.process(buffer);
    }
}
