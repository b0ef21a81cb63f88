/*
 * Models the mini-game screen as loading, empty, failed, an active card round, or a finished
 * session with summary figures.
 */
package io.evnonix.app.minigame

import io.evnonix.core.model.Card

sealed interface MiniGameState {
    data object Loading : MiniGameState
    data object Empty : MiniGameState
    data object LoadFailed : MiniGameState
    /**
     * A new Ready starts in the intro phase with no difficulty, no rewarded tooltips and no review
     * word.
     */
    data class Ready(
        val cards: List<Card>,
        val shownCard: Card,
        val animationKey: Int,
        val phase: GamePhase = GamePhase.Intro,
        val rewardedTooltips: Set<String> = emptySet(),
        val reviewWord: String? = null,
        val difficulty: Difficulty = Difficulty.None,
    ) : MiniGameState

    data class SessionComplete(
        val learnedCards: Int,
        val suggestedTopics: List<TopicSuggestion> = emptyList(),
        val sessionDurationSeconds: Int = 0,
        val cefrLevel: String = "A1",
        val streakDays: Int = 0,
    ) : MiniGameState
}
