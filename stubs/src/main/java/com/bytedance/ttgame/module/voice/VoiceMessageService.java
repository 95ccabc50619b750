// Stand-in for the voice message cloud service, written for this project: an upload gives a new
// voice id while the configured store folder exists, else error -1; play tells the play listener
// of each id uploaded here (start, then finish) and reports -2 for any other id.
package com.bytedance.ttgame.module.voice;

import android.content.Context;

import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceMessageService {
    private static final Set<String> UPLOADED = ConcurrentHashMap.newKeySet();
    private VoiceMessageConfig config;
    private boolean playing;

    public void initWithConfig(Context context, VoiceMessageConfig config) {
        this.config = config;
    }

    public void uploadVoice(String name, IUploadVoiceListener listener) {
        if (config == null || config.voiceStorePath == null || !new File(config.voiceStorePath).isDirectory()) {
            listener.onError(-1, "voice store folder missing, " + name + " not uploaded");
            return;
        }
        String voiceId = UUID.randomUUID().toString();
        UPLOADED.add(voiceId);
        listener.onUploadSuccess(voiceId);
    }

    public void play(List<String> voiceIds) {
        IPlayVoiceListener listener = config == null ? null : config.playVoiceListener;
        playing = true;
        for (String voiceId : voiceIds) {
            if (!playing || listener == null) {
                return;
            }
            if (UPLOADED.contains(voiceId)) {
                listener.onPlayStart(voiceId);
                listener.onPlayFinish(voiceId);
            } else {
                listener.onPlayError(voiceId, -2, "unknown voice id");
            }
        }
    }

    public void stop() {
        playing = false;
    }
}
