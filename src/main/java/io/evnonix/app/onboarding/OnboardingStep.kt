/*
 * Lists three onboarding steps; their declaration order gives ordinals 0 to 2.
 */
package io.evnonix.app.onboarding

enum class OnboardingStep {
    Intro,
    Topic,
    Goals,
}
