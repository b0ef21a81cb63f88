package io.evnonix.core.achievements.model

/**
 * One selectable home-screen icon, backed by the activity-alias
 * component named by [aliasName].
 */
data class AppIcon(
    /** Stable internal id. */
    val id: String,
    /** Fully-qualified activity-alias component class name. */
    val aliasName: String,
    /** String resource of the user-facing label. */
    val displayNameRes: Int,
    /** True for the default icon. */
    val isDefault: Boolean = false,
)
