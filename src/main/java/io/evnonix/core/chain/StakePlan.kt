/*
 * The stake plans, each with a string id that of maps back to a plan.
 */
package io.evnonix.core.chain

enum class StakePlan(val id: String) {
    Month("month"),

    Demo("demo");

    /**
     * Matching is exact and case-sensitive, so of("Demo") also returns Month.
     */
    companion object {
        /** Looks a plan up by its id; unknown ids fall back to Month. */
        fun of(id: String): StakePlan = entries.firstOrNull { it.id == id } ?: Month
    }
}
