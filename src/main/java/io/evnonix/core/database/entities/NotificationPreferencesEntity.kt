/*
 * Converts notification preferences between the domain model and a one-row Room table, storing the
 * intensity enum by its name.
 */
package io.evnonix.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import io.evnonix.core.model.NotificationIntensity
import io.evnonix.core.model.NotificationPreferences

@Entity(tableName = "notification_preferences")
data class NotificationPreferencesEntity(
    @PrimaryKey val id: Long = SINGLETON_ID,
    val activeFromHour: Int,
    val activeToHour: Int,
    val intensity: String,
) {
    /**
     * valueOf throws for an unknown name, and runCatching turns that into Regular, so a stored
     * string that matches no NotificationIntensity constant reads back as Regular instead of
     * crashing.
     */
    fun toDomain(): NotificationPreferences = NotificationPreferences(
        activeFromHour = activeFromHour,
        activeToHour = activeToHour,
        intensity = runCatching { NotificationIntensity.valueOf(intensity) }
            .getOrDefault(NotificationIntensity.Regular),
    )

    companion object {
        const val SINGLETON_ID = 1L
        // Always sets SINGLETON_ID, so every converted entity has the same key.
        fun fromDomain(prefs: NotificationPreferences) = NotificationPreferencesEntity(
            id = SINGLETON_ID,
            activeFromHour = prefs.activeFromHour,
            activeToHour = prefs.activeToHour,
            intensity = prefs.intensity.name,
        )
        val Default: NotificationPreferencesEntity = fromDomain(NotificationPreferences.Default)
    }
}
