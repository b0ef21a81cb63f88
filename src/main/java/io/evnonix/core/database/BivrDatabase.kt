/*
 * The app's Room database: eight tables at schema version 31, one DAO per table. Room's annotation
 * processor does not run in this build; BivrDatabase_Impl is its committed output, so the
 * annotation below documents the schema and must match that Impl.
 */
package io.evnonix.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import io.evnonix.core.database.dao.AchievementDao
import io.evnonix.core.database.dao.CardCacheDao
import io.evnonix.core.database.dao.CardProgressDao
import io.evnonix.core.database.dao.LearnerProfileDao
import io.evnonix.core.database.dao.MiniGameProgressDao
import io.evnonix.core.database.dao.NotificationPreferencesDao
import io.evnonix.core.database.dao.WordAttemptDao
import io.evnonix.core.database.dao.WordProgressDao
import io.evnonix.core.database.entities.AchievementEntity
import io.evnonix.core.database.entities.CardCacheEntity
import io.evnonix.core.database.entities.CardProgressEntity
import io.evnonix.core.database.entities.LearnerProfileEntity
import io.evnonix.core.database.entities.MiniGameProgressEntity
import io.evnonix.core.database.entities.NotificationPreferencesEntity
import io.evnonix.core.database.entities.WordAttemptEntity
import io.evnonix.core.database.entities.WordProgressEntity

@Database(
    entities = [
        LearnerProfileEntity::class,
        NotificationPreferencesEntity::class,
        CardCacheEntity::class,
        MiniGameProgressEntity::class,
        CardProgressEntity::class,
        WordAttemptEntity::class,
        WordProgressEntity::class,
        AchievementEntity::class,
    ],
    version = 31,
    exportSchema = false,
)
abstract class BivrDatabase : RoomDatabase() {
    abstract fun learnerProfileDao(): LearnerProfileDao
    abstract fun notificationPreferencesDao(): NotificationPreferencesDao
    abstract fun cardCacheDao(): CardCacheDao
    abstract fun miniGameProgressDao(): MiniGameProgressDao
    abstract fun cardProgressDao(): CardProgressDao
    abstract fun wordAttemptDao(): WordAttemptDao
    abstract fun wordProgressDao(): WordProgressDao
    abstract fun achievementDao(): AchievementDao
}
