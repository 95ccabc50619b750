/*
 * Passes wired headset plug broadcasts to a VoiceLifecycleListener from onActivityStart until
 * onActivityStop, with the receiver registered on the application context; each start also hands
 * the activity to onContextAttached.
 */
package audio.optional.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * While the activity is started, tells the listener whether a wired headset is plugged in.
 */
public class ActivityAudioHelper {

    private final VoiceLifecycleListener listener;
    private Context context;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setSpeakerphone gets true only for state 1; a missing extra defaults to 0 and gives
            // false.
            listener.setSpeakerphone(intent.getIntExtra("state", 0) == 1);
        }
    };

    public ActivityAudioHelper(VoiceLifecycleListener listener) {
        this.listener = listener;
    }

    public void onActivityStart(Activity activity) {
        listener.onContextAttached(activity);
        // A non-null context marks the receiver as registered, so repeated starts register it
        // once.
        if (context == null) {
            context = activity.getApplicationContext();
            context.registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        }
    }

    public void onActivityStop(Activity activity) {
        // Unregisters only when registered, then clears context so a later start registers again.
        if (context != null) {
            context.unregisterReceiver(headsetReceiver);
            context = null;
        }
    }
}
