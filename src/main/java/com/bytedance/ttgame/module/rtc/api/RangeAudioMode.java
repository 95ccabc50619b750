/*
 * Three range modes; UNDEFINED is first, with ordinal 0.
 */
package com.bytedance.ttgame.module.rtc.api;

public enum RangeAudioMode {
    RANGE_AUDIO_MODE_UNDEFINED,
    RANGE_AUDIO_MODE_WORLD,
    RANGE_AUDIO_MODE_TEAM
}
