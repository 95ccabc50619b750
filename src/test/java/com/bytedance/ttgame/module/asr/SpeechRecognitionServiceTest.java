/*
 * Drives ISpeechRecognitionService under Robolectric as a game would: SettingsServer.body sets
 * what the settings request receives, SpeechEngine.serverMessage injects engine messages, and
 * RtcEngine exposes its state. recorder turns any listener interface into a dynamic proxy that
 * logs each call as its method name and arguments into events, and await idles the main looper
 * until a matching line appears and removes it. Tests cover permissions and settings at init,
 * recording during a live room, message forwarding, final results with voice upload, unInit,
 * playback, and the settings request and cache.
 */
package com.bytedance.ttgame.module.asr;

import static android.content.pm.PackageManager.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.*;
import android.media.AudioRecord;
import android.os.*;
import audio.main.*;
import audio.optional.voice.AsrEngine;
import com.bytedance.news.common.settings.*;
import com.bytedance.news.common.settings.api.*;
import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.ProxyPermissionActivity;
import com.bytedance.ttgame.module.asr.api.*;
import com.bytedance.ttgame.module.asr.settings.*;
import com.bytedance.ttgame.module.rtc.api.*;
import com.bytedance.ttgame.module.voice.api.*;
import com.bytedance.ttgame.sdk.module.core.internal.SettingsServer;
import com.ss.video.rtc.engine.RtcEngine;
import java.io.File;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

/** Speech-to-text and voice messages, called as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionServiceTest {
    private static final String[] PERMS = {permission.RECORD_AUDIO, permission.READ_PHONE_STATE};
    private static final String RESULT = "{\"reqid\":\"7\",\"result\":[{\"text\":\"hi\"},{\"text\":\"x\"}]}";
    /**
     * Taken from ServiceManager; the refusal test builds its own SpeechRecognitionService instead.
     */
    private final ISpeechRecognitionService asr = ServiceManager.get().getService(ISpeechRecognitionService.class);
    private final List<String> events = new ArrayList<>();
    private String served;
    private Activity activity;
    /**
     * The last ASRResult passed to any recorder proxy.
     */
    private ASRResult result;
    /**
     * When set, the proxy calls stopVoice on each onPlayFinish.
     */
    private boolean stopOnFinish;

    @Before
    public void setUp() throws Exception {
        SettingsServer.start();
        // Saved after start so tearDown can restore the default body after tests that change it.
        served = SettingsServer.body;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SettingsServer.body = served;
    }

    @Test
    public void initAsksPermissionsThenUsesFetchedCluster() throws Exception {
        // A success reply with empty settings leaves no cluster, so init fails with -10009.
        SettingsServer.body = "{\"message\":\"success\",\"data\":{\"settings\":{}}}";
        asr.init(config());
        // Permissions are not held yet, so init opens ProxyPermissionActivity.
        ProxyPermissionActivity dialog = dialog();
        // Grants before the dialog reports, because the result receiver checks each permission
        // again with checkSelfPermission.
        grant(PERMS);
        dialog.onRequestPermissionsResult(1, PERMS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("initFiled -10009 Init Engine Failed,Get Settings Config Failed", await("init"));
        // Renames the served cluster, so reading "fetched" back shows the engine takes the cluster
        // from the fetched settings.
        SettingsServer.body = served.replace("volcengine_streaming_common", "fetched");
        asr.init(config());
        assertEquals("initSuccess Init Engine Success", await("init"));
        assertEquals("fetched", engineOption("asr_cluster"));
        // A successful init also makes an ASR folder under the app's external files directory.
        assertTrue(new File(activity.getExternalFilesDir(null), "ASR").isDirectory());
    }

    @Test
    public void refusalFailsInitAndRecordingIsRejected() throws Exception {
        // A new service, not the one from ServiceManager, so it starts uninitialized.
        ISpeechRecognitionService fresh = new SpeechRecognitionService();
        fresh.init(config());
        ProxyPermissionActivity dialog = dialog();
        grant(permission.RECORD_AUDIO);
        // Only RECORD_AUDIO is granted, so READ_PHONE_STATE is the first refused permission, and
        // init fails with -10001 naming it.
        dialog.onRequestPermissionsResult(1, PERMS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("initFiled -10001 doesn't grant android.permission.READ_PHONE_STATE permission", await("init"));
        fresh.startRecord();
        fresh.stopRecord();
        fresh.cancelRecord();
        // On a service that never initialized, each record call reports -10002 through engineError
        // rather than its own failure method.
        assertEquals(Collections.nCopies(3, "engineError -10002 Uninitialized Engine"), events);
    }

    @Test
    public void recordingMutesRtcMicUntilStopOrCancel() throws Exception {
        grant(permission.WRITE_EXTERNAL_STORAGE);
        initGranted();
        IRtcService rtc = ServiceManager.get().getService(IRtcService.class);
        rtc.init(new RtcConfig("app", 1, 300, 3, false, false));
        // The recorder logs room events into the same events list as the speech listener.
        rtc.joinRoom(activity, "room", "me", "token", recorder(AudioCallback.class));
        // Waits for the join, so recording starts while the room is live.
        await("onSuccess");
        try {
            Map<String, Object> state = RtcEngine.getInstance().state;
            List<Object> mic = new ArrayList<>();
            // Samples muteLocalAudioStream after each call: starting mutes the RTC microphone, and
            // stopping or cancelling unmutes it.
            for (Runnable call : new Runnable[]{asr::startRecord, asr::stopRecord, asr::startRecord, asr::cancelRecord}) {
                call.run();
                mic.add(state.get("muteLocalAudioStream"));
            }
            assertEquals(asList(true, false, true, false), mic);
            assertEquals(asList("startRecordSuccess", "stopRecordSuccess", "startRecordSuccess", "cancelRecordSuccess"),
                    events);
        } finally {
            // Leaving in finally, then awaiting onLeaveChannel, ends the room even when an assert
            // fails.
            rtc.leaveRoom();
            await("onLeaveChannel");
        }
    }

    @Test
    public void engineMessagesReachListener() throws Exception {
        initGranted();
        String partial = "{\"result\":[{\"text\":\"he\"}]}";
        // The expected lines show the message types: 1600 volume, 1201 partial result, 1001 start,
        // 1002 stop, 1003 error, which arrives as -10005.
        server(1600, "0.5");
        server(1201, partial);
        server(1001, "s");
        server(1002, "t");
        server(1003, "e");
        // Runs the posted listener calls before the check.
        idle();
        assertEquals(asList("volumeLevel 0.5", "partialResult he " + partial, "engineStart s", "engineStop t",
                "engineError -10005 e"), events);
    }

    @Test
    public void finalResultUploadsVoiceOrFails() throws Exception {
        initGranted();
        asr.startRecord();
        // Advances the main looper clock 1500 ms between start and stop; that span becomes
        // voiceTime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        asr.stopRecord();
        // Type 1203 carries the final result; the text is the first entry, "hi", not "x".
        server(1203, RESULT);
        assertEquals("finalResultSuccess hi", await("finalResult"));
        assertEquals(1500, result.getVoiceTime());
        // After upload the JSON gains voiceTime before its last brace, so the closing "]}" becomes
        // "],"voiceTime":1500}".
        assertEquals(RESULT.replaceFirst("}$", ",\"voiceTime\":1500}"), result.getJson());
        // no result list: empty text
        server(1203, "{\"reqid\":\"8\"}");
        // With no result list, the default empty list gives empty text.
        assertEquals("finalResultSuccess ", await("finalResult"));

        // With the ASR folder gone the upload fails with -1, naming rec_7 from reqid 7; voiceId
        // stays null and the JSON lacks voiceTime.
        assertTrue(activity.getExternalFilesDir("ASR").delete());
        server(1203, RESULT);
        assertEquals("finalResultFailed hi -1 voice store folder missing, rec_7 not uploaded", await("finalResult"));
        assertNull(result.getVoiceId());
        assertEquals(RESULT, result.getJson());

        // Unparseable JSON gives null text and code -10004.
        server(1203, "not json");
        assertEquals("finalResultFailed null -10004 Recognition result failed, reason is jsonFormatException",
                await("finalResult"));
    }

    @Test
    @Config(shadows = NoMicrophone.class)
    public void unusableMicrophoneIsReportedBusy() throws Exception {
        initGranted();
        asr.startRecord();
        // A recorder that cannot initialize makes startRecord report -10003 through engineError.
        assertEquals(asList("engineError -10003 Audio be occupy"), events);
    }

    /** A recorder that fails to initialize, as on a device without the microphone. */
    @Implements(AudioRecord.class)
    public static class NoMicrophone {
        @Implementation
        protected int native_setup(Object a, Object b, int[] c, int d, int e, int f, int g, int[] h, Parcel i, long j,
                int k, int l) {
            // A failed native setup leaves AudioRecord uninitialized.
            return -1;
        }
    }

    @Test
    public void unInitReleasesEngineAndSettings() throws Exception {
        initGranted();
        asr.unInit();
        // unInit frees every SpeechEngine it made.
        assertEquals(0, SpeechEngine.liveEngines());
        asr.startRecord();
        // After unInit, startRecord fails through startRecordFailed with -10006, unlike the
        // engineError -10002 of a service never initialized.
        assertEquals("startRecordFailed -10006 ASR errorCode = null", await("start"));
        // The settings manager for the cluster key; after unInit the service must no longer react
        // to its updates.
        IndividualManager manager = IndividualManager.obtainManager("gsdk_asr_cluster");
        SettingsChangeListener probe = new SettingsChangeListener() {
            @Override
            public void onSettingsUpdate(SettingsData settings) {
                events.add("settings");
            }
        };
        // The probe sits on the same manager, so its "settings" line proves an update was
        // delivered.
        manager.registerListener(probe, true);
        try {
            manager.updateSettings(true);
            await("settings");
            Thread.sleep(100); // the worker may still be posting
            idle();
        } finally {
            manager.unregisterListener(probe);
        }
        // await took the probe's line, so any line left would have come from the service.
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void playAndStopVoice() throws Exception {
        initGranted();
        // A final result first uploads a voice, giving an id to play.
        server(1203, RESULT);
        await("finalResultSuccess");
        String id = result.getVoiceId(), start = "onPlayStart " + id, finish = "onPlayFinish " + id;
        events.clear();
        // Without stopOnFinish both ids play: start and finish twice.
        asr.playVoice(asList(id, id));
        stopOnFinish = true; // the listener now calls stopVoice after one
        // Here the first finish calls stopVoice, so the second id never starts: six lines in all,
        // not eight.
        asr.playVoice(asList(id, id));
        assertEquals(asList(start, finish, start, finish, start, finish), events);
    }

    @Test
    public void settingsRequestOverHttp() throws Exception {
        RequestService service = new ASRSettingsRequestServiceImpl();
        Response ok = service.request();
        assertTrue(ok.success);
        // The default served body holds the cluster under gsdk_asr_cluster and vid 1 in vid_info.
        assertEquals("volcengine_streaming_common", ok.settingsData.getAppSettings().getString("gsdk_asr_cluster"));
        assertEquals("1", ok.vidInfo.getString("vid"));
        SettingsServer.body = null;
        // A null body fails the request.
        assertFalse(service.request().success);
        SettingsServer.body = "{\"message\":\"success\"}";
        // A success reply without data gives null rather than a Response.
        assertNull(service.request());
    }

    @Test
    public void settingsImplStoresAndReadsCacheWhenDue() throws Exception {
        Context app = activity.getApplicationContext();
        SettingsContext.setContext(app);
        ASRSettings$$Impl impl = new ASRSettings$$Impl(new SettingsStorage(app, "Gsdk_asr"));
        // Nothing stored yet, and SettingsStorage.getString returns "" for a missing key.
        assertEquals("", impl.getASRCluster());
        // Passing settings data writes the value under gsdk_asr_cluster in the Gsdk_asr storage.
        impl.updateSettings(new SettingsData(new JSONObject("{\"gsdk_asr_cluster\":\"f\"}"), "t1"));
        assertEquals("f", app.getSharedPreferences("Gsdk_asr", 0).getString("gsdk_asr_cluster", null));
        assertEquals("f", impl.getASRCluster());

        SharedPreferences cache = app.getSharedPreferences("settings_data_cache", 0);
        // Lays out the cache as SettingsDataCache reads it: the JSON under the key and the token
        // under key_token; commit finishes the write before the next read.
        cache.edit().putString("gsdk_asr_cluster", "{\"gsdk_asr_cluster\":\"a\"}")
                .putString("gsdk_asr_cluster_token", "t1").commit();
        impl.updateSettings(null); // version changed: read
        assertEquals("a", impl.getASRCluster());
        // Changes the cached JSON but keeps token t1.
        cache.edit().putString("gsdk_asr_cluster", "{\"gsdk_asr_cluster\":\"b\"}").commit();
        impl.updateSettings(null); // same version and token: not read
        assertEquals("a", impl.getASRCluster());
        cache.edit().putString("gsdk_asr_cluster_token", "t2").commit();
        impl.updateSettings(null); // new token: read
        assertEquals("b", impl.getASRCluster());
    }

    /**
     * With both permissions held, init succeeds without opening ProxyPermissionActivity, which the
     * null check confirms; clearing events lets each test start empty.
     */
    private void initGranted() throws Exception {
        grant(PERMS);
        asr.init(config());
        assertEquals("initSuccess Init Engine Success", await("init"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        events.clear();
    }

    private void grant(String... names) {
        shadowOf(activity.getApplication()).grantPermissions(names);
    }

    private static void server(int type, String json) {
        SpeechEngine.serverMessage(type, json);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ASRInitConfig config() {
        return new ASRInitConfig(activity, recorder(ISpeechRecognitionListener.class), 0, recorder(IPlayVoiceListener.class));
    }

    private ProxyPermissionActivity dialog() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyPermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(PERMS, intent.getStringArrayExtra("permissions"));
        // Checks the intent names ProxyPermissionActivity with both permissions, then starts it so
        // the test can call onRequestPermissionsResult.
        return Robolectric.buildActivity(ProxyPermissionActivity.class, intent).setup().get();
    }

    private Object engineOption(String key) throws Exception {
        // Reads AsrEngine's private engine and SpeechEngine's private options map by reflection,
        // to see the cluster handed to the engine.
        Field engine = AsrEngine.class.getDeclaredField("engine"), options = SpeechEngine.class.getDeclaredField("options");
        engine.setAccessible(true);
        options.setAccessible(true);
        return ((Map<?, ?>) options.get(engine.get(AsrEngine.Companion.getInstance()))).get(key);
    }

    private <T> T recorder(Class<T> type) {
        // Every interface method lands here: the name and args are logged, an ASRResult is printed
        // as its text and kept in result.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String line = method.getName();
            // args is null for methods without parameters.
            for (Object arg : args == null ? new Object[0] : args) {
                boolean asrResult = arg instanceof ASRResult;
                result = asrResult ? (ASRResult) arg : result;
                line += " " + (asrResult ? result.getText() : arg);
            }
            events.add(line);
            if (stopOnFinish && method.getName().equals("onPlayFinish")) {
                asr.stopVoice();
            }
            // Returns null; the listener methods shown are all void.
            return null;
        }));
    }

    /** Runs the main looper until a callback starting with prefix comes; takes it. */
    private String await(String prefix) throws InterruptedException {
        // Up to 500 rounds with 10 ms sleeps, about five seconds, since some callbacks are posted
        // from worker threads.
        for (int i = 0; i < 500; i++) {
            idle();
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    // Returns right after removing, so the loop never goes on over the changed
                    // list.
                    events.remove(event);
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }
}
