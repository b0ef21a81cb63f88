/*
 * Wraps StakeViewModel.sendPendingLesson as a plain no-argument callback, forwarding each call.
 */
package io.evnonix.app

import io.evnonix.app.stake.StakeViewModel

private class SendPendingLessonAction(private val viewModel: StakeViewModel) : () -> Unit {
    override fun invoke() = viewModel.sendPendingLesson()
}
