/*
 * Room queries over achievements, one row per unlocked achievement id with its unlock time. Inserts
 * ignore ids already stored, so an achievement keeps its first unlock time.
 */
package io.evnonix.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.evnonix.core.database.entities.AchievementEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AchievementDao {
    @Query("SELECT * FROM achievements")
    fun observe(): Flow<List<AchievementEntity>>

    @Query("SELECT * FROM achievements")
    suspend fun loadAll(): List<AchievementEntity>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(rows: List<AchievementEntity>)

    @Query("DELETE FROM achievements")
    suspend fun clear()
}
