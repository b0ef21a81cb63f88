/*
 * Function object that hands each Int it receives to setDailyWordGoal.
 */
package io.evnonix.app.settings

private class DailyWordGoalSetter(
    private val viewModel: SettingsViewModel
) : (Int) -> Unit {
    override fun invoke(goal: Int) {
        viewModel.setDailyWordGoal(goal)
    }
}
