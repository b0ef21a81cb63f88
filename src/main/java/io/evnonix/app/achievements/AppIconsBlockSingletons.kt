/*
 * Holds the change-icon title and the confirm and cancel labels as single shared lambdas, each a
 * Text that reads one string resource.
 */
package io.evnonix.app.achievements

import androidx.compose.runtime.Composable
import io.evnonix.app.R

internal object AppIconsBlockSingletons {
    val changeIconTitle: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.achievements_change_icon_title),
        )
    }

    /**
     * Confirm and cancel take a RowScope receiver to match button content slots, while the title
     * takes no receiver.
     */
    val confirmLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.achievements_confirm),
        )
    }

    val cancelLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.achievements_cancel),
        )
    }
}
