package io.evnonix.core.ui.organisms

import androidx.annotation.DrawableRes
import java.util.UUID

/**
 * In-app notification.
 *
 * Pass any combination of [title], [message], and optional [iconRes].
 */
data class AppNotification(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val message: String,
    /** Optional icon drawable shown at the leading edge of the card. */
    @DrawableRes val iconRes: Int? = null,
    /** How long the notification is shown, in milliseconds. */
    val durationMs: Int = 3_000,
)
