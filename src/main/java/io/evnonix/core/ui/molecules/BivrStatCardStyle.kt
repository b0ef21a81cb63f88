/*
 * The two looks of BivrStatCard: Outlined (white card, value above label) and Filled (tinted
 * rounded block, label above value, with unit and highlight).
 */
package io.evnonix.core.ui.molecules

/** Look of a [BivrStatCard]. */
enum class BivrStatCardStyle {
    Outlined,
    Filled,
}
