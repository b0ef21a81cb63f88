/*
 * Keeps the map of glued stickers keyed by topic slug in step with the added topics. It first
 * drops stale entries, then places each new one with computeStickerPlacement against the measured
 * block size. Stickers that are already placed keep their position and scale across calls.
 */
package io.evnonix.app.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.IntSize
import io.evnonix.core.ui.organisms.StuckSticker
import io.evnonix.core.ui.organisms.computeStickerPlacement
import kotlin.random.Random

/**
 * Anchors stickers of added topics onto the numbers block.
 * Only places NEW stickers (not already in gluedStickers map).
 * Removes glued stickers for slugs that are no longer added.
 */
fun updateGluedStickers(
    gluedStickers: SnapshotStateMap<String, StuckSticker>,
    numbersBlockSize: MutableState<IntSize>,
    state: State<HomeUiState>,
    densityVal: Float,
) {
    // Until the numbers block has been measured its size is zero, so placement waits for a later
    // call.
    if (numbersBlockSize.value == IntSize.Zero) return

    val addedSlugs = state.value.topics.filter { it.added }.map { it.slug }.toSet()

    // Remove glue for slugs no longer added
    for (slug in gluedStickers.keys.toList()) {
        if (slug !in addedSlugs) gluedStickers.remove(slug)
    }

    // Only place stickers not yet glued
    val newAnchors = state.value.topics
        .filter { it.added && it.slug !in gluedStickers }

    for (card in newAnchors) {
        // The list of existing stickers is read again on each pass, so stickers placed earlier in
        // this loop are included as well.
        val sticker = computeStickerPlacement(
            slug = card.slug,
            imageUrl = card.exampleImageUrl,
            areaSize = numbersBlockSize.value,
            existing = gluedStickers.values.toList(),
            densityVal = densityVal,
            avoidCenterText = true,
        )
        // nextFloat is in [0, 1), so scale falls in [0.65, 0.71).
        gluedStickers[card.slug] = sticker.copy(
            scale = 0.65f + Random.nextFloat() * 0.06f
        )
    }
}
