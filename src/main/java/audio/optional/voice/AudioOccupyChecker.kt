/*
 * Checks whether the microphone can actually record by opening a short-lived mono 44100 Hz
 * AudioRecord, starting it and reading its state back.
 */
package audio.optional.voice

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

object AudioOccupyChecker {

    /**
     * 检查麦克风能否正常开始录音
     */
    fun isMicrophoneAvailable(): Boolean {
        // The buffer size is one second's worth of samples expressed as 44100 bytes.
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, 44100,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_DEFAULT, 1 * 44100
        )
        return try {
            // The recorder must begin stopped; any other initial state already counts as
            // unavailable.
            var isAvailable = audioRecord.recordingState == AudioRecord.RECORDSTATE_STOPPED
            audioRecord.startRecording()
            // If starting did not reach the recording state, the microphone counts as unavailable.
            if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop()
                isAvailable = false
            }
            audioRecord.stop()
            isAvailable
        } catch (e: IllegalStateException) {
            // A recorder that failed to initialize refuses startRecording: not available.
            false
        } finally {
            // Runs on every path, so the native recorder is always freed.
            audioRecord.release()
        }
    }
}
