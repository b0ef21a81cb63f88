/*
 * Plain enum of Next-button phases; no transitions are enforced here.
 */
package io.evnonix.app.minigame

/** Three-phase state for the Next button. */
enum class NextButtonState {
    Disabled,
    Countdown,
    Active,
}
