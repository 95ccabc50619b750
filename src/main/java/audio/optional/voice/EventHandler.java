/*
 * Declares event id constants in three numeric ranges (1000–1002, 1100–1107 and 1200–1207) and one
 * callback to override. The callback receives a zone id, an event id and an info string.
 * NativeVoiceEngine wraps implementations in a proxy before registering them with the native
 * engine.
 */
package audio.optional.voice;

public abstract class EventHandler {
    public static final int EVENT_1000 = 1000;
    public static final int EVENT_1001 = 1001;
    public static final int EVENT_1002 = 1002;

    public static final int EVENT_1100 = 1100;
    public static final int EVENT_1101 = 1101;
    public static final int EVENT_1102 = 1102;
    public static final int EVENT_1103 = 1103;
    public static final int EVENT_1104 = 1104;
    public static final int EVENT_1105 = 1105;
    public static final int EVENT_1106 = 1106;
    public static final int EVENT_1107 = 1107;

    public static final int EVENT_1200 = 1200;
    public static final int EVENT_1201 = 1201;
    public static final int EVENT_1202 = 1202;
    public static final int EVENT_1203 = 1203;
    public static final int EVENT_1204 = 1204;
    public static final int EVENT_1205 = 1205;
    public static final int EVENT_1206 = 1206;
    public static final int EVENT_1207 = 1207;

    public abstract void onEvent(int zoneId, int eventId, String info);
}
