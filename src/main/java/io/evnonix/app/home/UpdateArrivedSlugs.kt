/*
 * Reconciles the arrived-sticker list with the current home state after flyer animations change,
 * keeping stickers that are still in flight out of the list.
 */
package io.evnonix.app.home

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import io.evnonix.core.ui.organisms.StickerFlyer

/**
 * Keeps the list of arrived sticker slugs in sync with the added topics.
 * Adds newly-added topic slugs and removes slugs that are no longer added.
 * Skips slugs that are currently flying.
 */
fun updateArrivedSlugs(
    flyers: SnapshotStateList<StickerFlyer>,
    arrivedSlugs: SnapshotStateList<String>,
    state: State<HomeUiState>,
) {
    // Set lookups keep the membership checks cheap; duplicate topic slugs collapse to one entry.
    val addedSlugs = state.value.topics.filter { it.added }.map { it.slug }.toSet()
    val flyerSlugs = flyers.map { it.slug }.toSet()
    for (slug in addedSlugs) {
        // The check against arrivedSlugs keeps each slug in the list only once.
        if (slug !in arrivedSlugs && slug !in flyerSlugs) arrivedSlugs.add(slug)
    }
    // This runs after the additions, so a slug is never both added and removed in one call.
    arrivedSlugs.removeAll { it !in addedSlugs }
}
