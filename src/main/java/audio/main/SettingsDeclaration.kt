package audio.main

/**
 * Marks a settings interface: the storage its values live in and the settings key they come from.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class SettingsDeclaration(val storageKey: String, val settingsKey: String)
