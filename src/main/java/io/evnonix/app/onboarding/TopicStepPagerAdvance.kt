/*
 * Scrolls a pager forward one page and suspends until the spring settles.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.core.spring
import androidx.compose.foundation.pager.PagerState

// Springs the pager forward to the next page.
internal suspend fun topicStepPagerAdvance(pagerState: PagerState) {
    // The target comes from currentPage at call time, so page 2 springs toward 3.
    pagerState.animateScrollToPage(
        pagerState.currentPage + 1,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 50f),
    )
}
