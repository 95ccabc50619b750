/*
 * Drives the RTC and speech-recognition services, both fetched from ServiceManager, in a fixed
 * order, with most steps waiting for a named callback before the next. All three listeners are one
 * kind of printing proxy that prints each callback to stdout and records its name for await. The
 * voice id seen in the recognition result feeds the final playback.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.asr.api.ASRInitConfig;
import com.bytedance.ttgame.module.asr.api.ASRResult;
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener;
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionService;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioResult;
import com.bytedance.ttgame.module.rtc.api.IRtcService;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.bytedance.ttgame.module.voice.api.IPlayVoiceListener;
import com.bytedance.ttgame.sdk.module.core.internal.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The example: a game on Robolectric's Android host joins a voice room, mutes, leaves, then turns
 * one recording into text and a voice message and plays it. Run with `mvn test -Dtest=VoiceExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {

    /**
     * Names of callbacks seen since the last await. await clears it, so every wait needs a fresh
     * callback.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Voice id from the last ASRResult seen, so playVoice can play back the message just
     * recognised.
     */
    private String voiceId;

    @Test
    public void run() throws Exception {
        SettingsServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // READ_PHONE_STATE is granted as well as the two permissions the RTC join asks for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        IRtcService rtc = ServiceManager.get().getService(IRtcService.class);
        ISpeechRecognitionService asr = ServiceManager.get().getService(ISpeechRecognitionService.class);

        rtc.init(new RtcConfig("example-app", 1, 300, 3, true, false));
        System.out.println("RTC init done");
        rtc.joinRoom(activity, "room-1", "player-1", "token", printing(AudioCallback.class));
        await("onSuccess");
        // disableMicrophone returns at once, so its result is printed rather than awaited.
        System.out.println("disableMicrophone(true) = " + rtc.disableMicrophone(true));
        rtc.leaveRoom();
        await("onLeaveChannel");

        // Init reports initSuccess through the recognition listener; a second printing proxy
        // serves as the play listener.
        asr.init(new ASRInitConfig(activity, printing(ISpeechRecognitionListener.class), 0,
                printing(IPlayVoiceListener.class)));
        await("initSuccess");
        asr.startRecord();
        await("engineStart");
        // the player speaks for a second and a half
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        asr.stopRecord();
        await("engineStop");
        // the recognition server's final result
        SpeechEngine.serverMessage(1203, "{\"reqid\":\"1\",\"result\":[{\"text\":\"hello voice\"}]}");
        await("finalResultSuccess");
        // voiceId was set by the printing proxy when finalResultSuccess delivered its ASRResult.
        asr.playVoice(Collections.singletonList(voiceId));
        await("onPlayFinish");
    }

    /**
     * Builds a listener for any interface whose every method records its name, prints type.method
     * with its arguments and returns null. AudioResult and ASRResult arguments are expanded into
     * their fields.
     */
    private <T> T printing(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            StringBuilder line = new StringBuilder(type.getSimpleName()).append('.').append(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof AudioResult) {
                    AudioResult result = (AudioResult) arg;
                    arg = "room=" + result.channel + " uid=" + result.uid + " elapsed=" + result.elapsed;
                } else if (arg instanceof ASRResult) {
                    ASRResult result = (ASRResult) arg;
                    voiceId = result.getVoiceId();
                    arg = "text=" + result.getText() + " voiceId=" + voiceId + " voiceTime=" + result.getVoiceTime();
                }
                // Object arrays print their contents, such as [a, b], instead of an identity
                // string.
                line.append(' ').append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
            }
            System.out.println(line);
            return null;
        }));
    }

    /** Runs the main looper, as the host does, until the named callback has come. */
    private void await(String name) throws InterruptedException {
        // Up to 500 passes of 10 ms each, about 5 s, before failing.
        for (int i = 0; i < 500 && !events.contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!events.contains(name)) {
            throw new AssertionError("no " + name + " callback after " + events);
        }
        // Clearing means a callback seen earlier cannot satisfy a later wait.
        events.clear();
    }
}
