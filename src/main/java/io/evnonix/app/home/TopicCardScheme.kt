/*
 * Fixed topic-card color schemes, each pairing a three-color gradient with a chip-text color, all
 * stored as Long ARGB values.
 */
package io.evnonix.app.home

/** Gradient and chip-text colors as ARGB values. */
enum class TopicCardScheme(val gradient: List<Long>, val chipText: Long) {
    Purple(listOf(0xFFEBBBF9, 0xFFC892F1, 0xFFA569E9), 0xFF7401F7),
    Blue(listOf(0xFFC4E6F5, 0xFF9FD7F1, 0xFF79C8ED), 0xFF136AB1),
    Green(listOf(0xFFCDF5C0, 0xFF9FE89E, 0xFF76E07D), 0xFF1B8A3A),
    Peach(listOf(0xFFFAE0D0, 0xFFF5C2A0, 0xFFEFA877), 0xFFB1582A),
}
