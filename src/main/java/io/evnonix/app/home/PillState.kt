/*
 * Display modes for the home screen's pill element.
 */
package io.evnonix.app.home

enum class PillState { Words, Deadline, Cooldown, MissCost, Progress, Bonus, Claim, Invite, Quiet }
