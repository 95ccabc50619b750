package audio.main

/**
 * Marks a settings getter: the key it reads, what it is and who owns it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SettingGetter(val key: String, val desc: String = "", val owner: String = "")
