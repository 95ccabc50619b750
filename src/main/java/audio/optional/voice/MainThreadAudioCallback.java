/*
 * Relays voice events to an AudioCallback on the Android main thread. Each public report method
 * checks whether it is already on the main looper's thread. If so, it calls the matching private
 * dispatch method directly; otherwise it posts that dispatch to the main-thread executor from
 * AppExecutors. Only the dispatch methods touch the callback, and each skips the call when the
 * callback is null, so a dispatcher built without a callback drops every event. Arguments are
 * captured in final locals before any post, so the queued call carries the values given at report
 * time.
 */
package audio.optional.voice;

import android.os.Looper;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.rtc.api.AudioCallback;
import com.bytedance.ttgame.module.rtc.api.AudioResult;
import com.bytedance.ttgame.module.rtc.api.AudioVolumeInfo;

/**
 * Cross-thread callback dispatcher between rtc build in thread and main thread
 *
 */
public class MainThreadAudioCallback {
    /**
     * Target of every dispatch; when null, every report is silently dropped.
     */
    private AudioCallback callback;
    /**
     * Obtained once from the shared AppExecutors instance; only its main-thread executor is used,
     * for reports that arrive off the main thread.
     */
    private AppExecutors executors;

    public MainThreadAudioCallback(AudioCallback callback) {
        this.callback = callback;
        executors = AppExecutors.getInstance();
    }

    /**
     * On the main thread the callback's onError runs before this method returns; from any other
     * thread the call is only queued and this method returns at once.
     */
    public void reportError(final int error, final String message) {
        if (isMainThread()) {
            dispatchError(error, message);
        } else {
            executors.mainThread().execute(() -> dispatchError(error, message));
        }
    }

    /**
     * Package-private because only engine join and rejoin events report success; the AudioResult
     * is built on the calling thread, so a post carries one ready object.
     */
    void reportJoinSuccess(final String channel, final String uid, final int elapsed) {
        final AudioResult result = AudioResult.success(channel, uid, elapsed);
        if (isMainThread()) {
            dispatchJoinSuccess(result);
        } else {
            executors.mainThread().execute(() -> dispatchJoinSuccess(result));
        }
    }

    public void reportUserMute(final String uid, final boolean muted) {
        if (isMainThread()) {
            dispatchUserMute(uid, muted);
        } else {
            executors.mainThread().execute(() -> dispatchUserMute(uid, muted));
        }
    }

    public void reportUserOffline(final String uid, final int reason) {
        if (isMainThread()) {
            dispatchUserOffline(uid, reason);
        } else {
            executors.mainThread().execute(() -> dispatchUserOffline(uid, reason));
        }
    }

    public void reportNetworkQuality(final String uid, final int txQuality, final int rxQuality) {
        if (isMainThread()) {
            dispatchNetworkQuality(uid, txQuality, rxQuality);
        } else {
            executors.mainThread().execute(() -> dispatchNetworkQuality(uid, txQuality, rxQuality));
        }
    }

    public void reportLeaveChannel() {
        if (isMainThread()) {
            dispatchLeaveChannel();
        } else {
            executors.mainThread().execute(() -> dispatchLeaveChannel());
        }
    }

    public void reportUserJoined(final String uid, final int elapsed) {
        if (isMainThread()) {
            dispatchUserJoined(uid, elapsed);
        } else {
            executors.mainThread().execute(() -> dispatchUserJoined(uid, elapsed));
        }
    }

    public void reportConnectionLost() {
        if (isMainThread()) {
            dispatchConnectionLost();
        } else {
            executors.mainThread().execute(() -> dispatchConnectionLost());
        }
    }

    /**
     * Converts each VolumeInfo into an AudioVolumeInfo on the calling thread, keeping length and
     * positions; a null entry stays null in its slot, e.g. [a, null, c] becomes [A, null, C]. A
     * null speakers array throws NullPointerException at the length read.
     */
    public void reportVolume(final VolumeInfo[] speakers, final int totalVolume) {
        final AudioVolumeInfo[] infos = new AudioVolumeInfo[speakers.length];
        for (int i = 0; i < speakers.length; i++) {
            if (speakers[i] != null) {
                infos[i] = new AudioVolumeInfo(speakers[i].uid, speakers[i].volume);
            }
        }
        if (isMainThread()) {
            dispatchVolume(infos, totalVolume);
        } else {
            executors.mainThread().execute(() -> dispatchVolume(infos, totalVolume));
        }
    }

    private void dispatchJoinSuccess(AudioResult result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private void dispatchError(int error, String message) {
        if (callback != null) {
            callback.onError(error, message);
        }
    }

    private void dispatchUserMute(String uid, boolean muted) {
        if (callback != null) {
            callback.onUserMuteAudio(uid, muted);
        }
    }

    private void dispatchUserOffline(String uid, int reason) {
        if (callback != null) {
            callback.onUserOffline(uid, reason);
        }
    }

    private void dispatchNetworkQuality(String uid, int txQuality, int rxQuality) {
        if (callback != null) {
            callback.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    private void dispatchLeaveChannel() {
        if (callback != null) {
            callback.onLeaveChannel();
        }
    }

    private void dispatchUserJoined(String uid, int elapsed) {
        if (callback != null) {
            callback.onUserJoined(uid, elapsed);
        }
    }

    private void dispatchConnectionLost() {
        if (callback != null) {
            callback.onConnectionLost();
        }
    }

    private void dispatchVolume(AudioVolumeInfo[] infos, int totalVolume) {
        if (callback != null) {
            callback.onAudioVolumeIndication(infos, totalVolume);
        }
    }

    /**
     * True when the current thread is the main Looper's thread, meaning the dispatch can run
     * inline without a post.
     */
    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
