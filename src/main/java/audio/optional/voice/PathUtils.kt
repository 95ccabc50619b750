package audio.optional.voice

import java.io.File

object PathUtils {

    /**
     * The folder as the engine joins file names to it: absolute, ending in a separator.
     */
    @JvmStatic
    fun resolvePath(path: String): String {
        val absolute = File(path).absolutePath
        // File drops a trailing separator, so one is added back. "/sdcard/asr/" and "/sdcard/asr"
        // both give "/sdcard/asr/".
        return if (absolute.endsWith(File.separator)) absolute else absolute + File.separator
    }
}
