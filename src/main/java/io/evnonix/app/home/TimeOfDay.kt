/*
 * Coarse time-of-day buckets used by the home state.
 */
package io.evnonix.app.home

enum class TimeOfDay { MORNING, AFTERNOON, EVENING, NIGHT }
