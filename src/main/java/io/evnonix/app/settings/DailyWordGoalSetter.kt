/*
 * Function object that hands each Int it receives to setDailyWordGoal.
 */
package io.evnonix.app.settings

private class DailyWordGoalSetter(
    private val receiver: SettingsViewModel
) : (Int) -> Unit {
    override fun invoke(goal: Int) {
        receiver.setDailyWordGoal(goal)
    }
}
