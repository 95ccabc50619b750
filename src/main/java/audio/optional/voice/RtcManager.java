/*
 * Runs one voice room session on top of RtcEngine. joinRoom creates a session id, registers a
 * lifecycle callback for the activity and starts a stats reporter. It then builds and configures
 * the engine and joins the channel. While the engine field is null, most control methods (mute,
 * volume, role, range audio) return RESULT_FAILURE or do nothing; leaveRoom releases the engine
 * and clears all saved state. Engine events come through VoiceEventHandler, which calls back here
 * as RtcVoiceListener for stats and recovery and sends user-facing events through the shared
 * MainThreadAudioCallback. Mute choices are cached, so the lifecycle callback can mute everything
 * on pause and restore them on resume.
 */
package audio.optional.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.applog.AppLogContext;
import com.bytedance.ttgame.module.rtc.RtcService;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.RangeAudioMode;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.ss.video.rtc.engine.RtcEngine;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RtcManager implements RtcVoiceListener, VoiceLifecycleListener {

    /**
     * Engine return codes are compared with this value to decide whether a mute request took
     * effect and its state should be saved.
     */
    static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = -1;

    private static final int ERROR_NOT_ACTIVE = -2;
    private static final int ERROR_ALREADY_JOINED = -3;
    static final int ERROR_INVALID_MODE = -11;
    static final int ERROR_ENGINE_UNAVAILABLE = -12;

    /**
     * Set by initEngine and cleared by releaseEngine; joinRoom treats a non-null value as already
     * joined, and most controls are no-ops while it is null.
     */
    private RtcEngine engine;
    private VoiceEventHandler eventHandler;
    /**
     * Created only by the RtcService constructor; the lifecycle callback forwards activity start
     * and stop to it.
     */
    private ActivityAudioHelper activityHelper;
    /**
     * Replaced on every joinRoom call, even one that is rejected, so errors and leave events go to
     * the callback of the latest join attempt.
     */
    private MainThreadAudioCallback callbackDispatcher;

    private RtcService rtcService;

    private Activity activity;

    private VoiceStatsReporter statsReporter;
    /**
     * When set before a join, initEngine picks local-audio mode with this team instead of general
     * mode with a client role; leaveRoom clears it, so it must be set again before each join.
     */
    private String teamId;

    /**
     * These three hold the last mute choices the engine accepted; onResume reapplies them after
     * onPause has muted everything, and leaveRoom resets them.
     */
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private Set<String> mutedUids = new HashSet<>();
    // indicate if any recording exception occurred
    private volatile boolean recordingFailed;

    /**
     * Identifies the current join: each lifecycle callback keeps the id it was made with, and
     * leaveRoom reads null here as already left. Volatile so a change is seen across threads.
     */
    private volatile String sessionId;

    /**
     * rtcService and activityHelper are set only here; joinRoom, initEngine and the lifecycle
     * start and stop handlers depend on them.
     */
    public RtcManager(RtcService rtcService) {
        this.rtcService = rtcService;
        activityHelper = new ActivityAudioHelper(this);
    }

    /**
     * rtcService and activityHelper stay null with this constructor.
     */
    public RtcManager() {
    }

    /**
     * Order matters: the dispatcher comes first so the already-joined error can be reported. The
     * session id exists before the lifecycle callback that captures it. Stats start before
     * performJoin, so engine events that reach statsReporter find a fresh reporter for this join.
     */
    public void joinRoom(Activity activity, String roomId, String uid, String token, AudioCallback callback) {
        callbackDispatcher = new MainThreadAudioCallback(callback);

        if (engine != null) {
            VoiceLogger.debug("{gsdk_voice}", "RtcVoice: rtcEngine isn't null.");
            callbackDispatcher.reportError(ERROR_ALREADY_JOINED, "you are already in room.");
            return;
        }
        // A fresh random id per join lets lifecycle callbacks from an earlier join recognise that
        // they no longer own the session.
        sessionId = UUID.randomUUID().toString();
        this.activity = activity;

        ActivityLifecycleHelper.register(activity, new ActivityLifecycleCallback(sessionId));

        // init or reset stats
        statsReporter = new VoiceStatsReporter(rtcService.getRtcConfig().getRtcAppId());

        statsReporter.startJoin(roomId, uid, token);
        performJoin(roomId, uid, token);
    }

    /**
     * Builds the engine only when roomId and uid are both non-empty. Otherwise it only logs:
     * sessionId stays set, the engine stays null, and nothing is reported to the callback.
     */
    private void performJoin(String roomId, String uid, String token) {
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(uid)) {
            VoiceLogger.debug("{gsdk_voice}", "RtcVoice: perform join room.");
            initEngine(activity);
            engine.startPreview();
            engine.joinChannel(token, roomId, null, uid);
            // Speakerphone is off when a wired or Bluetooth headset output is active and on
            // otherwise.
            engine.setEnableSpeakerphone(!isOutputHeadset(activity.getApplicationContext()));
        } else {
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: perfrom join room, but roomId == null || uid = null.");
        }
    }

    /**
     * The event handler is made before the engine because it is passed to RtcEngine.create; it
     * shares the current dispatcher, so engine events reach this join's callback.
     */
    private void initEngine(Context context) {
        if (engine != null) {
            VoiceLogger.debug("{gsdk_voice}", "RtcVoice: init RtcEngine, rtcEngine isn't null.");
            return;
        }

        eventHandler = new VoiceEventHandler(this, callbackDispatcher);

        // create rtc engine
        VoiceLogger.debug("{gsdk_voice}", "RtcVoice: RtcEngine create");
        RtcConfig rtcConfig = rtcService.getRtcConfig();

        engine = RtcEngine.create(context.getApplicationContext(), rtcConfig.getRtcAppId(), eventHandler);
        engine.disableVideo();
        RtcEngine.setDeviceId(AppLogContext.getInstance().getServerDeviceId());

        engine.setChannelProfile(RtcEngine.CHANNEL_PROFILE_TYPE.CHANNEL_PROFILE_GAME);
        // A null or empty teamId selects general mode with the configured client role; a team id
        // selects local-audio mode with that team, and no client role is set.
        if (TextUtils.isEmpty(teamId)) {
            engine.SetRtcMode(RtcEngine.RtcMode.RTC_MODE_GENERAL);
            engine.setClientRole(toClientRole(rtcConfig.getClientRole()));
        } else {
            engine.SetRtcMode(RtcEngine.RtcMode.RTC_MODE_LOCAL_AUDIO);
            engine.SetTeamId(teamId);
        }
        engine.enableAudioVolumeIndication(rtcConfig.getVolumeIndicationInternal(), rtcConfig.getVolumeIndicationSmooth());
        engine.enableAudioQualityIndication(rtcConfig.isQualityIndication());
        engine.setDefaultMuteAllRemoteAudioStreams(rtcConfig.isDefaultMuteAllRemote());
        engine.setDefaultAudioRouteToSpeakerPhone(false);
    }

    /**
     * Maps config codes to engine roles: 2 is audience, 3 is silent audience, and any other value,
     * such as 0 or 1, becomes broadcaster.
     */
    private RtcEngine.CLIENT_ROLE_TYPE toClientRole(int clientRole) {
        switch (clientRole) {
            case 2:
                return RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_AUDIENCE;
            case 3:
                return RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_SILENT_AUDIENCE;
            default:
                return RtcEngine.CLIENT_ROLE_TYPE.CLIENT_ROLE_BROADCASTER;
        }
    }

    /**
     * Leaves the channel before destroying the engine, then nulls the field, so later controls
     * become no-ops and the next join can build a new engine.
     */
    private void releaseEngine() {
        if (engine != null) {
            VoiceLogger.debug("{gsdk_voice}", "RtcVoice: leaveChannel and destroy RtcEngine.");
            engine.leaveChannel();
            RtcEngine.destroy();
            engine = null;
        }
    }

    public int setClientRole(int clientRole) {
        int result = RESULT_FAILURE;
        if (engine != null) {
            result = engine.setClientRole(toClientRole(clientRole));
        }
        return result;
    }

    /**
     * After a recording-start failure, unmuting first re-enables local audio, which onWarning had
     * disabled. localAudioMuted changes only when the engine accepts the request, so onResume
     * reapplies the last accepted state.
     */
    public int muteLocalAudio(boolean muted) {
        int result = RESULT_FAILURE;
        if (engine != null) {
            if (!muted && recordingFailed) {
                VoiceLogger.warn("{gsdk_voice}", "need enable local audio, becase of enable micophone and recording failed once.");
                engine.enableLocalAudio(true);
            }
            if (engine.muteLocalAudioStream(muted) == RESULT_SUCCESS) {
                // save local stream audio state
                localAudioMuted = muted;
                result = RESULT_SUCCESS;
            }

        }
        return result;
    }

    public int muteAllRemoteAudio(boolean muted) {
        int result = RESULT_FAILURE;
        if (engine != null) {
            if (engine.muteAllRemoteAudioStreams(muted) == RESULT_SUCCESS) {
                // save mute all remote stream audio state
                allRemoteAudioMuted = muted;
                result = RESULT_SUCCESS;
            }
        }
        return result;
    }

    /**
     * mutedUids is a set: muting one uid twice stores it once, and unmuting an unknown uid changes
     * nothing; onResume re-mutes every uid it holds.
     */
    public int muteRemoteAudio(String uid, boolean muted) {
        int result = RESULT_FAILURE;
        if (engine != null) {
            if (engine.muteRemoteAudioStream(uid, muted) == RESULT_SUCCESS) {
                // save mute/unmute remote stream audio state
                if (muted) {
                    mutedUids.add(uid);
                } else {
                    mutedUids.remove(uid);
                }
                result = RESULT_SUCCESS;
            }
        }
        return result;
    }

    /**
     * sessionId, not engine, decides whether there is anything to leave, so a join that never
     * built an engine is still cleaned up. Clearing it first sends a second call, e.g. from
     * onDestroy after an explicit leave, to the else branch.
     */
    public void leaveRoom() {
        if (sessionId != null)
        {
            sessionId = null;
            VoiceLogger.debug("{gsdk_voice}", "RtcVoice: perfrom leave room.");

            // reset mute status
            localAudioMuted = false;
            allRemoteAudioMuted = false;
            mutedUids.clear();

            releaseEngine();
            teamId = null;
            recordingFailed = false;

            // Uses the stored activity, so it has to run before that field is cleared.
            ActivityLifecycleHelper.unregister(activity);
            activity = null;
        }
        else {
            VoiceLogger.debug("{gsdk_voice}", "RtcVoice: rtcEngine has been released.");
            // Reached when the room was already left; the callback still gets a leave event. Before
            // any join there is no callback to tell.
            if (callbackDispatcher != null) {
                callbackDispatcher.reportLeaveChannel();
            }
        }
    }

    public void enableLocalAudio(boolean enabled) {
        if (engine != null) {
            engine.enableLocalAudio(enabled);
        }
    }

    @Override
    public void onContextAttached(Context context) {

    }

    /**
     * Inverted on purpose: a headset means audio should not go to the speaker.
     */
    @Override
    public void setSpeakerphone(boolean isHeadSet) {
        if (engine != null) {
            engine.setEnableSpeakerphone(!isHeadSet);
        }
    }

    /**
     * Relies on joinRoom having created statsReporter; join and rejoin differ only in the label
     * passed.
     */
    @Override
    public void onJoined(String roomId, String uid) {
        statsReporter.reportJoined(roomId, uid, "join");
    }

    @Override
    public void onRejoined(String roomId, String uid) {
        statsReporter.reportJoined(roomId, uid, "rejoin");
    }

    @Override
    public void onUserJoined(String uid, int elapsed) {
        statsReporter.reportUserJoined(uid);
    }

    @Override
    public void onUserSubscribed(String uid, boolean isReconnect) {
        statsReporter.reportSubscribe(uid, isReconnect);
    }

    @Override
    public void onUserUnsubscribed(String uid, boolean isReconnect) {
        statsReporter.reportUnsubscribe(uid, isReconnect);
    }

    @Override
    public void onRemoteAudioStalled(String uid, long stallDuration) {
        statsReporter.reportStall(uid, stallDuration);
    }

    @Override
    public void onFirstRemoteAudio(String uid) {
        statsReporter.reportFirstRemoteAudio(uid);
    }

    /**
     * Leaving goes through the activity's UI thread, while the -1000 error is reported right away,
     * so the callback may see the error before the room is left.
     */
    @Override
    public void onTokenExpired() {
        if (this.activity != null) {
            this.activity.runOnUiThread(this::leaveRoom);
        }
        callbackDispatcher.reportError(-1000, "token is expired.");
    }

    /**
     * recordingFailed lets a later unmute or team/world send mode turn local audio back on; every
     * other warning code is ignored here.
     */
    @Override
    public void onWarning(int warnState) {
        // recording failed to start
        if (warnState == -5003) {
            this.recordingFailed = true;
            if (this.engine != null) {
                VoiceLogger.warn("{gsdk_voice}", "onWarning: BRWARN_ADM_RECORDING_START_FAIL, disable local audio.");
                engine.enableLocalAudio(false);
            }
        }
    }

    @Override
    public void onError(int error, String message) {

    }

    /**
     * VoiceEventHandler calls this for engine error codes outside token expiry and permission
     * errors; it leaves the room on the UI thread, and does nothing when no activity is stored.
     */
    @Override
    public void onConnectionLost() {
        if (this.activity != null) {
            this.activity.runOnUiThread(this::leaveRoom);
        }
    }

    /**
     * Called by VoiceEventHandler when the engine reports leaving; it tells the callback and drops
     * the handler reference.
     */
    @Override
    public void onLeaveChannel() {
        callbackDispatcher.reportLeaveChannel();
        eventHandler = null;
    }

    private boolean isOutputHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
    }

    /**
     * Clamps the volume to 0..100 before the engine call, e.g. -5 becomes 0 and 150 becomes 100;
     * without an engine nothing happens and no result is returned.
     */
    public void adjustRemoteVolume(String uid, int volume) {
        if (engine != null) {
            if (volume < 0)
                volume = 0;
            if (volume > 100)
                volume = 100;
            engine.AdjustRemoteAudioVolume(uid, volume);
        }
    }

    /**
     * Passes the volume on unclamped, unlike adjustRemoteVolume.
     */
    public int adjustRecordingVolume(int volume) {
        if (engine != null) {
            return engine.adjustRecordingSignalVolume(volume);
        }
        return RESULT_FAILURE;
    }

    /**
     * Accepted only before the engine exists, since initEngine reads teamId once when it chooses
     * the mode; during a session it returns RESULT_FAILURE and keeps the old value.
     */
    public int setTeamId(String team) {
        int result = RESULT_SUCCESS;
        if (engine != null) {
            result = RESULT_FAILURE;
        } else {
            this.teamId = team;
        }
        return result;
    }

    /**
     * Team and world send modes need the microphone, so after a recording failure local audio is
     * re-enabled first; the engine's own return code is passed back.
     */
    public int setAudioSendMode(RangeAudioMode mode) {
        int result = RESULT_FAILURE;
        if (engine != null) {
            boolean needAutoEnable = (mode == RangeAudioMode.RANGE_AUDIO_MODE_TEAM
                    || mode == RangeAudioMode.RANGE_AUDIO_MODE_WORLD);
            if (needAutoEnable && recordingFailed) {
                VoiceLogger.warn("{gsdk_voice}", "need enable local audio, becase of AudioSendMode is team_world and recording failed once.");
                engine.enableLocalAudio(true);
            }
            result = engine.SetAudioSendMode(toEngineMode(mode));
        }
        return result;
    }

    /**
     * Any mode other than team or world maps to UNDEFINED; a null mode throws NullPointerException
     * at the switch.
     */
    private RtcEngine.RangeAudioMode toEngineMode(RangeAudioMode mode) {
        switch (mode) {
            case RANGE_AUDIO_MODE_TEAM:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_TEAM;
            case RANGE_AUDIO_MODE_WORLD:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_WORLD;
            default:
                return RtcEngine.RangeAudioMode.RANGE_AUDIO_MODE_UNDEFINED;
        }
    }

    public int setAudioRecvMode(RangeAudioMode mode) {
        int result = RESULT_FAILURE;
        if (engine != null) {
            result = engine.SetAudioRecvMode(toEngineMode(mode));
        }
        return result;
    }

    public int updateRecvRange(int minRange, int maxRange) {
        int result = RESULT_FAILURE;
        if (engine != null) {
            result = engine.UpdateAudioRecvRange(minRange, maxRange);
        }
        return result;
    }

    public int updateSelfPosition(int positionX, int positionY, int positionZ) {
        int result = RESULT_FAILURE;
        if (engine != null) {
            result = engine.UpdateSelfPosition(positionX, positionY, positionZ);
        }
        return result;
    }

    /**
     * Ties one join's engine audio to its activity. Start and stop enable and disable audio. Pause
     * mutes everything and gives up audio focus, while resume restores the cached mute choices and
     * requests focus. Destroy leaves the room only for the matching session.
     */
    class ActivityLifecycleCallback implements ActivityLifecycleRegistry.LifecycleCallback {

        private String sessionId;

        public ActivityLifecycleCallback(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void onStart(Activity activity) {
            RtcManager.this.activityHelper.onActivityStart(activity);
            VoiceLogger.debug("{gsdk_voice}", "RtcVoice: fragment onStart, rtc enableAudio.");
            if (engine != null) {
                engine.enableAudio();
            }
        }

        @Override
        public void onResume(Activity activity) {
            // Reads the engine once into a local, so the null check and the calls use the same
            // instance.
            RtcEngine engine = RtcManager.this.engine;
            if (engine != null) {
                VoiceLogger.debug("{gsdk_voice}", "RtcVoice: Fragment onResume, mDisableMicrophone=%s, mMuteAllUids=%s, mMuteUids=%s",
                        localAudioMuted, allRemoteAudioMuted, mutedUids.toString());

                // Undoes the blanket mute from onPause with the user's saved choices; per-user
                // remote mutes are reapplied one by one.
                engine.muteLocalAudioStream(localAudioMuted);
                engine.muteAllRemoteAudioStreams(allRemoteAudioMuted);

                // apply a list of muted users
                for (String uid : mutedUids) {
                    engine.muteRemoteAudioStream(uid, true);
                }
            }

            requestFocus(activity);
        }

        @Override
        public void onPause(Activity activity) {
            RtcEngine engine = RtcManager.this.engine;
            if (engine != null) {
                VoiceLogger.debug("{gsdk_voice}", "RtcVoice: fragment onPause, rtc muteLocalStream and muteAllRemoteStream.");
                engine.muteLocalAudioStream(true);
                engine.muteAllRemoteAudioStreams(true);
            }

            abandonFocus(activity);
        }

        @Override
        public void onStop(Activity activity) {
            RtcManager.this.activityHelper.onActivityStop(activity);
            VoiceLogger.info("{gsdk_voice}", "RtcVoice: fragment onStop, rtc disableAudio.");
            if (engine != null) {
                engine.disableAudio();
            }
        }

        @Override
        public void onDestroy(Activity activity) {
            // check whether current activity that has joined room has destroyed? if so, leave room.
            if (sessionId.equals(RtcManager.this.sessionId)) {
                VoiceLogger.info("{gsdk_voice}", "RtcVoice: fragment onDestory, perform to leaveRoom.");
                leaveRoom();
            }
        }

        /**
         * On Android O and later, a newly built AUDIOFOCUS_GAIN request is abandoned; below O, the
         * older call with a null listener is used.
         */
        private void abandonFocus(Context context) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocus(null);
                } else {
                    AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build();
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                }
            }
        }

        /**
         * On Android O and later, focus is requested with an AUDIOFOCUS_GAIN AudioFocusRequest;
         * below O, gain focus is requested on STREAM_MUSIC with a null listener.
         */
        private void requestFocus(Context context) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                } else {
                    AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build();
                    audioManager.requestAudioFocus(audioFocusRequest);
                }
            }
        }
    }
}
