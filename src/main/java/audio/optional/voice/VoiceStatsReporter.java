/*
 * Builds one JSON log per event with app_id, room_id and uid plus the event's own pairs, and sends
 * it to SdkMonitorManager. startJoin sets room, user and start time; reportJoined may replace room
 * and uid; the other reports reuse them. Before any startJoin, joinStartMillis is 0, so elapsed()
 * returns the whole wall-clock time.
 */
package audio.optional.voice;

import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one room's events to the SDK monitor. Times are milliseconds since startJoin.
 */
public class VoiceStatsReporter {

    private final String appId;
    private String roomId;
    private String uid;
    private long joinStartMillis;

    public VoiceStatsReporter(String appId) {
        this.appId = appId;
    }

    public void startJoin(String roomId, String uid, String token) {
        this.roomId = roomId;
        this.uid = uid;
        joinStartMillis = System.currentTimeMillis();
        // has_token is false for both a null and an empty token.
        send("gsdk_voice_join_start", "has_token", token != null && !token.isEmpty());
    }

    public void reportJoined(String roomId, String uid, String type) {
        this.roomId = roomId;
        this.uid = uid;
        // join_time counts from the last startJoin: a start at 1000 ms and a join at 1750 ms logs
        // 750.
        send("gsdk_voice_joined", "type", type, "join_time", elapsed());
    }

    public void reportUserJoined(String remoteUid) {
        send("gsdk_voice_user_joined", "remote_uid", remoteUid, "elapsed", elapsed());
    }

    public void reportSubscribe(String remoteUid, boolean isReconnect) {
        send("gsdk_voice_subscribe", "remote_uid", remoteUid, "is_reconnect", isReconnect);
    }

    public void reportUnsubscribe(String remoteUid, boolean isReconnect) {
        send("gsdk_voice_unsubscribe", "remote_uid", remoteUid, "is_reconnect", isReconnect);
    }

    public void reportStall(String remoteUid, long stallDuration) {
        send("gsdk_voice_stall", "remote_uid", remoteUid, "stall_duration", stallDuration);
    }

    public void reportFirstRemoteAudio(String remoteUid) {
        send("gsdk_voice_first_remote_audio", "remote_uid", remoteUid, "elapsed", elapsed());
    }

    private long elapsed() {
        return System.currentTimeMillis() - joinStartMillis;
    }

    /**
     * keyValues alternate names and values.
     */
    private void send(String event, Object... keyValues) {
        JSONObject log = new JSONObject();
        try {
            log.put("app_id", appId);
            log.put("room_id", roomId);
            log.put("uid", uid);
            // keyValues must have even length, with a String name at each even index and its value
            // after it.
            for (int i = 0; i < keyValues.length; i += 2) {
                log.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // Any JSONException drops the whole event; nothing partial reaches the monitor.
            VoiceLogger.warn("{gsdk_voice}", "stats of %s not sent: %s", event, e);
            return;
        }
        SdkMonitorManager.INSTANCE.monitorCommonLog(event, log);
    }
}
