/*
 * Runs a three-step onboarding flow (intro with language choice, topics, daily word goal) as local
 * Compose state and shows one step at a time. The step, the language-picked flag and an
 * entry-animation flag live in the composable, while topics, selected topics and the goal come
 * from view model flows. Step callbacks and the system back button change the step, each step
 * entered is logged, and finishing logs completion before calling onComplete.
 */
package io.evnonix.app.onboarding

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun OnboardingScreen(
    onComplete: () -> Unit,
    viewModel: OnboardingViewModel = hiltViewModel(),
) {
    // The step is held with remember, not rememberSaveable, so after activity recreation the flow
    // starts again at Intro, while atLanguagePicker below is restored.
    var currentStep by remember { mutableStateOf(OnboardingStep.Intro) }
    var atLanguagePicker by rememberSaveable { mutableStateOf(false) }
    // Set only when Topic is reached by picking a language, whose flight leaves the backdrop warm,
    // so TopicStep starts pre-warmed on that path; the Goals back callback clears it.
    var cameFromLanguage by remember { mutableStateOf(false) }

    val topics by viewModel.availableTopics.collectAsStateWithLifecycle()
    val selectedTopics by viewModel.selectedTopicsFlow.collectAsStateWithLifecycle()
    val dailyWordGoal by viewModel.dailyWordGoal.collectAsStateWithLifecycle()

    LaunchedEffect(Unit) {
        viewModel.logOnboardingEvent("onboarding_started")
    }

    // Keyed on the step, this reruns on each change, so the first composition logs both
    // onboarding_started and onboarding_step_intro, and moving from Topic to Goals logs
    // onboarding_step_goals.
    LaunchedEffect(currentStep) {
        viewModel.logOnboardingEvent("onboarding_step_${currentStep.name.lowercase()}")
    }

    // Remembered without keys, the lambda still reads currentStep through its state delegate at
    // call time: Goals goes to Topic, Topic goes to Intro, and Intro does nothing.
    val handleBack = remember {
        {
            when (currentStep) {
                OnboardingStep.Topic -> {
                    currentStep = OnboardingStep.Intro
                }

                OnboardingStep.Goals -> {
                    cameFromLanguage = false
                    currentStep = OnboardingStep.Topic
                }

                else -> {}
            }
        }
    }
    // Back steps through the flow; on the intro screen the system handles it.
    BackHandler(enabled = currentStep != OnboardingStep.Intro, onBack = handleBack)

    Box(modifier = Modifier.fillMaxSize()) {
        when (currentStep) {
            OnboardingStep.Intro -> {
                val nativeLanguage = viewModel.currentNativeResolved()
                val onReachedLanguage = remember { { atLanguagePicker = true } }
                val onBackToSplash = remember { { atLanguagePicker = false } }
                // The choice is logged and stored in the view model before the step advances.
                val onLanguageSelected = remember(viewModel) {
                    { code: String ->
                        viewModel.logOnboardingEvent("onboarding_language_selected", mapOf("language" to code))
                        viewModel.setTargetLanguage(code)
                        atLanguagePicker = true
                        cameFromLanguage = true
                        currentStep = OnboardingStep.Topic
                    }
                }
                IntroScene(
                    nativeLanguage = nativeLanguage,
                    initialAtLanguage = atLanguagePicker,
                    onReachedLanguage = onReachedLanguage,
                    onBackToSplash = onBackToSplash,
                    onNext = onLanguageSelected,
                )
            }
            OnboardingStep.Topic -> {
                val onTopicToggle = remember(viewModel) { { slug: String -> viewModel.toggleTopic(slug) } }
                val onTopicsNext = remember { { currentStep = OnboardingStep.Goals } }
                val onTopicsBack = remember { { currentStep = OnboardingStep.Intro } }
                TopicStep(
                    availableTopics = topics,
                    alreadySelectedTopics = selectedTopics,
                    onTopicSelected = onTopicToggle,
                    onNext = onTopicsNext,
                    onBack = onTopicsBack,
                    prewarmed = cameFromLanguage,
                )
            }
            OnboardingStep.Goals -> {
                val onGoalChange = remember(viewModel) { { goal: Int -> viewModel.setDailyWordGoal(goal) } }
                // Keyed on onComplete so a new callback from the caller replaces the remembered
                // one.
                val onFinish = remember(viewModel, onComplete) {
                    {
                        viewModel.logOnboardingEvent("onboarding_completed")
                        onComplete()
                    }
                }
                val onGoalsBack = remember {
                    {
                        cameFromLanguage = false
                        currentStep = OnboardingStep.Topic
                    }
                }
                GoalsStep(
                    currentWords = dailyWordGoal,
                    onWordsChange = onGoalChange,
                    onNext = onFinish,
                    onBack = onGoalsBack,
                )
            }
        }
    }
}
