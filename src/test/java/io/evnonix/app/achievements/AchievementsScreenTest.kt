/*
 * Puts the achievements screen and its icon choice onto the AchievementRepository singleton.
 * Unlocks are forced straight into the repository before the view model is built, so the screen
 * and the view model read that data. The list test drives the clock by hand through await() and
 * compares dialog texts built from the catalog's string resources. The icon test needs no UI: it
 * reads the package manager's enabled state of activity aliases after each selectIcon call.
 */
package io.evnonix.app.achievements

import android.content.ComponentName
import io.evnonix.testing.HostActivity
import android.content.Context
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import io.evnonix.app.R
import io.evnonix.app.settings.awaitUntil
import io.evnonix.app.settings.settle
import io.evnonix.app.settings.singleton
import io.evnonix.core.achievements.AchievementRepository
import io.evnonix.core.achievements.catalog.AchievementCatalog
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AchievementsScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule(order = 0)
    val hostActivity = HostActivity()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val repo: AchievementRepository = singleton()

    /**
     * Looks the id up in the catalog and fails the test through !! if it is absent. desc picks the
     * description resource instead of the title.
     */
    private fun text(id: String, desc: Boolean = false) = AchievementCatalog.byId(id)!!.let {
        context.getString(if (desc) it.descriptionRes else it.titleRes)
    }

    /**
     * The screen runs endless animations (shimmers), so Compose never idles by itself: the clock is
     * driven by hand, and Room's results resume on the main looper frame by frame.
     */
    private fun await(what: String, condition: () -> Boolean) {
        // 400 tries at 50 ms each allow 20 s of Compose time, with at least 4 s of real sleep.
        repeat(400) {
            if (condition()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeBy(50)
        }
        error("timed out waiting for $what")
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun screenListsUnlockedAndLockedAchievementsAndTheDialogShowsTheUnlockDate() {
        runBlocking { repo.forceUnlock(setOf("words_10")) }
        // The unlock time in milliseconds is read back from the repository, so the expected date
        // matches what was stored.
        val at = runBlocking { repo.observeUnlockedAt().first().getValue("words_10") }
        // Formats it with the device's first locale and the system zone, the same text the dialog
        // is expected to show.
        val date = DateTimeFormatter.ofPattern("d MMM yyyy", context.resources.configuration.locales[0])
            .withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(at))
        val viewModel = AchievementsViewModel(repo)
        // Turned off before setContent, so the shimmers run only as far as await() advances them.
        compose.mainClock.autoAdvance = false
        compose.setContent { AchievementsScreen(onClose = {}, viewModel = viewModel) }
        await("the achievements list") { shown(text("level_a1")) && shown(text("words_10")) }

        // Locked: the dialog tells how to unlock it.
        compose.onNodeWithText(text("level_a1")).performScrollTo().performClick()
        // A locked achievement's dialog reads "how to unlock: description".
        val howTo = "${context.getString(R.string.achievements_how_to_unlock)}: ${text("level_a1", desc = true)}"
        await("the locked dialog") { shown(howTo) }
        compose.onNodeWithText(context.getString(R.string.achievements_close_cd)).performClick()
        await("the locked dialog to close") { !shown(howTo) }

        // Unlocked: the dialog shows the unlock date read from the database.
        compose.onNodeWithText(text("words_10")).performScrollTo().performClick()
        // An unlocked one instead reads "date · description", with the date from the database.
        val meta = "$date · ${text("words_10", desc = true)}"
        await("the unlock date") { shown(meta) }
    }

    @Test fun choosingAnUnlockedIconSwitchesTheEnabledAliasAndALockedOneIsRefused() {
        // Reads the enabled setting of the component io.evnonix.app.<alias> in this package.
        fun state(alias: String) = context.packageManager.getComponentEnabledSetting(
            ComponentName(context.packageName, "io.evnonix.app.$alias"))
        runBlocking { repo.forceUnlock(setOf("words_10")) } // unlocks the bronze icon only
        val viewModel = AchievementsViewModel(repo)

        viewModel.selectIcon("icon_bronze")
        awaitUntil("bronze icon active") { viewModel.activeIconId.value == "icon_bronze" }
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state("IconBronze"))
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state("IconDefault"))

        viewModel.selectIcon("icon_silver")
        // Silver is still locked, so any async work is let finish before checking that nothing
        // changed.
        settle()
        assertEquals("icon_bronze", viewModel.activeIconId.value)
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state("IconBronze"))
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state("IconSilver"))
    }
}
