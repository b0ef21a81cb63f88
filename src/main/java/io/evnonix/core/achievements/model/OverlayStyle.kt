/*
 * Lists the three visual treatments a celebration overlay can use.
 */
package io.evnonix.core.achievements.model

/** Visual treatment of the celebration overlay. */
enum class OverlayStyle {
    STANDARD,
    EPIC,
    ICON_UNLOCK,
}
