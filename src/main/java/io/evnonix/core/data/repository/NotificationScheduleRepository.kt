/*
 * Loads the learner's notification preferences, with a fixed default when none are stored.
 */
package io.evnonix.core.data.repository

import io.evnonix.core.database.dao.NotificationPreferencesDao
import io.evnonix.core.model.NotificationPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotificationScheduleRepository @Inject constructor(
    private val dao: NotificationPreferencesDao
) {
    suspend fun load(): NotificationPreferences = dao.load()?.toDomain() ?: NotificationPreferences.Default
}
