/*
 * Auto-scrolls a pager forward one page every four seconds with a soft, slow spring, until the
 * calling coroutine is cancelled.
 */
package io.evnonix.app.home

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun autoAdvancePager(pagerState: PagerState, scope: CoroutineScope) {
    // This check runs only once, at the start; if a drag is under way, no loop starts.
    if (pagerState.isScrollInProgress) return
    delay(4_000)
    while (true) {
        // Launching in scope keeps the four-second rhythm steady, because the loop never waits for
        // an animation to finish.
        scope.launch {
            pagerState.animateScrollToPage(
                page = pagerState.currentPage + 1,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioLowBouncy,
                    stiffness = Spring.StiffnessVeryLow,
                ),
            )
        }
        delay(4_000)
    }
}
