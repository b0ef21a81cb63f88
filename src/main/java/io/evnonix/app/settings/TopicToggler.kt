/*
 * Function object that hands each String it receives to toggleTopic.
 */
package io.evnonix.app.settings

private class TopicToggler(
    private val receiver: SettingsViewModel
) : (String) -> Unit {
    override fun invoke(slug: String) {
        receiver.toggleTopic(slug)
    }
}
