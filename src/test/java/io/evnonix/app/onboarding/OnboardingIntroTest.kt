/*
 * Composes IntroScene with Polish as the native language and plays it through by hand: the first
 * check is the language step, then back to the splash, forward again, and a German pick. Each
 * callback is counted into a local variable, and mainClock.advanceTimeBy lets transitions finish
 * between actions. The asserts check that the native language is missing from the picker and that
 * Continue reports the code of the picked card.
 */
package io.evnonix.app.onboarding

import io.evnonix.testing.HostActivity
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The intro's language picker: the native language is left out and the picked card's code is reported. */
@RunWith(RobolectricTestRunner::class)
class OnboardingIntroTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The host activity rule is applied before the compose rule, so the activity exists when the
     * compose rule sets content.
     */
    @get:Rule(order = 0)
    val hostActivity = HostActivity()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test fun backGoesToTheSplashAndPickingALanguageReportsItsCode() {
        // The backdrop asks for every frame, so the clock is driven by hand.
        compose.mainClock.autoAdvance = false
        val picked = mutableListOf<String>()
        var reached = 0
        var backs = 0
        compose.setContent {
            IntroScene(
                nativeLanguage = "pl",
                initialAtLanguage = true,
                onReachedLanguage = { reached++ },
                onBackToSplash = { backs++ },
                onNext = { picked += it },
            )
        }
        compose.mainClock.advanceTimeBy(1_000)
        // Polish is the native language here, so the picker leaves it out.
        compose.onNodeWithText("Polish").assertDoesNotExist()

        compose.onNodeWithContentDescription("Back").performClick()
        compose.mainClock.advanceTimeBy(1_500)
        assertEquals(1, backs)
        // German is gone after back, so the language picker is no longer on screen.
        compose.onNodeWithText("German").assertDoesNotExist()

        compose.onNodeWithText("Continue").performClick() // the splash's bar
        compose.mainClock.advanceTimeBy(3_000)
        // Continuing from the splash counts one more arrival at the language step.
        assertEquals(1, reached)

        compose.onNodeWithText("German").performClick()
        // The short advance lets the selection settle before Continue reads it.
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("Continue").performClick()
        compose.mainClock.advanceTimeBy(3_000)
        // Only the tapped card's code is reported, once.
        assertEquals(listOf("de"), picked)
    }
}
