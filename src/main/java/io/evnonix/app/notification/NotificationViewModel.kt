/*
 * Exposes the orchestrator's current notification and the review-banner flag to the UI, and
 * forwards show, dismiss and review actions unchanged; it keeps no state of its own, so every
 * instance observes the same singleton orchestrator.
 */
package io.evnonix.app.notification

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import io.evnonix.app.common.AppReviewManager
import io.evnonix.core.ui.organisms.AppNotification
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val orchestrator: NotificationOrchestrator,
    private val appReviewManager: AppReviewManager,
) : ViewModel() {
    val currentNotification: StateFlow<AppNotification?> = orchestrator.current
    val showReviewBanner: StateFlow<Boolean> = appReviewManager.showReviewBanner

    fun show(notification: AppNotification) = orchestrator.show(notification)

    /** Queues a plain notice; AppNotification has no success style, so [success] changes nothing. */
    fun push(title: String, body: String, @Suppress("UNUSED_PARAMETER") success: Boolean) =
        show(AppNotification(title = title, message = body))
    fun dismiss(id: String) = orchestrator.dismiss(id)
    fun dismissReview() = appReviewManager.dismissReview()
    fun markReviewed() = appReviewManager.markReviewed()
}
