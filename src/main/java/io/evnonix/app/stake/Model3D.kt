/*
 * Holds one shader snippet per model, plus a motion path for each. Every snippet works in the xy
 * plane and measures each part as its own 2D distance. It then makes a seam-separated cell version
 * of each part: a gap added to its distance shrinks it, and max(a, -(b - k)) carves away any
 * neighbour it touches. The silhouette is the union of the raw parts pushed out by about 0.055.
 * The cells pass one by one through pick with their material ids, and assemblePin gets p, the
 * silhouette and the chosen cell. Only HeroTrophy passes 2.0 and 0.088 instead of 1.0 and 0.082.
 */
package io.evnonix.app.stake

import kotlin.math.sin

/**
 * 3D models as signed-distance shader snippets.
 *
 * Each model's `map(float3)` returns `float2(distance, material id)`, built
 * from the SDF helpers (`sdBox2`, `sdTrap2`, `sdSeg2`, `sdStar5`, `smin`,
 * `rot2`, `pick`, `assemblePin`) that the enclosing shader provides, and
 * declares the `floorY` the model rests on.
 */
enum class Model3D(internal val shape: String) {
    /**
     * Hammer tilts the whole figure by shifting p.xy slightly and rotating it by 0.56. Using
     * abs(hq.x) mirrors the caps, so one box centred at 0.43 draws both caps at ±0.43. The shaft
     * is carved back within 0.024 of both the head and the grip, which leaves a thin seam at each
     * joint. The tip is cut away within 0.022 of the head, and the head within 0.024 of the caps.
     */
    Hammer(
        """
float2 map(float3 p) {
    float2 hq = rot2(p.xy + float2(0.02, -0.02), 0.56);
    float aqx = abs(hq.x);

    float headCenter = sdBox2(hq - float2(0.0, 0.33), float2(0.27, 0.24), 0.055);
    float caps = sdBox2(float2(aqx - 0.43, hq.y - 0.33), float2(0.135, 0.275), 0.055);
    float topTip = sdBox2(hq - float2(0.0, 0.61), float2(0.095, 0.042), 0.022);

    float shaft = sdBox2(hq - float2(0.0, -0.16), float2(0.092, 0.25), 0.02);
    float grip = sdTrap2(hq - float2(0.0, -0.61), 0.142, 0.110, 0.21) - 0.032;

    float gap = 0.022;
    float cCaps = caps + gap;
    float cCenter = max(headCenter + gap, -(caps - 0.024));
    float cTip = max(topTip + 0.012, -(headCenter - 0.022));
    float cShaft = max(max(shaft + gap, -(headCenter - 0.024)), -(grip - 0.024));
    float cGrip = grip + gap;

    float fgUnion = min(min(min(headCenter, caps), topTip), min(shaft, grip));
    float dSil = fgUnion - 0.058;

    float2 cell = float2(cCenter, 6.0);
    cell = pick(cell, float2(cCaps, 7.0));
    cell = pick(cell, float2(cTip, 4.0));
    cell = pick(cell, float2(cShaft, 4.0));
    cell = pick(cell, float2(cGrip, 6.0));
    return assemblePin(p, dSil, cell, 1.0, 0.082);
}

const float floorY = -0.94;
""",
    ),

    /**
     * Cap scales x by 0.75 and y by 1.32, then rotates by 0.785398 (π/4). This turns the square
     * box into a flattened diamond board, and dividing by 1.08 rescales the stretched distance.
     * The skull is first cut back within 0.036 of the board so the board reads in front. It is
     * then split along the curve y = -0.31 + 0.14·cx², giving a 0.04 seam: the top keeps points
     * where bandCut exceeds 0.020, and the band keeps points where it is below -0.020. At cx =
     * 0.4, for example, the curve sits at y ≈ -0.288.
     */
    Cap(
        """
float2 map(float3 p) {
    float2 q = p.xy;
    float cx = q.x + 0.04;
    float2 bq = float2(cx * 0.75, (q.y - 0.17) * 1.32);
    float board = sdBox2(rot2(bq, 0.785398), float2(0.47, 0.47), 0.055) / 1.08;

    float skullRaw = sdTrap2(float2(cx, q.y + 0.19), 0.37, 0.45, 0.24) - 0.065;
    float bandCut = (q.y + 0.31) - 0.14 * cx * cx;

    float button = length(float2(cx, q.y - 0.17)) - 0.085;
    float cord = min(
        sdSeg2(q, float2(0.03, 0.17), float2(0.68, 0.11), 0.038),
        sdSeg2(q, float2(0.68, 0.11), float2(0.68, -0.20), 0.038)
    );
    float bell = sdTrap2(q - float2(0.68, -0.35), 0.13, 0.065, 0.145) - 0.024;

    float gap = 0.021;
    float tasselUnion = min(button, min(cord, bell));
    float cBoard = max(board + gap, -(tasselUnion - 0.034));
    float skullBehind = max(skullRaw, -(board - 0.036));
    float cSkullTop = max(skullBehind + gap, -bandCut + 0.020);
    float cSkullBand = max(skullBehind + gap, bandCut + 0.020);
    float cButton = button + 0.010;
    float cCord = max(cord + 0.004, max(-(button - 0.026), -(bell - 0.026)));
    float cBell = bell + 0.014;

    float dSil = min(min(board, skullRaw), tasselUnion) - 0.058;

    float2 cell = float2(cBoard, 3.0);
    cell = pick(cell, float2(cSkullTop, 5.0));
    cell = pick(cell, float2(cSkullBand, 6.0));
    cell = pick(cell, float2(cButton, 4.0));
    cell = pick(cell, float2(cCord, 4.0));
    cell = pick(cell, float2(cBell, 4.0));
    return assemblePin(p, dSil, cell, 1.0, 0.082);
}

const float floorY = -0.82;
""",
    ),

    /**
     * Trophy mirrors both handles from one rounded-box ring at x = 0.47 via abs(q.x). The inner
     * box, minus anything within 0.055 of the bowl, becomes handleHole. Then max(bodyUnion -
     * 0.054, -handleHole) punches that hole through the silhouette, so the outline is open inside
     * each handle while the bowl stays whole. The plinth alone gets material 3 and the star gets
     * 5.
     */
    Trophy(
        """
float2 map(float3 p) {
    float2 q = p.xy;
    float aqx = abs(q.x);

    float bowlTop = sdTrap2(q - float2(0.0, 0.29), 0.29, 0.45, 0.26) - 0.04;
    float bowlBot = length(float2(q.x * 0.90, (q.y - 0.05) * 1.22)) - 0.31;
    float bowl = smin(bowlTop, bowlBot, 0.08);
    float rim = sdBox2(q - float2(0.0, 0.58), float2(0.48, 0.055), 0.04);
    float star = sdStar5(q - float2(0.0, 0.26), 0.195, 0.47);

    float stem = sdBox2(q - float2(0.0, -0.34), float2(0.09, 0.14), 0.02);
    float foot = sdTrap2(q - float2(0.0, -0.50), 0.26, 0.16, 0.058) - 0.025;
    float plinth = sdTrap2(q - float2(0.0, -0.67), 0.39, 0.32, 0.088) - 0.03;

    float handleOuter = sdBox2(float2(aqx - 0.47, q.y - 0.31), float2(0.17, 0.20), 0.13);
    float handleInner = sdBox2(float2(aqx - 0.47, q.y - 0.31), float2(0.082, 0.112), 0.068);
    float handleRing = max(handleOuter, -handleInner);
    float handleHole = max(handleInner, -(bowl - 0.055));

    float gap = 0.020;
    float cRim = rim + gap;
    float cStar = star + 0.010;
    float cBowl = max(max(bowl + gap, -(rim - 0.026)), -(star - 0.038));
    float cHandle = max(handleRing + 0.016, -(bowl - 0.034));
    float cStem = max(max(stem + gap, -(bowl - 0.026)), -(foot - 0.026));
    float cFoot = max(foot + gap, -(plinth - 0.026));
    float cPlinth = plinth + gap;

    float bodyUnion = min(min(min(bowl, rim), min(stem, foot)), min(plinth, handleOuter));
    float dSil = max(bodyUnion - 0.054, -handleHole);

    float2 cell = float2(cBowl, 4.0);
    cell = pick(cell, float2(cRim, 4.0));
    cell = pick(cell, float2(cHandle, 4.0));
    cell = pick(cell, float2(cStar, 5.0));
    cell = pick(cell, float2(cStem, 4.0));
    cell = pick(cell, float2(cFoot, 4.0));
    cell = pick(cell, float2(cPlinth, 3.0));
    return assemblePin(p, dSil, cell, 1.0, 0.082);
}

const float floorY = -0.92;
""",
    ),

    // The trophy with three winged vanes per side and a plaque on the plinth.
    HeroTrophy(
        """
float2 map(float3 p) {
    float2 q = p.xy;
    float aqx = abs(q.x);

    float bowlTop = sdTrap2(q - float2(0.0, 0.32), 0.28, 0.45, 0.27) - 0.04;
    float bowlBot = length(float2(q.x * 0.90, (q.y - 0.06) * 1.22)) - 0.30;
    float bowl = smin(bowlTop, bowlBot, 0.08);
    float rim = sdBox2(q - float2(0.0, 0.62), float2(0.48, 0.058), 0.042);
    float star = sdStar5(q - float2(0.0, 0.30), 0.20, 0.47);

    float handleOuter = sdBox2(float2(aqx - 0.46, q.y - 0.34), float2(0.16, 0.19), 0.125);
    float handleInner = sdBox2(float2(aqx - 0.46, q.y - 0.34), float2(0.075, 0.105), 0.062);
    float handleRing = max(handleOuter, -handleInner);

    float stem = sdBox2(q - float2(0.0, -0.31), float2(0.09, 0.14), 0.02);
    float foot = sdTrap2(q - float2(0.0, -0.48), 0.27, 0.16, 0.058) - 0.022;
    float plinth = sdTrap2(q - float2(0.0, -0.66), 0.46, 0.37, 0.10) - 0.032;
    float plaque = sdBox2(q - float2(0.0, -0.66), float2(0.25, 0.042), 0.018);

    float cupUnion = min(
        min(bowl, rim),
        min(min(stem, foot), min(plinth, handleOuter))
    );

    float2 uw = rot2(float2(aqx - 0.54, q.y - 0.38), -0.36);
    float2 lw = rot2(float2(aqx - 0.49, q.y - 0.15), -0.20);
    float2 bw = rot2(float2(aqx - 0.41, q.y + 0.06), -0.05);
    float wingTop = sdTrap2(float2(uw.y, uw.x), 0.062, 0.105, 0.31) - 0.025;
    float wingMid = sdTrap2(float2(lw.y, lw.x), 0.058, 0.096, 0.27) - 0.025;
    float wingLow = sdTrap2(float2(bw.y, bw.x), 0.052, 0.084, 0.22) - 0.024;
    float wingsUnion = min(wingTop, min(wingMid, wingLow));

    float gap = 0.020;
    float cRim = rim + gap;
    float cStar = star + 0.010;
    float cBowl = max(max(bowl + gap, -(rim - 0.026)), -(star - 0.036));
    float cHandle = max(handleRing + 0.015, -(bowl - 0.032));
    float cStem = max(max(stem + gap, -(bowl - 0.025)), -(foot - 0.025));
    float cFoot = max(foot + gap, -(plinth - 0.025));
    float cPlaque = plaque + 0.008;
    float cPlinth = max(plinth + gap, -(plaque - 0.028));

    float cWingTop = max(wingTop + gap, -(cupUnion - 0.038));
    float cWingMid = max(max(wingMid + gap, -(cupUnion - 0.038)), -(wingTop - 0.024));
    float cWingLow = max(max(wingLow + gap, -(cupUnion - 0.038)), -(wingMid - 0.024));

    float dSil = min(cupUnion, wingsUnion) - 0.054;

    float2 cell = float2(cWingTop, 3.0);
    cell = pick(cell, float2(cWingMid, 3.0));
    cell = pick(cell, float2(cWingLow, 3.0));
    cell = pick(cell, float2(cBowl, 4.0));
    cell = pick(cell, float2(cRim, 4.0));
    cell = pick(cell, float2(cHandle, 4.0));
    cell = pick(cell, float2(cStar, 5.0));
    cell = pick(cell, float2(cStem, 4.0));
    cell = pick(cell, float2(cFoot, 4.0));
    cell = pick(cell, float2(cPlinth, 6.0));
    cell = pick(cell, float2(cPlaque, 3.0));
    return assemblePin(p, dSil, cell, 2.0, 0.088);
}

const float floorY = -0.94;
""",
    );

    /**
     * Turns a time value t into three numbers for this model. The first advances linearly from a
     * per-model start. The second oscillates around 0.18–0.20 with amplitude 0.06–0.07. The third
     * oscillates around 0 (-0.04 for Hammer) with amplitude 0.05. Each model uses its own sine
     * frequencies.
     */
    internal fun pose(t: Float): Triple<Float, Float, Float> = when (this) {
        // At t = 0 Hammer gives (-0.25, 0.18, -0.04), and the first value then grows by 1.05 per
        // unit of t.
        Hammer -> Triple(-0.25f + 1.05f * t, 0.18f + 0.06f * sin(1.7f * t), -0.04f + 0.05f * sin(2.1f * t))
        // At t = 1 Cap gives 0.45 + 1.16 = 1.61, 0.20 + 0.06·sin(1.9) ≈ 0.257 and 0.05·sin(2.3) ≈
        // 0.037.
        Cap -> Triple(0.45f + 1.16f * t, 0.20f + 0.06f * sin(1.9f * t), 0.05f * sin(2.3f * t))
        // Trophy starts furthest along, at 1.15, and advances fastest, at 1.26 per unit of t.
        Trophy -> Triple(1.15f + 1.26f * t, 0.18f + 0.06f * sin(2.0f * t), 0.05f * sin(1.8f * t))
        // HeroTrophy has the widest second-value swing, 0.07, at the slowest frequency, 1.6.
        HeroTrophy -> Triple(-0.22f + 1.10f * t, 0.18f + 0.07f * sin(1.6f * t), 0.05f * sin(2.0f * t))
    }
}
