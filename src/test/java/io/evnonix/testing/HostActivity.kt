package io.evnonix.testing

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Test rule: registers androidx.activity.ComponentActivity, which createComposeRule() launches and
 * the app's manifest does not list. Give it a lower order than the compose rule.
 */
class HostActivity : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}
