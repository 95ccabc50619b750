/*
 * Two hooks that RtcManager implements: notice of an attached context, and a speakerphone switch
 * driven by headset state.
 */
package audio.optional.voice;

import android.content.Context;

public interface VoiceLifecycleListener {
    void onContextAttached(Context context);

    void setSpeakerphone(boolean isHeadSet);
}
