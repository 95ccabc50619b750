/*
 * Exposes the real-time voice API by logging each call and forwarding it to an RtcManager created
 * in init(). init() must run first with a config whose app id is non-empty. Before that, the
 * forwarding methods only log an error through checkInited and then do nothing or return
 * RESULT_FAILURE. Joining a room, enabling the mic and switching to world or team send mode first
 * check permissions. If any are missing, the call is handed to ProxyPermissionActivity with a
 * ResultReceiver that finishes it on the main thread once REQUEST_CODE comes back.
 */
package com.bytedance.ttgame.module.rtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.util.PermissionUtil;
import com.bytedance.ttgame.module.ProxyPermissionActivity;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.IRtcService;
import com.bytedance.ttgame.module.rtc.api.RangeAudioMode;
import com.bytedance.ttgame.module.rtc.api.RtcConfig;
import com.bytedance.ttgame.sdk.module.core.internal.InitHook;

import audio.optional.voice.RtcManager;
import audio.optional.voice.VoiceLogger;

public class RtcService implements IRtcService, InitHook {

    private static final String TAG = "{gsdk_voice}";

    /**
     * Set only by init(); volatile, so a thread that calls in after init() on another thread sees
     * the write.
     */
    private volatile boolean mInited = false;
    private RtcConfig mRtcConfig;
    /**
     * Created in init() with this service passed in; the mInited checks keep every call from
     * reaching it while it is still null.
     */
    private RtcManager mRtcManager;

    /**
     * Empty InitHook callback; the module is set up only by an explicit init(RtcConfig).
     */
    public void onInit(Context context, @Nullable SdkConfig config) {
    }

    @Override
    public void init(RtcConfig rtcConfig) {
        // Throws before touching any field, so a rejected config leaves mInited as it was.
        if (rtcConfig == null || TextUtils.isEmpty(rtcConfig.getRtcAppId())) {
            throw new IllegalArgumentException("rtcConfig = null || rtcConfig.getRtcAppId() = null.");
        }
        VoiceLogger.info(TAG, "init Rtc module.");
        mInited = true;
        this.mRtcConfig = rtcConfig;
        // Calling init() again replaces both mRtcConfig and mRtcManager with new ones.
        mRtcManager = new RtcManager(this);
    }

    @Override
    public void joinRoom(Activity activity, String roomId, String uid, String token, AudioCallback audioCallback) {
        // Argument checks run before the init check and report through the callback: -11 for an
        // empty roomId, -12 for an empty uid. audioCallback must therefore be non-null.
        if (TextUtils.isEmpty(roomId)) {
            audioCallback.onError(-11, "roomId is empty.");
            return;
        }
        if(TextUtils.isEmpty(uid)) {
            audioCallback.onError(-12, "uid is empty.");
            return;
        }
        // checkInited only logs; the mInited test below is what stops the call, and in that case
        // audioCallback hears nothing.
        checkInited("joinRoom");
        if (mInited) {
            // Joining needs both recording and external-storage permission. If either is missing,
            // the join waits for PermissionReceiver, which joins on REQUEST_CODE and otherwise
            // reports -1.
            String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (PermissionUtil.hasPermissions(activity, permissions)) {
                VoiceLogger.info(TAG, "RtcVoice: joinRoom, roomId:" + roomId + ", uid:" + uid);
                mRtcManager.joinRoom(activity, roomId, uid, token, audioCallback);
            } else {
                doRequestPermission(activity, permissions, new PermissionReceiver(activity, roomId, uid, token, audioCallback));
            }
        }
    }

    @Override
    public void leaveRoom() {
        checkInited("leaveRoom");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: leaveRoom.");
            mRtcManager.leaveRoom();
        }
    }

    @Override
    public int setClientRole(int role) {
        checkInited("setClientRole");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: setClientRole, role : %d", role);
            return mRtcManager.setClientRole(role);
        }
        return RtcManager.RESULT_FAILURE;
    }

    /**
     * Unlike the Activity overload below, this one mutes or unmutes with no permission check.
     */
    @Override
    public int disableMicrophone(boolean disable) {
        checkInited("disableMicrophone");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: disableMicrophone, disable : " + disable);
            return mRtcManager.muteLocalAudio(disable);
        }
        return RtcManager.RESULT_FAILURE;
    }

    @Override
    public int disableMicrophone(Activity activity, boolean disable) {
        checkInited("disableMicrophone");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: disableMicrophone, disable : " + disable);
            // Muting needs no permission, so it goes straight to RtcManager.
            if (disable) {
                return mRtcManager.muteLocalAudio(true);
            }
            //否则启用需要权限
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            if (PermissionUtil.hasPermissions(activity, permissions)) {
                return mRtcManager.muteLocalAudio(false);
            }
            // Returns 0 while the request is pending. MicPermissionReceiver unmutes later, only on
            // REQUEST_CODE, and a denial is never reported to the caller.
            doRequestPermission(activity, permissions, new MicPermissionReceiver());
            return 0;
        }
        return RtcManager.RESULT_FAILURE;
    }

    @Override
    public int muteAllUsers(boolean mute) {
        checkInited("muteAllUsers");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: muteAllUsers , mute : " + mute);
            return mRtcManager.muteAllRemoteAudio(mute);
        }
        return RtcManager.RESULT_FAILURE;
    }

    @Override
    public int muteUserByUid(@NonNull String uid, boolean mute) {
        // Unlike joinRoom, an empty uid here throws instead of returning an error code, and this
        // check runs before the init check.
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("uid can not be null!");
        }
        checkInited("muteUserByUid");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: muteUserByUid, uid ；" + uid + ", mute : " + mute);
            return mRtcManager.muteRemoteAudio(uid, mute);
        }
        return RtcManager.RESULT_FAILURE;
    }

    @Override
    public void adjustRemoteAudioVolume(@NonNull String uid, int volume) {
        // No uid check and no return value; uid and volume go to RtcManager as given.
        checkInited("adjustRemoteAudioVolume");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: adjustRemoteAudioVolume, uid : " + uid + ",volume:" + volume);
            mRtcManager.adjustRemoteVolume(uid, volume);
        }
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        checkInited("adjustRecordingSignalVolume");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: adjustRecordingSignalVolume, volume: " + volume);
            return mRtcManager.adjustRecordingVolume(volume);
        }
        return RtcManager.RESULT_FAILURE;
    }

    @Override
    public int configTeamId(String teamId) {
        // teamId is passed on unchecked, so null or empty reaches RtcManager.
        checkInited("configTeamId");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: configTeamId, teamId: " + teamId);
            return mRtcManager.setTeamId(teamId);
        }
        return RtcManager.RESULT_FAILURE;
    }

    /**
     * 设置发送语音的范围
     *
     * @param mode 语音发送的有效范围
     * @return 0正常 其他错误
     */
    @Override
    public int setAudioSendMode(RangeAudioMode mode) {
        // No permission check; the Activity overload below asks for RECORD_AUDIO for the world and
        // team modes.
        checkInited("setAudioSendMode");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: setAudioSendMode, mode: " + mode);
            return mRtcManager.setAudioSendMode(mode);
        }
        return RtcManager.RESULT_FAILURE;
    }

    @Override
    public int setAudioSendMode(Activity activity, RangeAudioMode mode) {
        checkInited("setAudioSendMode");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: setAudioSendMode, mode: " + mode);
            // UNDEFINED is applied at once, while WORLD and TEAM need RECORD_AUDIO. A constant not
            // listed here falls through to RESULT_FAILURE, and a null mode makes the switch throw
            // NullPointerException.
            switch (mode) {
                case RANGE_AUDIO_MODE_UNDEFINED:
                    return mRtcManager.setAudioSendMode(mode);
                case RANGE_AUDIO_MODE_WORLD:
                case RANGE_AUDIO_MODE_TEAM:
                    String[] permissions = {Manifest.permission.RECORD_AUDIO};
                    if (PermissionUtil.hasPermissions(activity, permissions)) {
                        return mRtcManager.setAudioSendMode(mode);
                    }
                    doRequestPermission(activity, permissions, new AudioSendModePermissionReceiver(mode)
                    );
                    // 0 means only that the permission request was started.
                    // AudioSendModePermissionReceiver applies the mode later, and its return code
                    // is dropped.
                    return 0;
            }
        }
        return RtcManager.RESULT_FAILURE;
    }

    // result code delivered by ProxyPermissionActivity once the permissions are granted
    private static final int REQUEST_CODE = 10011;

    /**
     * Carries the joinRoom arguments across the permission round trip and, as an inner class, uses
     * the outer mRtcManager. It is only created after the mInited check.
     */
    class PermissionReceiver extends ResultReceiver {
        private Activity mActivity;
        private String mRoomId;
        private String mToken;
        private String mUid;
        private AudioCallback mAudioCallback;

        public PermissionReceiver(Activity activity, String roomId, String uid, String token, AudioCallback audioCallback) {
            // Main-looper Handler, so onReceiveResult, and with it joinRoom or onError, runs on
            // the UI thread.
            super(new Handler(Looper.getMainLooper()));
            this.mActivity = activity;
            this.mRoomId = roomId;
            this.mToken = token;
            this.mUid = uid;
            this.mAudioCallback = audioCallback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only REQUEST_CODE triggers the join; any other result is reported to audioCallback.
            if (resultCode == REQUEST_CODE) {
                mRtcManager.joinRoom(mActivity, mRoomId, mUid, mToken, mAudioCallback);
            } else {
                mAudioCallback.onError(-1, "permission denied.");
            }
        }
    }

    /**
     * Unlike PermissionReceiver, any result other than REQUEST_CODE is ignored, so the send mode
     * simply stays as it was.
     */
    class AudioSendModePermissionReceiver extends ResultReceiver {
        RangeAudioMode mode;

        public AudioSendModePermissionReceiver(RangeAudioMode mode) {
            super(new Handler(Looper.getMainLooper()));
            this.mode = mode;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == REQUEST_CODE) {
                mRtcManager.setAudioSendMode(mode);
            }
        }
    }

    /**
     * Needs no state, because the only deferred action is unmuting the local mic.
     */
    class MicPermissionReceiver extends ResultReceiver {
        public MicPermissionReceiver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == REQUEST_CODE) {
                mRtcManager.muteLocalAudio(false);
            }
        }
    }

    /**
     * Returns as soon as the activity starts; the outcome arrives later through the receiver's
     * onReceiveResult. The receiver can travel in the Intent because ResultReceiver is Parcelable.
     */
    private void doRequestPermission(Activity activity, String[] permissions, ResultReceiver receiver) {
        VoiceLogger.debug(TAG, "RtcVoice: prepare to request permission.");
        Intent intent = new Intent(activity, ProxyPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("result_receiver", receiver);
        activity.startActivity(intent);
    }

    /**
     * 设置接收语音的范围
     *
     * @param mode 语音接收的有效范围
     * @return 0正常 其他错误
     */
    @Override
    public int setAudioReceiveMode(RangeAudioMode mode) {
        // No permission check and no Activity variant, unlike setAudioSendMode.
        checkInited("setAudioReceiveMode");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: setAudioReceiveMode, mode: " + mode);
            return mRtcManager.setAudioRecvMode(mode);
        }
        return RtcManager.RESULT_FAILURE;
    }

    /**
     * 设置周边模式 可接收语音的最小、最大距离
     *
     * @param minRange 可接受语音的最小距离
     * @param maxRange 可接收语音的最大距离
     * @return 0正常 其他错误
     */
    @Override
    public int updateAudioReceiveRange(int minRange, int maxRange) {
        // Both bounds are passed on unchecked; nothing here enforces minRange <= maxRange.
        checkInited("updateAudioReceiveRange");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: updateAudioReceiveRange, minRange: %d, maxRange: %d.", minRange, maxRange);
            return mRtcManager.updateRecvRange(minRange, maxRange);
        }
        return RtcManager.RESULT_FAILURE;
    }

    @Override
    public int updateSelfPosition(int x, int y, int z) {
        // The position is passed straight to RtcManager; this service keeps no copy of it.
        checkInited("updateSelfPosition");
        if (mInited) {
            VoiceLogger.info(TAG, "RtcVoice: updateSelfPosition, x:%d, y:%d, z:%d.", x, y, z);
            return mRtcManager.updateSelfPosition(x, y, z);
        }
        return RtcManager.RESULT_FAILURE;
    }

    /**
     * Null until init() has succeeded.
     */
    public RtcConfig getRtcConfig() {
        return mRtcConfig;
    }

    /**
     * Only logs and never throws, so every caller still has to test mInited itself afterwards.
     */
    private void checkInited(String method) {
        if (!mInited) {
            VoiceLogger.error(TAG, String.format("you must call init() before %s.", method));
        }
    }
}
