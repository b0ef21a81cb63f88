/*
 * Renders one topic as a fixed-width card with a vertical gradient, an optional word-count chip, a
 * two-line title box, an outlined example image and an action button. As dimFactor grows, the
 * gradient washes toward white and the content fades. The image records its centre in root
 * coordinates on every layout pass. The button hands that centre to onAddFly before calling
 * onToggle, which lets a caller animate the image flying from the card. Locked topics keep their
 * colours but ignore clicks.
 */
package io.evnonix.app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.crossfade
import coil3.request.transformations
import io.evnonix.app.R
import io.evnonix.core.ui.tokens.Radius
import io.evnonix.core.ui.tokens.SmoothCornerShape
import io.evnonix.core.ui.tokens.shaders.StickerOutlineTransformation

/** Line height of the title; the title box reserves two of these. */
private val TitleLineHeight = 29.sp

@Composable
fun TopicCard3D(
    topic: TopicCard,
    onToggle: () -> Unit,
    onAddFly: (imageUrl: String?, center: Offset) -> Unit,
    modifier: Modifier = Modifier,
    /** 0 = centred card, 1 = far from centre (gradient washed toward white,
     *  content faded). */
    dimFactor: Float = 0f,
    /** Whether the word-count chip above the title is shown. */
    showWordCount: Boolean = true,
    /** When true, the image gets a non-filling weight so it can shrink to
     *  fit the card's available height. */
    fitHeight: Boolean = false,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // Outline stroke width for the sticker transformation of the example image.
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Recomputed on every composition from the current density; it is also a key of the image
    // request below, so a density change rebuilds the request with a matching stroke.
    val strokePx = with(density) { 6.dp.toPx() }
    // Lighten the gradient's end stop by 10 HSL-L points for the top of the
    // card gradient.
    val gradientEndInt = topic.scheme.gradient.last().toInt()
    // Keyed on the raw ARGB int, so only a new scheme end colour reruns the HSL math; an end stop
    // at lightness 0.50 yields 0.60, one at 0.95 is clamped to 1.0 (white).
    val chipBackground = remember(gradientEndInt) { lightenHslL(gradientEndInt, 0.10f) }
    val cardShape = remember { SmoothCornerShape(48.dp) }
    // Brighten the whole gradient toward white as the card moves away from
    // centre (dimFactor × 1.2, capped at 1).
    val wash = (dimFactor * 1.2f).coerceAtMost(1f)
    // Worked numbers: dimFactor 0.5 gives wash 0.6, pulling both stops 60% toward white; from
    // dimFactor ≈ 0.834 upward wash is 1 and the card becomes flat white.
    val gradientColors = remember(chipBackground, gradientEndInt, wash) {
        listOf(
            lerp(Color(chipBackground), Color.White, wash),
            lerp(Color(gradientEndInt), Color.White, wash),
        )
    }
    // Padding comes after background, so the 24dp inset sits inside the gradient and border rather
    // than around them.
    Column(
        modifier = modifier
            .width(286.dp)
            .border(width = 4.dp, color = Color.White.copy(alpha = 0.4f), shape = cardShape)
            .background(
                brush = Brush.verticalGradient(gradientColors),
                shape = cardShape,
            )
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Content fades as the card moves away from centre.
        val contentAlpha = 1f - (dimFactor * 1.5f).coerceAtMost(0.8f)
        // contentAlpha bottoms out at 0.2: dimFactor 0.2 gives 1 − 0.3 = 0.7, and any dimFactor at
        // or above about 0.534 gives 1 − 0.8 = 0.2.
        if (showWordCount) {
            // The alpha is applied after background, so only the chip text fades while the white
            // pill behind it stays opaque.
            Box(
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .alpha(contentAlpha),
            ) {
                // wordCount is passed twice, once to pick the plural form and once as the format
                // argument shown in the text.
                Text(
                    text = pluralStringResource(
                        R.plurals.topic_words,
                        topic.wordCount,
                        topic.wordCount,
                    ),
                    color = Color(topic.scheme.chipText),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // The gap only exists with the chip, so hiding it moves the title up to the card's top
            // padding.
            Spacer(Modifier.height(24.dp))
        }
        // Reserve two lines of height for the title and center whatever is
        // there, so one-line titles line up with two-line ones.
        Box(
            modifier = Modifier.height(with(density) { (TitleLineHeight * 2f).toDp() }),
            contentAlignment = Alignment.Center,
        ) {
            // The box height is TitleLineHeight × 2 = 58sp converted through density, so it
            // follows the user's font scale exactly as the title text does.
            Text(
                text = topic.title,
                modifier = Modifier.alpha(contentAlpha),
                color = Color.Black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = TitleLineHeight,
                // At most two lines, ellipsized.
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(24.dp))
        // Centre of the image in root coordinates; read only by the add
        // callback, never used to drive composition.
        var imageCenter by androidx.compose.runtime.remember {
            // Written from onGloballyPositioned and read only inside the button's onClick, so
            // updates never trigger recomposition of this card.
            androidx.compose.runtime.mutableStateOf(androidx.compose.ui.geometry.Offset.Zero)
        }
        // The example image is drawn as a sticker with a white outline baked
        // into the bitmap by StickerOutlineTransformation.
        val imageUrl = topic.exampleImageUrl
        // Remembered so the outline transformation is not rebuilt each frame; the builder reads
        // topic.exampleImageUrl, the same value as the imageUrl key.
        val imageRequest = androidx.compose.runtime.remember(imageUrl, strokePx) {
            coil3.request.ImageRequest.Builder(context)
                .data(topic.exampleImageUrl)
                .crossfade(true)
                .transformations(StickerOutlineTransformation(strokePx))
                .build()
        }
        // The card is 286dp wide minus 48dp padding, leaving 238dp inside, so the square image is
        // about 209dp per side. With fitHeight, weight(fill = false) lets the Column give it less
        // height than that, and aspectRatio keeps it square.
        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            modifier = Modifier
                .then(
                    if (fitHeight) Modifier.weight(1f, fill = false)
                    else Modifier,
                )
                .fillMaxWidth(0.88f)
                .aspectRatio(1f)
                .alpha(contentAlpha)
                .onGloballyPositioned {
                    // Runs after each layout pass, so a card that moved since the last pass still
                    // reports its latest centre when clicked.
                    imageCenter = it.boundsInRoot().center
                },
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(24.dp))
        // Inactive (locked) topics render a BLACK button with white
        // text; active topics invert it.
        val buttonColor = when {
            // locked is tested before added, so a topic that is both takes the black locked style;
            // the text colour and label below use the same order.
            topic.locked -> Color.Black
            topic.added -> Color.White.copy(alpha = 0.3f)
            else -> Color.White.copy(alpha = 0.5f)
        }
        val buttonTextColor = when {
            topic.locked -> Color.White
            topic.added -> Color.Black.copy(alpha = 0.5f)
            else -> Color.Black
        }
        // onAddFly fires only when adding, and before onToggle, so it sees the pre-toggle state
        // and the last measured image centre; locked topics return before either callback.
        Button(
            onClick = {
                if (topic.locked) return@Button
                if (!topic.added) onAddFly(topic.exampleImageUrl, imageCenter)
                onToggle()
            },
            // Inactive (locked) topics don't use the disabled-grey look: keep
            // the colors, but block the click ourselves. The dim fades the
            // button too (contentAlpha).
            shape = RoundedCornerShape(Radius.pill),
            colors = ButtonDefaults.buttonColors(
                containerColor = buttonColor,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .alpha(contentAlpha),
        ) {
            Text(
                text = when {
                    // Locked topics show the home_topic_selected label, not an add or added label.
                    topic.locked -> stringResource(R.string.home_topic_selected)
                    topic.added -> stringResource(R.string.home_topic_added)
                    else -> stringResource(R.string.home_topic_add)
                },
                color = buttonTextColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Lighten an ARGB colour's HSL lightness by [deltaL] (0..1), returning an
 * opaque ARGB. Operates in HSL so the shift preserves hue/saturation. */
private fun lightenHslL(argb: Int, deltaL: Float): Int {
    // ColorUtils fills hsl as hue, saturation, lightness, so index 2 is the lightness being
    // shifted; coerceIn keeps a large delta from pushing it past white.
    val hsl = FloatArray(3)
    androidx.core.graphics.ColorUtils.colorToHSL(argb, hsl)
    hsl[2] = (hsl[2] + deltaL).coerceIn(0f, 1f)
    return androidx.core.graphics.ColorUtils.HSLToColor(hsl)
}
