/*
 * The start (README: mvn -B test -Pstart). Robolectric is the Android host here: this starts the
 * two stand-ins of stubs/ on 127.0.0.1 and the keystore stand-in, boots BivrApplication and
 * MainActivity from the manifest, prints the texts the first screen shows and saves a screenshot
 * as target/start-screen.png. It does the host's part and no more.
 */
package io.evnonix.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import io.evnonix.app.MainActivity
import io.evnonix.stubs.keystore.AndroidKeyStoreStandIn
import io.evnonix.testing.GnoChainStandIn
import io.evnonix.testing.PostgrestStandIn
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        // The screens animate without end, so the host drives the frame clock itself: 3 s of frames.
        compose.mainClock.autoAdvance = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(180) { compose.mainClock.advanceTimeByFrame() }
        val root = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        println("== The first screen shows:")
        texts(root).forEach { println("  $it") }
        val shot = File("target/start-screen.png")
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${shot.absolutePath}")
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) +
            node.children.flatMap { texts(it) }

    companion object {
        @BeforeClass @JvmStatic fun standIns() {
            PostgrestStandIn.ensureStarted()
            GnoChainStandIn.start()
            AndroidKeyStoreStandIn.install()
        }
    }
}
