package audio.optional.voice;

import timber.log.Timber;

/**
 * Logs through Timber under the given tag; args, when given, format the message.
 */
public final class VoiceLogger {

    private VoiceLogger() {
    }

    public static void info(String tag, String format, Object... args) {
        // Timber.tag applies only to the next log call on this thread, so tag and log stay in one
        // statement. Timber formats only when args is nonempty, so a message holding '%' with no
        // args is logged as is.
        Timber.tag(tag).i(format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        Timber.tag(tag).d(format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        Timber.tag(tag).w(format, args);
    }

    public static void error(String tag, String format, Object... args) {
        Timber.tag(tag).e(format, args);
    }
}
