/*
 * Immutable join result of channel, user id and elapsed value; the private constructor leaves
 * success as the only way to build one.
 */
package com.bytedance.ttgame.module.rtc.api;

public class AudioResult {
    public final String channel;
    public final String uid;
    public final int elapsed;

    private AudioResult(String channel, String uid, int elapsed) {
        this.channel = channel;
        this.uid = uid;
        this.elapsed = elapsed;
    }

    public static AudioResult success(String channel, String uid, int elapsed) {
        return new AudioResult(channel, uid, elapsed);
    }
}
