package io.evnonix.app.onboarding

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import io.evnonix.app.BivrApplication
import io.evnonix.app.MainActivity
import io.evnonix.app.settings.SettingsViewModel
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.testing.PostgrestStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Onboarding (language, topics, daily goal, finish) through OnboardingViewModel and
 * SettingsViewModel as Hilt builds them: from the Hilt view-model factory of MainActivity, so both
 * share the application's singletons, with the topic catalogue served by the PostgREST stand-in.
 * (Test sources get no Hilt code generation here, so an @EntryPoint declared in a test would not be
 * part of the application's component.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BivrApplication::class)
class OnboardingTest {
    companion object {
        @BeforeClass @JvmStatic fun content() = PostgrestStandIn.ensureStarted()
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
    private val onboarding = ViewModelProvider(activity)[OnboardingViewModel::class.java]
    private val settings = ViewModelProvider(activity)[SettingsViewModel::class.java]

    /** Runs the main looper (where viewModelScope resumes) until [value] gives non-null. */
    private fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test fun languageTopicsGoalAndFinishAreStored() {
        onboarding.setTargetLanguage("de")
        assertEquals("de", settings.targetLanguage.value)

        val topics = await { onboarding.availableTopics.value.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("animals", "city", "food", "home", "travel"), topics.map { it.slug })
        assertEquals("Animals", topics.first().title)

        onboarding.toggleTopic("food")
        onboarding.toggleTopic("travel")
        onboarding.toggleTopic("food") // a second tap deselects
        assertEquals(setOf("travel"), onboarding.selectedTopicsFlow.value)
        assertEquals(setOf("travel"), settings.selectedTopicsFlow.value)

        onboarding.setDailyWordGoal(15)
        assertEquals(15, settings.dailyWordGoal.value)

        assertFalse(settings.onboardingCompleted.value)
        settings.setOnboardingCompleted(true)
        assertTrue(settings.onboardingCompleted.value)
        // Stored, so the next start (a fresh GamePreferences) routes to Home.
        assertTrue(GamePreferences(activity.applicationContext).onboardingCompleted.value)
    }
}
