/*
 * Adds a metallic glint to a Compose layer using AGSL. A soft band and a narrow core lie along a
 * fixed diagonal axis, their centre slides with tilt, and they are screen-blended onto the
 * content. createMedalShader compiles the source, and buildMedalRenderEffect fills the uniforms of
 * that reused instance for the current frame before wrapping it as a RenderEffect that reads the
 * layer through content. The highlight is capped: h never exceeds 0.6, and screen blending of 0..1
 * inputs keeps every channel within 0..1.
 */
package io.evnonix.core.ui.tokens.shaders

import android.graphics.RuntimeShader
import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.asComposeRenderEffect

/**
 * AGSL "glossy sticker" sheen for a medal.
 *
 * Driven by a 2D tilt vector and a master `strength` gate, so the metallic
 * highlight follows the device. It screen-blends a bright streak clipped to the
 * content's own alpha — a metallic "swipe" across the medal — so the colours
 * and detail underneath stay visible.
 */
private const val MedalShaderSrc = """
uniform shader content;
uniform float2 tilt;          // -1..1 device tilt
uniform float2 resolution;
uniform float glintAmount;    // overall brightness of the glint
uniform float strength;       // 0..1 master gate (resting baseline + motion)

half4 main(float2 fragCoord) {
    half4 src = content.eval(fragCoord);
    if (src.a < 0.01) {
        return src;
    }

    float2 uv = fragCoord / resolution;

    // Fixed diagonal sweep axis. Keeping it constant (it never re-orients with
    // the tilt vector) is what stops the highlight from snapping/flipping when
    // the phone moves — tilting now only SLIDES the band along this axis, so the
    // glint rolls smoothly left→right like light travelling across a medal.
    float2 sweepDir = normalize(float2(1.0, -0.4));

    // Pixel position along the sweep axis (~ -0.6..0.6 across the badge).
    float p = dot(uv - 0.5, sweepDir);

    // Tilt slides the band's centre, mirrored like a real reflection: tilting
    // right sends the glint left and vice-versa (hence the minus). The mapping
    // is linear, so a small tilt nudges the band a little and a full tilt rolls
    // it all the way to the edge — proportional to how far you turn the phone.
    float center = -(tilt.x * 0.85 + tilt.y * 0.25) * 0.7;
    float d = p - center;

    // 1) Broad glossy sheen — a wide soft band across the whole badge.
    float sheen = exp(-(d * d) * 5.0);

    // 2) Brighter narrow core riding inside the band — the metallic "swipe".
    float streak = exp(-(d * d) * 40.0);

    float glint = sheen * 0.5 + streak * 0.6;

    // Screen blend instead of plain addition: it can never push a channel past
    // 1.0 and adds far less to already-bright pixels (the silver rim), so a
    // hard tilt brightens without washing the badge out to flat white. The
    // ceiling keeps even the peak highlight a glint rather than a white-out.
    float h = clamp(glint * glintAmount * strength, 0.0, 1.0) * 0.6;
    half3 highlight = half3(h);
    half3 blended = half3(1.0) - (half3(1.0) - src.rgb) * (half3(1.0) - highlight);
    half3 result = mix(src.rgb, blended, src.a);
    return half4(result, src.a);
}
"""

/** Default glint intensity. Bright enough to read as a metallic swipe. */
const val MedalGlintAmount = 0.95f

/**
 * Builds the medal sticker-sheen [RuntimeShader], configured to read the
 * underlying content via the `content` uniform. Wrap the result with
 * [buildMedalRenderEffect] to attach it to a Compose layer.
 */
fun createMedalShader(): RuntimeShader = RuntimeShader(MedalShaderSrc)

/**
 * Builds a [RenderEffect] for `Modifier.graphicsLayer { renderEffect = … }`.
 *
 * @param shader The shader instance, reused across frames by the caller.
 * @param tiltX/Y Device tilt in -1..1.
 * @param width, height Layer width and height in pixels.
 * @param strength Master gate 0..1 — a resting baseline plus the tilt magnitude.
 * @param glintAmount Glint brightness. Defaults to [MedalGlintAmount].
 */
fun buildMedalRenderEffect(
    shader: RuntimeShader,
    tiltX: Float,
    tiltY: Float,
    width: Float,
    height: Float,
    strength: Float,
    glintAmount: Float = MedalGlintAmount,
): RenderEffect {
    // With tilt (1, 0), the band centre is -(0.85) × 0.7 = -0.595. That puts the glint near the
    // low end of the sweep axis, about -0.6..0.6, while tilt (0, 0) centres it on the badge.
    shader.setFloatUniform("tilt", tiltX, tiltY)
    // The shader divides fragCoord by this size, so it must be the layer's pixel dimensions.
    shader.setFloatUniform("resolution", width, height)
    // At the band centre glint is 0.5 + 0.6 = 1.1. With glintAmount 0.95 and strength 1, that
    // gives 1.045, which clamps to 1.0, so h = 0.6. A channel of 0.5 then becomes 1 − 0.5 × 0.4 =
    // 0.8.
    shader.setFloatUniform("glintAmount", glintAmount)
    // strength is applied before the clamp, so strength 0 gives h = 0 and the content passes
    // through unchanged.
    shader.setFloatUniform("strength", strength)
    // The name "content" binds the layer's rendering to the shader's `uniform shader content`
    // input.
    return android.graphics.RenderEffect.createRuntimeShaderEffect(shader, "content")
        .asComposeRenderEffect()
}
