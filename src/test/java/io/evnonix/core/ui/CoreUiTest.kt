/*
 * Compose and resource tests for the core UI module under Robolectric. A panel with list rows, the
 * notification overlay and the ruler slider are driven by simulated clicks and swipes, then
 * checked through the callbacks they fire. The two gesture tests change what is composed after a
 * handler has already started, which checks that the gesture code reads the latest notification
 * and callbacks. The last tests look up resources by id and inspect the private state of BivrSound
 * through reflection and Robolectric's SoundPool shadow.
 */
package io.evnonix.core.ui

import io.evnonix.testing.HostActivity
import android.content.Context
import android.media.SoundPool
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.test.core.app.ApplicationProvider
import io.evnonix.core.ui.molecules.BivrListRow
import io.evnonix.core.ui.molecules.RulerSlider
import io.evnonix.core.ui.organisms.AppNotification
import io.evnonix.core.ui.organisms.NotificationOverlay
import io.evnonix.core.ui.templates.OverlayPanelTemplate
import io.evnonix.core.ui.tokens.feedback.BivrSound
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreUiTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The merged manifest is src/main's only, so the compose rule's host activity is registered here, before it launches. */
    @get:Rule(order = 0)
    val hostActivity = HostActivity()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test fun overlayPanelShowsListRowAndAnswersClicks() {
        var rowClicks = 0
        var backs = 0
        compose.setContent {
            OverlayPanelTemplate(title = "Settings", onBack = { backs++ }, backContentDescription = "Back") {
                BivrListRow(title = "Notifications", onClick = { rowClicks++ }, trailing = {})
                // The disabled row would add 10 if its click got through, so a rowClicks of
                // exactly 1 shows the click was ignored.
                BivrListRow(title = "Locked", onClick = { rowClicks += 10 }, enabled = false)
            }
        }
        compose.onNodeWithText("Settings").assertIsDisplayed()
        compose.onNodeWithText("Notifications").assertIsDisplayed().performClick()
        compose.onNodeWithText("Locked").performClick()
        // The back button is found by its content description.
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(1, rowClicks)
        assertEquals(1, backs)
    }

    @Test fun aNotificationShownInPlaceOfAnotherIsTheOneDraggedAway() {
        val first = AppNotification(title = "First", message = "one")
        val second = AppNotification(title = "Second", message = "two")
        // This is held in snapshot state, so assigning second recomposes the overlay in place.
        var shown by mutableStateOf<AppNotification?>(first)
        val dismissed = mutableListOf<String>()
        compose.setContent { NotificationOverlay(shown, isDarkScreen = false, onDismiss = { dismissed += it }) }
        // A short pull that springs back starts the card's drag handler while the first is shown.
        compose.onNodeWithText("First").performTouchInput { swipeUp(startY = centerY, endY = centerY - 30f) }
        compose.waitForIdle()
        // Replaces the shown notification while the drag handler started by the first swipe is
        // still running.
        shown = second
        // A 300 px upward pull dismisses the card, unlike the 30 px pull above.
        compose.onNodeWithText("Second").performTouchInput { swipeUp(startY = centerY, endY = centerY - 300f) }
        compose.waitForIdle()
        // Only the id of second is reported, so the handler dismissed the notification shown now,
        // not the one it started with.
        assertEquals(listOf(second.id), dismissed)
    }

    @Test fun aRulerSliderReportsToTheCallbacksOfItsLatestComposition() {
        // Changing owner recomposes RulerSlider with new lambdas that capture the new name.
        var owner by mutableStateOf("first")
        val reports = mutableListOf<String>()
        compose.setContent {
            val who = owner
            // Both callbacks tag each report with the owner captured at composition:
            // onActiveChange reports booleans and onValueChange reports values.
            RulerSlider(
                value = 10,
                onValueChange = { reports += "$who:$it" },
                modifier = Modifier.testTag("ruler"),
                onActiveChange = { reports += "$who:$it" },
            )
        }
        // A first drag starts the ruler's gesture handler with the first callbacks.
        compose.onNodeWithTag("ruler").performTouchInput { swipeLeft(startX = centerX, endX = centerX - 100f) }
        compose.waitForIdle()
        owner = "second"
        compose.waitForIdle()
        // Reports from the first drag and from the recomposition are dropped, so only the second
        // drag is checked.
        reports.clear()
        compose.onNodeWithTag("ruler").performTouchInput { swipeLeft(startX = centerX, endX = centerX - 100f) }
        compose.waitForIdle()
        // true and false come from onActiveChange at the start and the end of the drag.
        assertTrue(reports.toString(), reports.contains("second:true") && reports.contains("second:false"))
        // More than two reports means value changes were sent as well, and none came from the
        // stale first callbacks.
        assertTrue(reports.toString(), reports.size > 2 && reports.all { it.startsWith("second:") })
    }

    @Test fun committedCoreIdsResolveToTheirResources() {
        // Numbers of the committed io.evnonix.core.achievements.R (that package is not in the build
        // yet): ach_words_10_title, ach_level_b2_desc, icon_bronze_name.
        assertEquals("10 words", context.getString(2131820596))
        assertEquals("Reach level B2", context.getString(2131820579))
        assertEquals("Bronze", context.getString(2131820728))
        val res = context.resources
        // The type and entry name confirm that R.font.geist points at the geist font resource.
        assertEquals("font/geist", res.getResourceTypeName(R.font.geist) + "/" + res.getResourceEntryName(R.font.geist))
        // The three sound ids resolve to the raw resources named correct, error and win.
        assertEquals(
            listOf("raw/correct", "raw/error", "raw/win"),
            listOf(R.raw.correct, R.raw.error, R.raw.win).map { res.getResourceTypeName(it) + "/" + res.getResourceEntryName(it) },
        )
    }

    @Test fun bivrSoundLoadsTheRawFilesAndPlaysOnceLoaded() {
        BivrSound.preload(context)
        // pool and lengthMs are private, so reflection reads them from the BivrSound object.
        val pool = BivrSound::class.java.getDeclaredField("pool").apply { isAccessible = true }.get(BivrSound) as SoundPool
        // Lengths come from each WAV's RIFF header (fmt + data chunk), not the 400 ms fallback.
        @Suppress("UNCHECKED_CAST")
        val lengths = BivrSound::class.java.getDeclaredField("lengthMs").apply { isAccessible = true }.get(BivrSound) as Map<Int, Long>
        // Each of the three raw files gives a different length. Comparing the values as a set
        // avoids depending on the ids used as keys.
        assertEquals(setOf(200L, 220L, 400L), lengths.values.toSet())
        // A play before the sample is ready is queued and starts when the load completes.
        BivrSound.win(context)
        // The Robolectric shadow records plays and lets the test finish a load by hand.
        val shadow = shadowOf(pool)
        // The load has not completed yet, so win has not played.
        assertTrue(!shadow.wasResourcePlayed(R.raw.win))
        // Reporting a successful load starts the queued play.
        shadow.notifyResourceLoaded(R.raw.win, true)
        assertTrue(shadow.wasResourcePlayed(R.raw.win))
    }
}
