/*
 * Declares Room access to notification preferences: seeding that keeps an existing row, Room's
 * insert-or-update upsert, update by primary key, and a load pinned to the row with id 1.
 */
package io.evnonix.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import io.evnonix.core.database.entities.NotificationPreferencesEntity

@Dao
interface NotificationPreferencesDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun seedIfAbsent(entity: NotificationPreferencesEntity)

    @Upsert
    suspend fun upsert(entity: NotificationPreferencesEntity)

    @Update
    suspend fun update(entity: NotificationPreferencesEntity)

    @Query("SELECT * FROM notification_preferences WHERE id = 1 LIMIT 1")
    suspend fun load(): NotificationPreferencesEntity?
}
