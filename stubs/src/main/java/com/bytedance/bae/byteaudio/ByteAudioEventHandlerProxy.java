// Stand-in for the native audio library's class, written for this project.
package com.bytedance.bae.byteaudio;

import audio.optional.voice.EventHandler;

/**
 * Carries an EventHandler to the native side. a is the native proxy handle, b the handler.
 */
public class ByteAudioEventHandlerProxy {
    public long a;
    public final EventHandler b;

    public ByteAudioEventHandlerProxy(EventHandler handler) {
        this.b = handler;
    }

    public void a(long handle) {
        this.a = handle;
    }

    /**
     * Called by the native side to deliver an event.
     */
    public void onEvent(int zoneId, int eventId, String info) {
        b.onEvent(zoneId, eventId, info);
    }
}
