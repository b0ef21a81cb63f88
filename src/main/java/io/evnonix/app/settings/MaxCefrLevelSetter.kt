/*
 * Function object that hands each String it receives to setMaxCefrLevel.
 */
package io.evnonix.app.settings

private class MaxCefrLevelSetter(
    private val viewModel: SettingsViewModel
) : (String) -> Unit {
    override fun invoke(level: String) {
        viewModel.setMaxCefrLevel(level)
    }
}
