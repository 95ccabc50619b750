/*
 * Immutable pair of a user id and that user's volume level.
 */
package com.bytedance.ttgame.module.rtc.api;

public class AudioVolumeInfo {
    public final String uid;
    public final int volume;

    public AudioVolumeInfo(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }
}
