/*
 * Checks that the preference holders persist through the context. Each test writes with one
 * instance and reads with a fresh one built on the same context, which shows the value was stored
 * and not only held in memory. It also covers how the target language is normalised and kept apart
 * from the native one. Finally it covers the split between main-topic toggles, which save at once,
 * and extras, which wait for commit.
 */
package io.evnonix.core.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.InterfaceLanguage
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.SelectedTopics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun gamePreferencesSurviveANewInstance() {
        val prefs = GamePreferences(context)
        // 8 is the value before anything has been written.
        assertEquals(8, prefs.dailyWordGoal.value)
        prefs.setDailyWordGoal(15)
        prefs.setMaxCefrLevel("B1")
        prefs.setOnboardingCompleted(true)
        val again = GamePreferences(context)
        assertEquals(15, again.dailyWordGoal.value)
        assertEquals("B1", again.maxCefrLevel.value)
        assertTrue(again.onboardingCompleted.value)
    }

    @Test fun targetIsNormalisedAndKeptApartFromTheNativeLanguage() {
        val languages = LanguagePreferences(context, InterfaceLanguage())
        languages.setNative("de")
        // Surrounding spaces and upper case are removed before the value is stored.
        languages.setTarget(" DE ")
        assertEquals("de", languages.currentTarget())
        // When the target equals the native language, ensureDistinct replaces the target. The next
        // line's fresh instance shows the replacement was stored.
        languages.ensureDistinct()
        assertNotEquals("de", languages.currentTarget())
        assertEquals(languages.currentTarget(), LanguagePreferences(context, InterfaceLanguage()).currentTarget())
    }

    @Test fun mainTopicTogglesPersistAndExtrasWaitForCommit() {
        val topics = SelectedTopics(context)
        topics.toggleMainTopic("food")
        topics.toggleExtraTopic("travel")
        // A fresh instance sees the main toggle right away but does not see the extra until
        // commit.
        assertEquals(setOf("food"), SelectedTopics(context).currentMain())
        assertEquals(emptySet<String>(), SelectedTopics(context).currentExtra())
        topics.commit()
        assertEquals(setOf("travel"), SelectedTopics(context).currentExtra())
        topics.toggleMainTopic("travel") // a main topic leaves the extras
        assertEquals(emptySet<String>(), topics.currentExtra())
    }
}
