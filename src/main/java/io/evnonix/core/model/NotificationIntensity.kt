/*
 * The levels of notification frequency a user can choose.
 */
package io.evnonix.core.model

enum class NotificationIntensity { Casual, Regular, Intense }
