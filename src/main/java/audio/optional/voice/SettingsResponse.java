/*
 * Gson-mapped settings reply: success needs message to equal "success" exactly, null included;
 * data keeps settings and the vid_info field as untyped maps.
 */
package audio.optional.voice;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The settings server's answer, read by Gson.
 */
public class SettingsResponse {
    public String message;
    public Data data;

    public boolean isSuccess() {
        return "success".equals(message);
    }

    public static class Data {
        public Map<String, Object> settings;
        @SerializedName("vid_info")
        public Map<String, Object> vidInfo;
    }
}
