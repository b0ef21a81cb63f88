/*
 * Composes single pieces of UI on a HostActivity with Robolectric's native graphics, so Skia
 * really compiles shaders and paints pixels. One test records which Icon3D models call their
 * fallback. The other draws the report sheet's dialog window into a bitmap and counts light pixels
 * inside the send label's bounds.
 */
package io.evnonix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.evnonix.app.minigame.ReportProblemSheet
import io.evnonix.app.stake.Icon3D
import io.evnonix.app.stake.Model3D
import io.evnonix.testing.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** What only the real renderer (the start's graphics mode) shows: shader compiles and label colours. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w420dp-h1400dp")
class RealRendererTest {
    private val app: BivrApplication = ApplicationProvider.getApplicationContext()

    /**
     * Order 0 puts the host activity rule outside the compose rule, so it applies before the
     * compose rule.
     */
    @get:Rule(order = 0)
    val hostActivity = HostActivity()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test fun icon3DDrawsItsFallbackOnlyWhereTheShaderCompilerRefusesTheModel() {
        // Collects each model whose fallback callback fires.
        val fallbacks = mutableSetOf<Model3D>()
        compose.mainClock.autoAdvance = false // the pins turn without end
        compose.setContent {
            Model3D.entries.forEach { model -> Icon3D(model) { fallbacks += model } }
        }
        // Three hand-driven frames give every Icon3D the chance to compose and draw before the set
        // is read.
        repeat(3) { compose.mainClock.advanceTimeByFrame() }
        // The rules pins keep their 3D look; the hero trophy's program is too large for Skia.
        assertEquals(setOf(Model3D.HeroTrophy), fallbacks)
    }

    @Test fun theReportSheetsSendLabelIsLightOnItsInkFill() {
        compose.setContent { ReportProblemSheet(onDismiss = {}, onSubmit = {}) }
        compose.onNodeWithText(app.getString(R.string.report_reason_other), useUnmergedTree = true).performClick()
        compose.waitForIdle()
        // The sheet lives in its own dialog window, so that window's decor view is captured rather
        // than the compose root.
        val window = ShadowDialog.getLatestDialog().window!!.decorView
        val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(shot))
        // The window-relative bounds line up with the bitmap, which covers exactly that window.
        val label = compose.onNodeWithText(app.getString(R.string.report_send), useUnmergedTree = true).fetchSemanticsNode().boundsInWindow
        // Counts pixels with a luminance above 0.8 inside the label. For example, a 100 by 20
        // label holding 30 near-white glyph pixels gives 30 and passes the bar of more than 20.
        val light = (label.left.toInt() until label.right.toInt()).sumOf { x ->
            (label.top.toInt() until label.bottom.toInt()).count { y -> Color(shot.getPixel(x, y)).luminance() > 0.8f }
        }
        assertTrue("light pixels: $light", light > 20)
    }
}
