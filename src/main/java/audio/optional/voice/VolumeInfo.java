/*
 * Immutable pair of a user id and that user's volume.
 */
package audio.optional.voice;

public class VolumeInfo {
    public final String uid;
    public final int volume;

    public VolumeInfo(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }
}
