package io.evnonix.app.minigame

import io.evnonix.core.model.CefrLevel

/** A [primary] CEFR level together with relative [weights] per level. */
data class LevelPlan(val primary: CefrLevel, val weights: Map<CefrLevel, Double>)
