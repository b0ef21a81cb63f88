package io.evnonix.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test fun appStringResolvesThroughR() {
        val context: Context = ApplicationProvider.getApplicationContext()
        assertEquals("Bivr", context.getString(R.string.app_name))
    }
}
