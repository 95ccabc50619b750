/*
 * A room engine's settings, held in final fields set once in the constructor, with getters and no
 * setters, so a config never changes after it is built.
 */
package com.bytedance.ttgame.module.rtc.api;

/**
 * Read once, when the room's engine is created.
 */
public class RtcConfig {
    private final String rtcAppId;
    // 2 audience, 3 silent audience, anything else broadcaster
    private final int clientRole;
    private final int volumeIndicationInternal;
    private final int volumeIndicationSmooth;
    private final boolean qualityIndication;
    private final boolean defaultMuteAllRemote;

    /**
     * For example RtcConfig("app", 1, 300, 3, false, false) gives role 1, a broadcaster,
     * volumeIndicationInternal 300, volumeIndicationSmooth 3, and quality indication and default
     * remote mute both off.
     */
    public RtcConfig(String rtcAppId, int clientRole, int volumeIndicationInternal, int volumeIndicationSmooth,
                     boolean qualityIndication, boolean defaultMuteAllRemote) {
        this.rtcAppId = rtcAppId;
        this.clientRole = clientRole;
        this.volumeIndicationInternal = volumeIndicationInternal;
        this.volumeIndicationSmooth = volumeIndicationSmooth;
        this.qualityIndication = qualityIndication;
        this.defaultMuteAllRemote = defaultMuteAllRemote;
    }

    public String getRtcAppId() {
        return rtcAppId;
    }

    public int getClientRole() {
        return clientRole;
    }

    public int getVolumeIndicationInternal() {
        return volumeIndicationInternal;
    }

    public int getVolumeIndicationSmooth() {
        return volumeIndicationSmooth;
    }

    public boolean isQualityIndication() {
        return qualityIndication;
    }

    public boolean isDefaultMuteAllRemote() {
        return defaultMuteAllRemote;
    }
}
