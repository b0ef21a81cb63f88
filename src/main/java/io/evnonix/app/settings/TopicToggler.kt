/*
 * Function object that hands each String it receives to toggleTopic.
 */
package io.evnonix.app.settings

private class TopicToggler(
    private val viewModel: SettingsViewModel
) : (String) -> Unit {
    override fun invoke(slug: String) {
        viewModel.toggleTopic(slug)
    }
}
