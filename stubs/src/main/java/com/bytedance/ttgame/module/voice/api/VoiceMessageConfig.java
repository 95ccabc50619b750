// Stand-in for the voice message service's configuration, written for this project.
package com.bytedance.ttgame.module.voice.api;

import java.util.concurrent.TimeUnit;

public class VoiceMessageConfig {
    public final String voiceStorePath;
    public final long expireMillis;
    public final int playMode;
    public final IPlayVoiceListener playVoiceListener;

    private VoiceMessageConfig(Builder builder) {
        voiceStorePath = builder.voiceStorePath;
        expireMillis = builder.expireMillis;
        playMode = builder.playMode;
        playVoiceListener = builder.playVoiceListener;
    }

    public static class Builder {
        private String voiceStorePath;
        private long expireMillis;
        private int playMode;
        private IPlayVoiceListener playVoiceListener;

        public Builder setVoiceStorePath(String voiceStorePath) {
            this.voiceStorePath = voiceStorePath;
            return this;
        }

        public Builder setExpireTime(long time, TimeUnit unit) {
            expireMillis = unit.toMillis(time);
            return this;
        }

        public Builder setPlayMode(int playMode) {
            this.playMode = playMode;
            return this;
        }

        public Builder setPlayVoiceListener(IPlayVoiceListener playVoiceListener) {
            this.playVoiceListener = playVoiceListener;
            return this;
        }

        public VoiceMessageConfig build() {
            return new VoiceMessageConfig(this);
        }
    }
}
