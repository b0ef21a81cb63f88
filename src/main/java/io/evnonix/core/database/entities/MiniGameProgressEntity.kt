/*
 * Room table for the mini-game's single progress row: points, rating, attempt counters, the card
 * and keyword in play, and the last update time.
 */
package io.evnonix.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "minigame_progress")
data class MiniGameProgressEntity(
    @PrimaryKey val id: Int = SINGLETON_ID,
    val totalPoints: Int,
    val rating: Int,
    val totalAttempts: Int,
    val totalCorrect: Int,
    val currentCardId: String?,
    val currentKeywordIndex: Int,
    val updatedAt: Long,
) {
    companion object {
        const val SINGLETON_ID = 1
        /**
         * Initial row: all counters are zero except totalPoints, which starts at 10, with no
         * current card and updatedAt of 0.
         */
        val Empty = MiniGameProgressEntity(
            id = SINGLETON_ID,
            totalPoints = 10,
            rating = 0,
            totalAttempts = 0,
            totalCorrect = 0,
            currentCardId = null,
            currentKeywordIndex = 0,
            updatedAt = 0L,
        )
    }
}
