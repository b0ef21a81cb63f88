/*
 * Plain enum of session kinds, carrying no fields or behaviour.
 */
package io.evnonix.app.minigame

/** Which mini-game session to load. */
enum class Mode {
    DAILY,
    REVIEW,
    TOPIC,
}
