/*
 * Exercises the RTC voice service through IRtcService on a Robolectric activity. It checks what
 * the service tells the engine and what the service reports back. Engine calls are read from the
 * state map of the current RtcEngine instance, and engine events are raised through that
 * instance's handler. Every service callback goes through one recording proxy into the shared
 * events list, and await pumps the main looper until an expected entry appears. setUp grants
 * permissions and inits the service before each test, and tearDown leaves any room that is still
 * open.
 */
package com.bytedance.ttgame.module.rtc;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.ProxyPermissionActivity;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioResult;
import com.bytedance.ttgame.module.rtc.api.AudioVolumeInfo;
import com.bytedance.ttgame.module.rtc.api.IRtcService;
import com.bytedance.ttgame.module.rtc.api.RangeAudioMode;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.ss.video.rtc.engine.RtcEngine;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RtcServiceTest {

    /**
     * Callback log in arrival order. Entries are compared as whole strings, so the format built
     * below is part of every assertion.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Turns each callback into "method arg arg...". An AudioResult becomes channel/uid, a volume
     * array becomes a list of uid:volume with null entries kept as "null", and anything else uses
     * its toString. For example, onSuccess with room "room" and uid "me" logs "onSuccess room/me".
     */
    private final AudioCallback callback = (AudioCallback) Proxy.newProxyInstance(AudioCallback.class.getClassLoader(),
            new Class<?>[]{AudioCallback.class}, (proxy, method, args) -> {
                StringBuilder event = new StringBuilder(method.getName());
                for (Object arg : args == null ? new Object[0] : args) {
                    if (arg instanceof AudioResult) {
                        arg = ((AudioResult) arg).channel + "/" + ((AudioResult) arg).uid;
                    } else if (arg instanceof AudioVolumeInfo[]) {
                        arg = Arrays.stream((AudioVolumeInfo[]) arg).map(i -> i == null ? "null" : i.uid + ":" + i.volume)
                                .collect(Collectors.toList());
                    }
                    event.append(' ').append(arg);
                }
                // A callback run off the main looper gets an "off-main " prefix, so an expected
                // entry without it also shows that the service posted the callback to the main
                // thread.
                events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + event);
                // Every AudioCallback method is treated as void, so null is an acceptable return.
                return null;
            });
    private ActivityController<Activity> controller;
    private Activity activity;
    private IRtcService rtc;

    @Before
    public void setUp() {
        // setup() drives the activity to resumed, and the lifecycle tests later pause, stop and
        // destroy it through controller.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Both permissions are granted up front so joinRoom goes straight to the engine; the
        // permission test denies them again.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        rtc = ServiceManager.get().getService(IRtcService.class);
        // The join test expects this config to make the engine record appId "app", audience role,
        // general mode and volume indication [300, 3].
        rtc.init(new RtcConfig("app", 2, 300, 3, true, false));
    }

    @After
    public void tearDown() {
        // Tests that already ended the room have no engine left. Without this check, leaveRoom
        // would still report onLeaveChannel.
        if (RtcEngine.getInstance() != null) {
            rtc.leaveRoom();
        }
    }

    /**
     * Joins room "room" as uid "me", waits for success, then clears events so callers see only
     * later callbacks. The returned map is the engine's record of calls keyed by method name, with
     * per-user calls keyed as name:uid.
     */
    private Map<String, Object> join() {
        rtc.joinRoom(activity, "room", "me", "token", callback);
        await("onSuccess room/me");
        events.clear();
        return RtcEngine.getInstance().state;
    }

    /**
     * Handler the service registered with the current engine; calling its methods acts as the
     * engine raising events.
     */
    private IRtcEngineEventHandler server() {
        return RtcEngine.getInstance().handler;
    }

    /**
     * Idles the main looper up to 300 times with 10 ms sleeps, about 3 s in all, so callbacks
     * posted from other threads can run. If the entry never appears, it fails and lists the log.
     * It does not clear the log.
     */
    private void await(String event) {
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    @Test
    public void initNeedsAppIdAndCallsBeforeInitDoNothing() {
        // A null config and an empty appId are both refused with an exception.
        assertThrows(IllegalArgumentException.class, () -> rtc.init(null));
        assertThrows(IllegalArgumentException.class, () -> rtc.init(new RtcConfig("", 1, 0, 0, false, false)));
        // A service never given a config treats every call as a no-op. Control calls return -1, no
        // engine is made and no callback fires.
        RtcService fresh = new RtcService();
        fresh.joinRoom(activity, "room", "me", null, callback);
        fresh.leaveRoom();
        rtc.leaveRoom(); // inited, never joined
        assertEquals(-1, fresh.disableMicrophone(true));
        assertEquals(-1, fresh.setAudioSendMode(activity, RangeAudioMode.RANGE_AUDIO_MODE_WORLD));
        assertNull(RtcEngine.getInstance());
        assertEquals(List.of(), events);
    }

    @Test
    public void joinCreatesEngineFromConfigAndReportsOnMainThread() {
        Map<String, Object> engine = join();
        assertEquals("app", engine.get("appId"));
        assertEquals(RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_AUDIENCE, engine.get("setClientRole"));
        assertEquals(RtcEngine.RtcMode.RTC_MODE_GENERAL, engine.get("SetRtcMode"));
        assertEquals(List.of(300, 3), engine.get("enableAudioVolumeIndication"));
        assertEquals(Arrays.asList("token", "room", null, "me"), engine.get("joinChannel"));

        // A repeat join reports -3 without a second success. The empty roomId and uid checks run
        // before the in-room check, since the next two calls get -11 and -12 even while in the
        // room.
        rtc.joinRoom(activity, "room", "me", "token", callback);
        rtc.joinRoom(activity, "", "me", "token", callback);
        rtc.joinRoom(activity, "room", "", "token", callback);
        assertEquals(List.of("onError -3 you are already in room.", "onError -11 roomId is empty.",
                "onError -12 uid is empty."), events);
        controller.pause().stop().destroy(); // the first join's activity still leaves
        assertNull(RtcEngine.getInstance());
    }

    @Test
    public void teamIdBeforeJoinSelectsLocalAudioModeAndIsRefusedInRoom() {
        // A team id set before joining returns 0 and switches the join to local audio mode with
        // that team id and no client role. Once in the room, a new team id returns -1.
        assertEquals(0, rtc.configTeamId("team"));
        Map<String, Object> engine = join();
        assertEquals(RtcEngine.RtcMode.RTC_MODE_LOCAL_AUDIO, engine.get("SetRtcMode"));
        assertEquals("team", engine.get("SetTeamId"));
        assertNull(engine.get("setClientRole"));
        assertEquals(-1, rtc.configTeamId("other"));
    }

    @Test
    public void joinWithoutPermissionsAsksThenReportsRefusalOrJoins() {
        // With permissions denied, joinRoom starts ProxyPermissionActivity for both permissions
        // and makes no engine until a result comes back.
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        rtc.joinRoom(activity, "room", "me", "token", callback);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyPermissionActivity.class.getName(), intent.getComponent().getClassName());
        String[] permissions = {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(permissions, intent.getStringArrayExtra("permissions"));
        assertNull(RtcEngine.getInstance());

        // One denied permission is enough to fail with onError -1, while both granted lets the
        // join go on to onSuccess.
        Robolectric.buildActivity(ProxyPermissionActivity.class, intent).setup().get().onRequestPermissionsResult(1,
                permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        await("onError -1 permission denied.");
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        Robolectric.buildActivity(ProxyPermissionActivity.class, intent).setup().get().onRequestPermissionsResult(1,
                permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await("onSuccess room/me");
    }

    @Test
    public void leaveRoomDestroysEngineAndReportsEachLeave() {
        Map<String, Object> engine = join();
        // Leaving calls leaveChannel and destroys the engine at once, but onLeaveChannel arrives
        // later through the main looper.
        rtc.leaveRoom();
        assertNull(RtcEngine.getInstance());
        assertEquals(true, engine.get("leaveChannel"));
        await("onLeaveChannel");
        // A second leave with no engine still reports onLeaveChannel, which gives two entries.
        rtc.leaveRoom();
        assertEquals(List.of("onLeaveChannel", "onLeaveChannel"), events);
    }

    @Test
    public void microphoneAndMuteWorkOnlyInRoom() {
        // Before joining these calls return -1. An empty uid throws even then, so the uid check
        // comes before the room check.
        assertEquals(-1, rtc.disableMicrophone(true));
        assertEquals(-1, rtc.muteAllUsers(true));
        assertEquals(-1, rtc.muteUserByUid("other", true));
        assertThrows(IllegalArgumentException.class, () -> rtc.muteUserByUid("", true));

        Map<String, Object> engine = join();
        assertEquals(0, rtc.disableMicrophone(true));
        assertEquals(true, engine.get("muteLocalAudioStream"));
        assertEquals(0, rtc.muteAllUsers(true));
        assertEquals(true, engine.get("muteAllRemoteAudioStreams"));
        assertEquals(0, rtc.muteUserByUid("other", true));
        assertEquals(true, engine.get("muteRemoteAudioStream:other"));

        // With RECORD_AUDIO denied, the activity overload still returns 0 but leaves the mic muted
        // and asks for the permission. After the permission is granted, the same call unmutes.
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        assertEquals(0, rtc.disableMicrophone(activity, false));
        assertEquals(true, engine.get("muteLocalAudioStream"));
        assertEquals(ProxyPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertEquals(0, rtc.disableMicrophone(activity, false));
        assertEquals(false, engine.get("muteLocalAudioStream"));
    }

    @Test
    public void volumeRangeAndModeCallsReachEngine() {
        Map<String, Object> engine = join();
        // Remote volume is clamped to 0..100: 150 is stored as 100 and -5 as 0.
        rtc.adjustRemoteAudioVolume("other", 150);
        assertEquals(100, engine.get("AdjustRemoteAudioVolume:other"));
        rtc.adjustRemoteAudioVolume("other", -5);
        assertEquals(0, engine.get("AdjustRemoteAudioVolume:other"));
        assertEquals(0, rtc.adjustRecordingSignalVolume(80));
        assertEquals(80, engine.get("adjustRecordingSignalVolume"));
        assertEquals(0, rtc.setAudioSendMode(RangeAudioMode.RANGE_AUDIO_MODE_WORLD));
        assertEquals(RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_WORLD, engine.get("SetAudioSendMode"));
        assertEquals(0, rtc.setAudioSendMode(activity, RangeAudioMode.RANGE_AUDIO_MODE_TEAM));
        assertEquals(RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_TEAM, engine.get("SetAudioSendMode"));
        assertEquals(0, rtc.setAudioReceiveMode(RangeAudioMode.RANGE_AUDIO_MODE_UNDEFINED));
        assertEquals(RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_UNDEFINED, engine.get("SetAudioRecvMode"));
        assertEquals(0, rtc.updateAudioReceiveRange(1, 50));
        assertEquals(List.of(1, 50), engine.get("UpdateAudioRecvRange"));
        assertEquals(0, rtc.updateSelfPosition(1, 2, 3));
        assertEquals(List.of(1, 2, 3), engine.get("UpdateSelfPosition"));
        // Integer roles map to engine roles: 3 to silent audience and 1 to broadcaster.
        assertEquals(0, rtc.setClientRole(3));
        assertEquals(RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_SILENT_AUDIENCE, engine.get("setClientRole"));
        assertEquals(0, rtc.setClientRole(1));
        assertEquals(RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_BROADCASTER, engine.get("setClientRole"));
    }

    @Test
    public void engineEventsReachCallbackOnMainThread() throws InterruptedException {
        join();
        IRtcEngineEventHandler server = server();
        IRtcEngineEventHandler.AudioVolumeInfo speaker = new IRtcEngineEventHandler.AudioVolumeInfo();
        speaker.uid = "other";
        speaker.volume = 10;
        // Events raised on a separate thread must arrive in the same order and on the main thread.
        // The missing off-main prefix shows they do.
        Thread engineThread = new Thread(() -> {
            server.onUserJoined("other", 5);
            server.onUserMuteAudio("other", true);
            server.onNetworkQuality("other", 1, 2);
            // A null entry in the volume array is passed through and logged as null.
            server.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{speaker, null}, 10);
            server.onUserOffline("other", 1);
            server.onConnectionLost();
        });
        engineThread.start();
        engineThread.join();
        await("onConnectionLost");
        assertEquals(List.of("onUserJoined other 5", "onUserMuteAudio other true", "onNetworkQuality other 1 2",
                "onAudioVolumeIndication [other:10, null] 10", "onUserOffline other 1", "onConnectionLost"), events);
    }

    @Test
    public void engineErrorsAreReportedAndLeaveUnlessListed() {
        join();
        // These four codes are reported by name and the room stays open, so all four appear in
        // order.
        for (int code : new int[]{-1002, -1003, -1022, 1023}) {
            server().onError(code);
        }
        assertEquals(List.of("onError -1002 NO_PUBLISH_PERMISSION", "onError -1003 NO_SUBSCRIBE_PERMISSION",
                "onError -1022 NO_RECORD_VOICE_PERMISSION", "onError 1023 NO_MODIFY_PERMISSION"), events);
        // -1000 is reported as an expired token and ends the room, so it is the fifth entry and
        // the engine is gone.
        server().onError(-1000);
        assertEquals("onError -1000 token is expired.", events.get(4));
        assertNull(RtcEngine.getInstance());

        // join() clears the log, so -1050 is the first entry; this code also ends the room.
        join();
        server().onError(-1050);
        assertEquals("onError -1050 NO_NETWORK", events.get(0));
        assertNull(RtcEngine.getInstance());
    }

    @Test
    public void activityLifecycleDrivesEngineWhileInRoom() {
        Map<String, Object> engine = join();
        // A per-user mute set in the room must survive a pause and resume.
        rtc.muteUserByUid("other", true);
        // Pausing mutes local and all remote audio. The map is then cleared so the values written
        // on resume can be told apart.
        controller.pause();
        assertEquals(true, engine.get("muteLocalAudioStream"));
        assertEquals(true, engine.get("muteAllRemoteAudioStreams"));
        engine.clear();
        // Resume unmutes both, reapplies the mute on other and requests audio focus.
        controller.resume();
        assertEquals(false, engine.get("muteLocalAudioStream"));
        assertEquals(false, engine.get("muteAllRemoteAudioStreams"));
        assertEquals(true, engine.get("muteRemoteAudioStream:other"));
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest());

        // Stop records audio as false, and start records it as true again.
        controller.pause().stop();
        assertEquals(false, engine.get("audio"));
        controller.start();
        assertEquals(true, engine.get("audio"));
        // A headset plug with state 1 turns the speakerphone off once the broadcast runs on the
        // main looper.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, engine.get("setEnableSpeakerphone"));

        // Destroying the activity leaves the room.
        controller.pause().stop().destroy();
        assertNull(RtcEngine.getInstance());
    }

    @Test
    public void recordingFailureDisablesLocalAudioUntilUnmuteOrSendMode() {
        Map<String, Object> engine = join();
        // Warning -5003 disables local audio. Unmuting the mic and setting a send mode each enable
        // it again.
        server().onWarning(-5003);
        assertEquals(false, engine.get("enableLocalAudio"));
        rtc.disableMicrophone(false);
        assertEquals(true, engine.get("enableLocalAudio"));
        server().onWarning(-5003);
        rtc.setAudioSendMode(RangeAudioMode.RANGE_AUDIO_MODE_WORLD);
        assertEquals(true, engine.get("enableLocalAudio"));
    }

    @Test
    public void roomStatsAndEngineLogsReachMonitor() throws Exception {
        join();
        // Advancing the clock 250 ms after the join makes the rejoin report join_time 250.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        IRtcEngineEventHandler server = server();
        server.onRejoinChannelSuccess("room", "me", 0);
        server.onUserJoined("other", 0);
        server.onSubscribe("other", false);
        server.onUnSubscribe("other", true);
        IRtcEngineEventHandler.RemoteAudioStats stats = new IRtcEngineEventHandler.RemoteAudioStats();
        stats.uid = "other";
        stats.stallDuration = 120;
        server.onRemoteAudioStats(stats);
        server.onFirstRemoteAudioFrame("other", 0);
        server.onLogReport("engine_log", new JSONObject().put("figure", 7));
        // The service logs monitor events under the SdkMonitor tag. All lines are joined so each
        // expected fragment can be found anywhere in them.
        String logs = ShadowLog.getLogsForTag("SdkMonitor").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
        // Event names and JSON fragments in field order. The engine's own log report appears as
        // its name followed by its JSON.
        for (String expected : new String[]{"gsdk_voice_join_start", "\"type\":\"join\"",
                "\"type\":\"rejoin\",\"join_time\":250", "gsdk_voice_user_joined", "gsdk_voice_subscribe",
                "\"remote_uid\":\"other\",\"is_reconnect\":true", "\"stall_duration\":120",
                "gsdk_voice_first_remote_audio", "engine_log {\"figure\":7}"}) {
            assertTrue(expected + " not in\n" + logs, logs.contains(expected));
        }
    }
}
