/*
 * Applies a tilt-driven AGSL holographic shimmer to a Compose layer. createHolographicShader
 * compiles the source into a RuntimeShader. buildHolographicRenderEffect writes the current tilt,
 * layer size, amplitudes and strength into that instance and wraps it as a RenderEffect that reads
 * the layer itself. Each call overwrites the shared instance's uniforms, so one shader can be
 * reused frame after frame. The shader returns pixels with alpha below 0.01 untouched and adds a
 * rainbow band and a specular spot, both scaled by the pixel's alpha and by strength.
 */
package io.evnonix.core.ui.tokens.shaders

import android.graphics.RuntimeShader
import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.asComposeRenderEffect

/**
 * AGSL iridescent holographic shimmer.
 *
 * Driven by a 2D tilt vector and a master `strength` gate so the content
 * live-responds to motion. Adds two effects:
 *
 * 1. An iridescent rainbow sweep that follows the tilt direction.
 * 2. A specular highlight that tracks the tilted "light position".
 */
private const val HolographicShaderSrc = """
uniform shader content;
uniform float2 tilt;          // -1..1 device tilt
uniform float2 resolution;
uniform float sheenAmount;
uniform float specAmount;
uniform float strength;       // 0..1 master gate, driven by motion

// Inigo Quilez cosine gradient palette — smooth, loops cleanly.
half3 iridescence(float t) {
    float3 a = float3(0.5, 0.5, 0.5);
    float3 b = float3(0.5, 0.5, 0.5);
    float3 c = float3(1.0, 1.0, 1.0);
    float3 d = float3(0.0, 0.33, 0.67);
    return half3(a + b * cos(6.28318 * (c * t + d)));
}

half4 main(float2 fragCoord) {
    half4 src = content.eval(fragCoord);
    if (src.a < 0.01) {
        return src;
    }

    float2 uv = fragCoord / resolution;

    // Light position follows the tilt vector — tilt right → highlight
    // on the right side, tilt up → top, etc.
    float2 lightPos = float2(0.5 + tilt.x * 0.6, 0.5 - tilt.y * 0.6);

    // Project UV onto the tilt direction for a directional colour sweep.
    float tiltLen = length(tilt);
    float2 tiltDir = tiltLen > 0.01 ? tilt / tiltLen : float2(0.707, 0.707);
    float proj = dot(uv - 0.5, tiltDir);

    // Wavy band — curves follow tilt axes independently.
    float wave = sin(uv.y * 4.0 + tilt.x * 3.0) * 0.035
               + sin(uv.x * 3.0 - tilt.y * 2.0) * 0.025;
    float band = proj + wave + tiltLen * 0.8;

    // 1) Iridescent sheen — rainbow sweep perpendicular to the tilt direction.
    half3 sheen = iridescence(band * 1.3);

    // 2) Specular highlight — follows the light position.
    float2 diff = uv - lightPos;
    float specDist = dot(diff, tiltDir);
    float crossDist = length(diff - specDist * tiltDir);
    float spec = exp(-(specDist * specDist) * 8.0 - (crossDist * crossDist) * 3.0);

    half3 result = src.rgb;
    result += sheen * sheenAmount * src.a * strength;
    result += half3(spec * specAmount) * src.a * strength;

    return half4(result, src.a);
}
"""

/**
 * Default amplitudes for the holographic shimmer. `HoloSheenAmount` is the
 * iridescent rainbow-sweep intensity (the colourful band) and `HoloSpecAmount`
 * is the brightness of the specular highlight that chases the light on tilt.
 */
const val HoloSheenAmount = 0.10f
/**
 * Both amplitudes are added to the colour rather than blended, and the shader does no clamping. At
 * full alpha and strength 1, a pixel at the light position gains 0.30 of white from the specular
 * peak, since exp(0) is 1. It also gains up to 0.10 of rainbow colour, since the palette returns
 * 0..1 per channel.
 */
const val HoloSpecAmount = 0.30f

/**
 * Builds a holographic shimmer [RuntimeShader] configured to read the
 * underlying content via the `content` uniform. Wrap the result with
 * [buildHolographicRenderEffect] to attach it to a Compose layer.
 */
fun createHolographicShader(): RuntimeShader = RuntimeShader(HolographicShaderSrc)

/**
 * Builds a [RenderEffect] for `Modifier.graphicsLayer { renderEffect = … }`.
 *
 * @param shader The shader instance, reused across frames by the caller.
 * @param tiltX/Y Device tilt in -1..1.
 * @param width, height Layer width and height in pixels.
 * @param strength Master gate 0..1 — driven by motion.
 * @param sheenAmount Iridescent rainbow intensity. Defaults to [HoloSheenAmount].
 * @param specAmount Specular highlight intensity. Defaults to [HoloSpecAmount].
 */
fun buildHolographicRenderEffect(
    shader: RuntimeShader,
    tiltX: Float,
    tiltY: Float,
    width: Float,
    height: Float,
    strength: Float,
    sheenAmount: Float = HoloSheenAmount,
    specAmount: Float = HoloSpecAmount,
): RenderEffect {
    // These uniform names must match the declarations in HolographicShaderSrc exactly. resolution
    // must be the layer's pixel size, because the shader divides fragCoord by it to get 0..1 UV
    // coordinates for the light position and the sweep.
    shader.setFloatUniform("tilt", tiltX, tiltY)
    shader.setFloatUniform("resolution", width, height)
    shader.setFloatUniform("sheenAmount", sheenAmount)
    shader.setFloatUniform("specAmount", specAmount)
    // strength multiplies both additions, so 0 leaves the content unchanged whatever the tilt.
    shader.setFloatUniform("strength", strength)
    // The name "content" binds the layer's own rendering to the shader's `uniform shader content`,
    // which main samples with content.eval.
    return android.graphics.RenderEffect.createRuntimeShaderEffect(shader, "content")
        .asComposeRenderEffect()
}
