// Stand-in for the native audio library's class, written for this project.
package com.bytedance.bae.byteaudio;

public class ByteAudioStreamBuffer {
    public byte[] data;
    public int sampleRate;
    public int channels;
}
