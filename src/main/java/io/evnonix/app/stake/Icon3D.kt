/*
 * Renders a turning enamel pin by joining three AGSL sources: a shared prelude of rotations and 2D
 * distance helpers, one shape block that defines map and floorY, and a tail that ray-marches map
 * and shades what it hits. Icon3D compiles the joined source once per model on API 33 and up, and
 * otherwise, or when the compiler refuses it, calls the caller's fallback. In Marched a frame loop advances
 * a clock in seconds. Each draw reads that clock, asks the model for three angles, sets size and
 * angles as uniforms and fills the canvas with the shader brush. The shape block uses Head's
 * helpers and Tail uses map and floorY, so the sources must be joined in the order Head, shape,
 * Tail.
 */
package io.evnonix.app.stake

import android.graphics.RuntimeShader
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ShaderBrush

/**
 * Shared prelude for every shape. local applies rotZ(-angles.z), then rotX(-angles.y), then
 * rotY(-angles.x), so angles.x turns about the vertical axis. pick keeps the (distance, material)
 * pair with the smaller distance, and a tie goes to its second argument. In assemblePin, a metal
 * core is extruded 0.048 below the top and full-height ribs are the silhouette with the cells cut
 * out. Enamel fills each cell inset by 0.012 and sits 0.025 below the top, rising by up to 0.014
 * at the cell edge. For example, at cell.x = -0.017, lip is 0.5 and the meniscus adds 0.0035. The
 * dome adds 0.018 at the centre and nothing once x²+y² reaches about 1.39.
 */
private const val Head = """
uniform float2 size;
uniform float3 angles;

float3 rotX(float3 p, float a) { float c = cos(a); float s = sin(a); return float3(p.x, c * p.y - s * p.z, s * p.y + c * p.z); }
float3 rotY(float3 p, float a) { float c = cos(a); float s = sin(a); return float3(c * p.x + s * p.z, p.y, -s * p.x + c * p.z); }
float3 rotZ(float3 p, float a) { float c = cos(a); float s = sin(a); return float3(c * p.x - s * p.y, s * p.x + c * p.y, p.z); }
float2 rot2(float2 p, float a) { float c = cos(a); float s = sin(a); return float2(c * p.x - s * p.y, s * p.x + c * p.y); }

// From the screen's space into the turning pin's.
float3 local(float3 p) { return rotY(rotX(rotZ(p, -angles.z), -angles.y), -angles.x); }

float2 pick(float2 a, float2 b) { return a.x < b.x ? a : b; }

float smin(float a, float b, float k) {
    float h = clamp(0.5 + 0.5 * (b - a) / k, 0.0, 1.0);
    return mix(b, a, h) - k * h * (1.0 - h);
}

float sdBox2(float2 p, float2 b, float r) {
    float2 d = abs(p) - b + r;
    return length(max(d, 0.0)) + min(max(d.x, d.y), 0.0) - r;
}

float sdSeg2(float2 p, float2 a, float2 b, float r) {
    float2 pa = p - a;
    float2 ba = b - a;
    float h = clamp(dot(pa, ba) / dot(ba, ba), 0.0, 1.0);
    return length(pa - ba * h) - r;
}

float sdTrap2(float2 p, float r1, float r2, float he) {
    float2 k1 = float2(r2, he);
    float2 k2 = float2(r2 - r1, 2.0 * he);
    p.x = abs(p.x);
    float2 ca = float2(p.x - min(p.x, p.y < 0.0 ? r1 : r2), abs(p.y) - he);
    float2 cb = p - k1 + k2 * clamp(dot(k1 - p, k2) / dot(k2, k2), 0.0, 1.0);
    float s = (cb.x < 0.0 && ca.y < 0.0) ? -1.0 : 1.0;
    return s * sqrt(min(dot(ca, ca), dot(cb, cb)));
}

float sdStar5(float2 p, float r, float rf) {
    float2 k1 = float2(0.809016994, -0.587785252);
    float2 k2 = float2(-k1.x, k1.y);
    p.x = abs(p.x);
    p -= 2.0 * max(dot(k1, p), 0.0) * k1;
    p -= 2.0 * max(dot(k2, p), 0.0) * k2;
    p.x = abs(p.x);
    p.y -= r;
    float2 ba = rf * float2(-k1.y, k1.x) - float2(0.0, 1.0);
    float h = clamp(dot(p, ba) / dot(ba, ba), 0.0, r);
    float s = (p.y * ba.x - p.x * ba.y >= 0.0) ? 1.0 : -1.0;
    return length(p - ba * h) * s;
}

float extrude(float d2, float az, float h, float r) {
    float2 w = float2(d2 + r, az - h + r);
    return min(max(w.x, w.y), 0.0) + length(max(w, 0.0)) - r;
}

// Die-struck metal pin body with raised partition ribs and recessed glossy soft-enamel meniscus.
float2 assemblePin(float3 p, float dSil, float2 cell, float metalMat, float halfH) {
    float az = abs(p.z);
    float dome = 0.018 * max(0.0, 1.0 - dot(p.xy, p.xy) * 0.72);
    float hTop = halfH + dome;

    float dCore = extrude(dSil, az, hTop - 0.048, 0.020);
    float dWalls = extrude(max(dSil, -cell.x), az, hTop, 0.021);
    float dMetal = min(dCore, dWalls);

    float lip = smoothstep(-0.034, 0.0, cell.x);
    float meniscus = 0.014 * lip * lip;
    float hEnamel = (hTop - 0.025) + meniscus;
    float2 we = float2(cell.x - 0.012, az - hEnamel);
    float dEnamel = min(max(we.x, we.y), 0.0) + length(max(we, 0.0));
    return pick(float2(dMetal, metalMat), float2(dEnamel, cell.y));
}
"""

/**
 * Each shape block defines map, which returns a distance and a material, and floorY, where Tail
 * centres the floor shadow. Every part yields a cell: its own distance pushed out by the gap, with
 * a margin cut where it borders its neighbours, so metal ribs run between the enamel fields. The
 * pick chain keeps the nearest cell, and later entries win ties. dSil grows the union of parts by
 * 0.054 to form the metal border, then subtracts the handle holes so they stay open. Metal
 * material 1.0 is below 1.5, so this body shades as silver, and the enamel ids range from 3 to 5.
 */
private const val TrophyPinShape = """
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
"""

/**
 * A gold body, with metal material 2.0 and a thicker halfH of 0.088, and three mirrored wings.
 * Each wing point is turned by rot2 and its coordinates are swapped before sdTrap2, so the
 * trapezoid's height runs along the wing. Each wing cell is cut back 0.038 from the cup and 0.024
 * from the wing above it, so the wings read as stacked layers behind the cup. Here the silhouette
 * is simply the union of cup and wings grown by 0.054, with no hole removed. The plaque sits
 * inside the plinth, and the plinth cell is cut 0.028 around it.
 */
private const val HeroTrophyPinShape = """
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
"""

/**
 * The sample point is shifted and turned by 0.56 rad before anything is measured, so the whole
 * hammer appears turned the opposite way about that offset centre. The caps use abs(hq.x) at 0.43,
 * so one term draws both ends of the head. The centre, tip and shaft cells each step back from
 * their neighbour so a rib separates them. The caps (7) and the centre (6) get different enamel
 * ids.
 */
private const val HammerPinShape = """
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
"""

/**
 * The board is a square turned by 0.785398 rad, which is 45°, and measured in a frame stretched by
 * 0.75 in x and 1.32 in y. Because of that stretch the raw value is no true distance, and dividing
 * by 1.08 rescales it. bandCut is zero on the curve y = -0.31 + 0.14·cx². The skull splits into a
 * top cell above that curve and a band cell below it, each keeping 0.020 away from it so a rib
 * follows the curve. The skull is also cut back 0.036 behind the board, and the board is cut 0.034
 * around the tassel, made of button, cord and bell.
 */
private const val CapPinShape = """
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
"""

// Marches the pin's signed field from its own camera, then shades the hit in the pin's local frame.
// Pixels the surface does not reach still blend by the field's own coverage, so the edge is
// antialiased instead of stair-stepped.
private const val Tail = """
float3 normalAt(float3 p) {
    float2 e = float2(1.0, -1.0) * 0.0022;
    return normalize(
        e.xyy * map(p + e.xyy).x + e.yyx * map(p + e.yyx).x +
        e.yxy * map(p + e.yxy).x + e.xxx * map(p + e.xxx).x);
}

float3 enamelBase(float m) {
    if (m < 3.5) return float3(0.00, 0.76, 0.28);
    if (m < 4.5) return float3(0.99, 0.65, 0.06);
    if (m < 5.5) return float3(0.95, 0.97, 0.99);
    if (m < 6.5) return float3(0.14, 0.15, 0.20);
    return float3(0.95, 0.22, 0.24);
}

float3 shade(float3 p, float3 rd, float3 light, float3 fill, float3 up, float3 window) {
    float3 n = normalAt(p);
    float m = map(p).y;
    float occ = clamp(map(p + n * 0.06).x / 0.06, 0.0, 1.0);
    float3 mirrored = reflect(rd, n);

    float rUp = dot(mirrored, up);
    float rLight = dot(mirrored, light);
    float rFill = dot(mirrored, fill);
    float rWin = dot(mirrored, window);

    float ndotl = max(dot(n, light), 0.0);
    float ndotf = max(dot(n, fill), 0.0);
    float fresnel = pow(1.0 - max(dot(n, -rd), 0.0), 3.0);

    if (m < 2.5) {
        bool isGold = m > 1.5;
        float3 mLight = isGold ? float3(1.00, 0.86, 0.42) : float3(0.96, 0.98, 1.00);
        float3 mMid = isGold ? float3(0.82, 0.56, 0.14) : float3(0.58, 0.61, 0.67);
        float3 mDark = isGold ? float3(0.28, 0.15, 0.03) : float3(0.14, 0.16, 0.20);

        float bandA = smoothstep(0.42, 0.88, rWin);
        float bandB = smoothstep(0.25, 0.80, rFill) * 0.65;
        float skyRef = smoothstep(-0.15, 0.75, rUp);
        float horizon = (rUp + 0.10) * 5.2;
        float horizonCut = exp(-horizon * horizon);
        float tone = clamp(0.25 + 0.60 * skyRef + 0.55 * bandA + 0.35 * bandB - 0.52 * horizonCut, 0.0, 1.0);

        float3 metal = tone < 0.5
            ? mix(mDark, mMid, tone * 2.0)
            : mix(mMid, mLight, tone * 2.0 - 1.0);
        float spec = pow(max(rLight, 0.0), 40.0) * 0.90 + smoothstep(0.84, 0.98, rWin) * 0.55;
        float3 specTint = isGold ? float3(1.0, 0.96, 0.84) : float3(1.0, 1.0, 1.0);
        float3 color = metal * mix(0.45, 1.0, occ) + spec * specTint;
        return clamp(color, 0.0, 1.0);
    }

    float3 base = enamelBase(m);
    float sky = smoothstep(-0.5, 0.9, dot(n, up));
    float lit = (0.60 + 0.44 * ndotl + 0.18 * ndotf) * mix(0.92, 1.08, sky) * mix(0.55, 1.0, occ);
    float clearF = 0.05 + 0.50 * fresnel;
    float winSweep = smoothstep(0.76, 0.96, rWin) * 0.46 + smoothstep(0.45, 0.88, rWin) * 0.14;
    float specEnamel = pow(max(rLight, 0.0), 48.0) * 0.60;
    float3 color = base * lit + (winSweep + specEnamel + clearF * 0.14);
    return clamp(color, 0.0, 1.0);
}

half4 main(float2 coord) {
    float side = min(size.x, size.y);
    float2 uv = (coord - size * 0.5) / side * 2.0;
    uv.y = -uv.y;
    float span = 1.14;
    float3 eye = float3(0.0, 0.0, 3.8);
    float3 ray = normalize(float3(uv * span, 0.0) - eye);

    float2 s = (uv - float2(0.0, floorY)) / float2(0.52, 0.072);
    float shadow = 0.16 * smoothstep(1.0, 0.0, length(s));

    float b = dot(eye, ray);
    float c = dot(eye, eye) - 1.35 * 1.35;
    float h = b * b - c;
    if (h < 0.0) return half4(0.0, 0.0, 0.0, shadow);

    float3 ro = local(eye);
    float3 rd = local(ray);
    float t = -b - sqrt(h);
    float far = -b + sqrt(h);
    float pixel = 2.0 * span / side;
    float closest = 1.0;
    float closestAt = t;
    float hit = 0.0;
    for (int i = 0; i < 68; i++) {
        float d = map(ro + rd * t).x;
        if (d < closest) { closest = d; closestAt = t; }
        if (d < pixel * 0.25) { hit = 1.0; break; }
        t += d * 0.80;
        if (t > far) break;
    }

    float cover = hit > 0.5 ? 1.0 : clamp(1.0 - closest / (pixel * 1.35), 0.0, 1.0);
    if (cover <= 0.0) return half4(0.0, 0.0, 0.0, shadow);

    float3 light = local(normalize(float3(-0.50, 0.72, 0.65)));
    float3 fill = local(normalize(float3(0.75, -0.15, 0.55)));
    float3 up = local(float3(0.0, 1.0, 0.0));
    float3 window = local(normalize(float3(-0.38, 0.44, 0.81)));
    float3 color = shade(ro + rd * (hit > 0.5 ? t : closestAt), rd, light, fill, up, window);
    float alpha = cover + shadow * (1.0 - cover);
    return half4(half3(color * cover), half(alpha));
}
"""

// A pin rendered from a signed distance field through AGSL on API 33 and up, and the painted
// fallback anywhere below that. The model is a flat 2D cross section swept along z into a solid
// and raised into a slight dome.
@Composable
fun Icon3D(
    model: Model3D,
    modifier: Modifier = Modifier,
    fallback: @Composable () -> Unit,
) {
    // RuntimeShader exists only from API 33, which is TIRAMISU, so older devices get the caller's
    // fallback, as does a model whose program the shader compiler refuses (too large, say).
    val shader = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        remember(model) { runCatching { RuntimeShader(Head + model.shape + Tail) }.getOrNull() }
    } else {
        null
    }
    if (shader != null) {
        Marched(model, shader, modifier)
    } else {
        fallback()
    }
}

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@Composable
private fun Marched(model: Model3D, shader: RuntimeShader, modifier: Modifier) {
    // Icon3D compiles the source during composition and again only when model changes. The joined main
    // scales the shorter side to span -1..1 and flips y so that up is positive. It clips each ray
    // from an eye at z 3.8 to a sphere of radius 1.35, then steps 0.8 of the field value for at
    // most 68 steps. A miss still takes partial coverage from the nearest approach. For example,
    // with a shorter side of 300 px, pixel is about 0.0076, a hit needs a distance under 0.0019,
    // and coverage fades to zero at about 0.0103.
    // Keyed on shader, so the brush is rebuilt exactly when the shader is. The brush wraps the
    // same shader object that the draw block writes uniforms into.
    val brush = remember(shader) { ShaderBrush(shader) }
    // Only the draw block reads clock, so each write repaints the canvas without recomposing
    // Marched.
    val clock = remember { mutableFloatStateOf(0f) }

    // Keyed on Unit, the loop starts once and stops only when Marched leaves composition. A new
    // model therefore keeps the running clock rather than restarting it at zero.
    LaunchedEffect(Unit) {
        // The first frame's timestamp becomes the origin, so the clock reads 0 on that frame.
        val origin = withFrameNanos { it }
        while (true) {
            // Converts nanoseconds to seconds: a frame 1.5e9 ns after the origin sets 1.5.
            withFrameNanos { clock.floatValue = (it - origin) / 1_000_000_000f }
        }
    }

    Canvas(modifier) {
        // pose receives the elapsed seconds, and its result is destructured into the three values
        // sent as angles.
        val (x, y, z) = model.pose(clock.floatValue)
        // Pixel size of the canvas. main divides by the shorter side, so the pin keeps its
        // proportions on any aspect ratio.
        shader.setFloatUniform("size", size.width, size.height)
        // Since local applies the negated angles in reverse order, the pin turns by x about the
        // vertical axis, then by y about the horizontal axis, then by z about the view axis.
        shader.setFloatUniform("angles", x, y, z)
        // The rect covers the whole canvas. Where a ray misses, main returns zero colour with only
        // the shadow's alpha, so the area around the pin stays transparent.
        drawRect(brush)
    }
}
