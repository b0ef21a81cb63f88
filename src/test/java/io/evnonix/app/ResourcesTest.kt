package io.evnonix.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun appStringResolvesThroughR() {
        assertEquals("Bivr", context.getString(R.string.app_name))
    }

    // The format arguments the callers pass: an Int percent, positional ints (worker order), the
    // share text through String.format, and a plural's count as quantity and argument.
    @Test fun stringsFormatWithTheCallersArguments() {
        assertEquals("40% done", context.getString(R.string.home_completed_percent, 40))
        assertEquals("12 words learned this month. 3 more to reach today's goal.",
            context.getString(R.string.reminder_monthly_body, 12, 3))
        assertEquals("I learned 5 new words in 2 min with Bivr. Day 4 of my streak! link",
            String.format(context.getString(R.string.share_session_text), 5, 2, 4, "link"))
        assertEquals("1 minute", context.resources.getQuantityString(R.plurals.minutes, 1, 1))
        assertEquals("7 words", context.resources.getQuantityString(R.plurals.topic_words, 7, 7))
    }
}
