/*
 * Shows a bottom sheet inside a full-screen dialog window, with the window's dim and blur
 * following the sheet's position. One shared Animatable, offsetY, holds the sheet's vertical
 * offset in pixels. Entry springs it from the screen height to 0, drags snap it, and close springs
 * it back to the screen height before calling onDismiss. backdropProgress turns offsetY into a
 * 0..1 value that BlurDimBackdrop collects through snapshotFlow, so dim and blur track every frame
 * of entry, drag and exit. Tap-outside, drag release and back all end in close, so every exit uses
 * the same animation.
 */
package io.evnonix.core.ui.organisms

import android.os.Build
import android.view.WindowManager
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.SmoothCornerShape
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Blur + dim on the dialog window, driven by the given progress (0 = hidden, 1 = shown).
@Composable
private fun BlurDimBackdrop(
    progress: () -> Float,
) {
    // The view and context are read during composition because CompositionLocals cannot be read
    // inside the effect's coroutine.
    val view = LocalView.current
    val context = LocalContext.current
    // Keyed on Unit, so the effect starts once and keeps collecting for as long as the backdrop
    // stays composed.
    LaunchedEffect(Unit) {
        // If the view's parent does not provide a dialog window, the effect ends here and no dim
        // or blur is applied.
        val window = (view.parent as? DialogWindowProvider)?.window ?: return@LaunchedEffect
        // setDimAmount below has no visible effect unless this flag is set on the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Blur only where the platform reports cross-window blur as enabled (API 31+).
        val blurSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            context.getSystemService(WindowManager::class.java)?.isCrossWindowBlurEnabled == true
        // blurBehindRadius is only honoured with FLAG_BLUR_BEHIND, so the flag is added just when
        // blur is supported.
        if (blurSupported) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        }
        // snapshotFlow re-runs progress whenever offsetY changes and emits only distinct values;
        // for example, a height of 2000px and an offset of 500px give p = 0.75, so the dim is
        // 0.4125.
        snapshotFlow(progress).collect { p ->
            window.setDimAmount(MaxDimAmount * p)
            if (blurSupported) {
                // Read the current attributes and modify them rather than replacing
                // them, so the other window attributes are kept.
                val attrs = window.attributes
                // toInt truncates, so p = 0.75 gives a radius of 27px and p = 0.5 gives 18px.
                attrs.blurBehindRadius = (MaxBlurRadiusPx * p).toInt()
                // Assigning the attributes back is what pushes the new radius to the window.
                window.attributes = attrs
            }
        }
    }
}

/**
 * Dim amount at full progress, which is reached when the sheet is in place.
 */
private const val MaxDimAmount = 0.55f
/**
 * Blur radius in pixels at full progress.
 */
private const val MaxBlurRadiusPx = 36

/**
 * Only the top corners are rounded, because the bottom edge sits flush with the bottom of the
 * screen.
 */
private val CardShape = SmoothCornerShape(
    topLeft = 40.dp,
    topRight = 40.dp,
    bottomRight = 0.dp,
    bottomLeft = 0.dp,
    1f,
)

// Palette token for the dialog surface.
private val DialogSurface = BivrPalette.darkSurface

/**
 * The BIVR modal "sheet": a bottom-anchored, smooth-cornered surface over a dimmed
 * backdrop (blurred where the platform supports it) that slides up from the bottom
 * of the screen on entry and back down on exit, spring-animated both ways.
 *
 * The sheet's height is determined by [content].
 *
 *  - **Drag handle** shows by default; pass `showDragHandle = false` to hide it.
 *  - [glowColor] — tints the top of the surface with `glowColor` (≈18% blend), fading
 *    vertically to the plain surface. `null` = plain surface.
 *  - `imePadding()` lifts the sheet above the soft keyboard.
 *  - **Three ways to dismiss, identical animation:** (1) tap outside the sheet,
 *    (2) downward drag of the sheet (release past 140dp slides off; otherwise springs
 *    back — pull up does nothing), (3) back.
 *
 * @param dismissEnabled When false, outside-tap / drag-down / back do not dismiss and
 *   the drag handle is hidden. Defaults true.
 * @param containerColor the sheet body color.
 */
@Composable
fun BivrModalDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = BivrPalette.darkSurface,
    glowColor: Color? = null,
    showDragHandle: Boolean = true,
    dismissEnabled: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The drag, spring-back and close coroutines all run in this composition-bound scope, so they
    // are cancelled if the dialog leaves composition.
    val scope = rememberCoroutineScope()
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.dp
    val density = LocalDensity.current
    val context = LocalContext.current
    // The screen height in pixels is the start and exit target of offsetY and the divisor for
    // backdropProgress.
    val screenHeightPx = with(density) { screenHeightDp.toPx() }
    // At a density of 3 this is 420px, and offsetY is compared against it in the same units.
    val dismissThresholdPx = with(density) { 140.dp.toPx() }

    // Entry settles with a slight overshoot; exit has no bounce. Same stiffness both ways.
    val enterSpring = remember { spring<Float>(dampingRatio = 0.82f, stiffness = Spring.StiffnessMediumLow) }
    // A damping ratio of DampingRatioNoBouncy stops the exit from overshooting past the screen
    // height.
    val exitSpring = remember { spring<Float>(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow) }

    // Starts fully below the screen; entry slides up the whole sheet.
    val offsetY = remember { Animatable(screenHeightPx) }

    // Entry: haptic tick, then slide the sheet up.
    LaunchedEffect(Unit) {
        // Fires once, when the dialog is first composed.
        BivrHaptics.tick(context)
        // If a drag starts during entry, snapTo cancels this animation and the finger takes over.
        offsetY.animateTo(0f, enterSpring)
    }

    // Slide-in progress of the sheet: 0 off-screen, 1 in place.
    val backdropProgress = { (1f - offsetY.value / screenHeightPx).coerceIn(0f, 1f) }

    // Top color of the sheet gradient: the surface blended ≈18% toward the glow color,
    // or the plain surface with no glow.
    val gradientTop = remember(containerColor, glowColor) {
        // A fraction of 0.18 moves 18% of the way from containerColor toward glowColor, and the
        // value is recomputed only when either color changes.
        if (glowColor != null) lerp(containerColor, glowColor, 0.18f) else containerColor
    }

    // The backdrop blur and dim are applied to the dialog window
    // (FLAG_DIM_BEHIND + FLAG_BLUR_BEHIND), following the slide-in progress.
    Dialog(
        onDismissRequest = { if (dismissEnabled) close(scope, offsetY, screenHeightPx, exitSpring, onDismiss) },
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // Placed inside the Dialog content so that LocalView resolves to the dialog's own view,
        // whose parent exposes the window.
        BlurDimBackdrop(
            progress = backdropProgress,
        )

        // Nav-bar inset so the sheet clears the gesture/button bar.
        val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

        // Interaction source for the backdrop tap-to-close.
        val scrimInteraction = remember { MutableInteractionSource() }

        // Full-window scrim, lifted by the keyboard; a tap outside the sheet dismisses.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .clickable(
                    interactionSource = scrimInteraction,
                    indication = null,
                    onClick = { if (dismissEnabled) close(scope, offsetY, screenHeightPx, exitSpring, onDismiss) }
                ),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The sheet sits at the bottom of the scrim and slides via offsetY.
            val sheetSource = remember { MutableInteractionSource() }
            // The sheet body gradient: either plain surface, or the glow-tinted top
            // fading to the surface.
            val sheetBrush = if (glowColor != null) {
                // The glow tint sits at the top edge and reaches the plain surface at 40% of the
                // sheet's height, then stays solid down to the bottom.
                Brush.verticalGradient(
                    0f to gradientTop,
                    0.4f to containerColor,
                    1f to containerColor,
                )
            } else {
                // Two equal stops give a solid fill through the same background(brush) call as the
                // glow case.
                Brush.verticalGradient(
                    0f to containerColor,
                    1f to containerColor,
                )
            }
            // Modifier order matters here: offset comes before clip and background so the painted
            // shape moves with the drag, and clickable and pointerInput come after offset so
            // hit-testing follows the moved sheet. The padding comes after background so the
            // padded area is painted, and the caller's modifier is applied last.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset { IntOffset(0, offsetY.value.roundToInt()) }
                    .clip(CardShape)
                    .background(brush = sheetBrush)
                    // Absorb taps on the sheet so they don't fall through to the
                    // backdrop scrim's tap-to-close.
                    .clickable(interactionSource = sheetSource, indication = null, onClick = {})
                    // Downward drag on the sheet follows the finger; on release, past
                    // the threshold the sheet slides off, otherwise it springs back.
                    // Pull up is clamped at the resting position.
                    //
                    // `dismissEnabled` is the `pointerInput` key so a change recreates
                    // the input handler.
                    .pointerInput(dismissEnabled) {
                        // With dismissing disabled, no drag is detected at all, but the clickable
                        // above still keeps taps on the sheet from reaching the scrim.
                        if (!dismissEnabled) return@pointerInput
                        // Sheet dismissal only uses vertical drags.
                        detectVerticalDragGestures(
                            onDragEnd = {
                                if (offsetY.value > dismissThresholdPx) {
                                    // For example, with a 420px threshold a release at 500px
                                    // dismisses, while a release at 300px springs back.
                                    close(scope, offsetY, screenHeightPx, exitSpring, onDismiss)
                                } else {
                                    // Springing back uses enterSpring, so the sheet settles with
                                    // the same slight overshoot as on entry.
                                    scope.launch { offsetY.animateTo(0f, enterSpring) }
                                }
                            },
                            onVerticalDrag = { _, dragAmount ->
                                scope.launch {
                                    // The value is read when the coroutine runs, so each delta
                                    // adds to the latest offset; at rest, a drag of -30px clamps
                                    // to 0 and the sheet stays put.
                                    val next = (offsetY.value + dragAmount).coerceAtLeast(0f)
                                    // snapTo cancels any running spring, so a drag during entry or
                                    // spring-back takes control immediately.
                                    offsetY.snapTo(next)
                                }
                            },
                        )
                    }
                    .padding(bottom = navBottom + 24.dp)
                    .then(modifier),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Drag handle: a small rounded pill at the top of the sheet, shown only
                // when both `showDragHandle` and `dismissEnabled` are set.
                if (showDragHandle && dismissEnabled) {
                    // Puts 10dp of space above the pill at the top edge of the sheet.
                    Spacer(modifier = Modifier.height(10.dp))
                    Box(
                        modifier = Modifier
                            .width(40.dp)
                            .height(5.dp)
                            .clip(RoundedCornerShape(50))
                            .background(BivrPalette.muted.copy(alpha = 0.50f)),
                    )
                }
                // The content is laid out below the handle, and its measured height sets the
                // sheet's height.
                content()
            }
        }   // outer scrim
    }
}

// Slides the sheet off the bottom of the screen, then calls `onDismiss`.
private fun close(
    scope: CoroutineScope,
    offsetY: Animatable<Float, AnimationVector1D>,
    screenHeightPx: Float,
    exitSpring: SpringSpec<Float>,
    onDismiss: () -> Unit,
) {
    // close returns straight away, and the exit runs in the composition scope.
    scope.launch {
        // animateTo suspends until the spring settles at the screen height, which is fully
        // off-screen.
        offsetY.animateTo(screenHeightPx, exitSpring)
        // Reached only if the exit animation completes; if a snapTo or another animateTo cancels
        // it, the CancellationException skips this call.
        onDismiss()
    }
}
