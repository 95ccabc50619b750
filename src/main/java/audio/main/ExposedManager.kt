/*
 * One shared instance, created eagerly; getInstance ignores its context and returns it.
 */
package audio.main

import android.content.Context

/**
 * One per process.
 */
class ExposedManager private constructor() {
    companion object {
        private val INSTANCE = ExposedManager()

        @JvmStatic
        fun getInstance(context: Context?): ExposedManager = INSTANCE
    }
}
