package io.evnonix.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per unlocked achievement: only the id and the unlock time
 * are kept.
 */
@Entity(tableName = "achievements")
data class AchievementEntity(
    @PrimaryKey val id: String,
    val unlockedAt: Long,
)
