/*
 * Keeps game settings and progress flags in one SharedPreferences file and mirrors most of them in
 * StateFlows that are loaded once at construction. Each setter updates its flow first and then
 * persists with apply, so collectors see the change at once while the disk write follows
 * asynchronously. The stake plan has no flow: it is read from storage on every call, so its
 * changes cannot be observed.
 */
package io.evnonix.core.data.preferences

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.evnonix.core.model.GameplayConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class GamePreferences @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The goal defaults to 8 when nothing is stored; setDailyWordGoal stores any Int without a
     * range check.
     */
    private val _dailyWordGoal = MutableStateFlow(prefs.getInt(KEY_DAILY_WORD_GOAL, GameplayConfig.Session.DailyNewWordGoal))
    val dailyWordGoal: StateFlow<Int> = _dailyWordGoal.asStateFlow()

    /**
     * The level defaults to C2; the elvis repeats that default because getString is declared
     * nullable.
     */
    private val _maxCefrLevel = MutableStateFlow(prefs.getString(KEY_MAX_CEFR_LEVEL, "C2") ?: "C2")
    val maxCefrLevel: StateFlow<String> = _maxCefrLevel.asStateFlow()

    /**
     * Defaults to false when nothing is stored.
     */
    private val _useNewHomeDesign = MutableStateFlow(prefs.getBoolean(KEY_USE_NEW_HOME_DESIGN, false))
    val useNewHomeDesign: StateFlow<Boolean> = _useNewHomeDesign.asStateFlow()

    private val _onboardingCompleted =
        MutableStateFlow(prefs.getBoolean(KEY_ONBOARDING_COMPLETED, false))

    /** True once onboarding has been marked completed. */
    val onboardingCompleted: StateFlow<Boolean> = _onboardingCompleted.asStateFlow()

    /**
     * Setting false is also persisted, so onboarding can be marked incomplete again.
     */
    fun setOnboardingCompleted(completed: Boolean) {
        _onboardingCompleted.value = completed
        prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETED, completed).apply()
    }

    // The startedAt of the sprint whose result this device has already shown. 0 = none.
    private val _seenResult = MutableStateFlow(prefs.getLong(KEY_SEEN_RESULT, 0L))
    val seenResult: StateFlow<Long> = _seenResult.asStateFlow()

    /**
     * A later call replaces the stored value, so only one sprint's startedAt is remembered at a
     * time.
     */
    fun setSeenResult(sprintStartedAt: Long) {
        _seenResult.value = sprintStartedAt
        prefs.edit().putLong(KEY_SEEN_RESULT, sprintStartedAt).apply()
    }

    // The chosen stake plan, read at call time; "month" when none is stored.
    fun stakePlan(): String = prefs.getString(KEY_STAKE_PLAN, "month") ?: "month"

    /**
     * Any string is stored unchecked, and stakePlan returns it unchanged.
     */
    fun setStakePlan(plan: String) {
        prefs.edit().putString(KEY_STAKE_PLAN, plan).apply()
    }

    /**
     * Defaults to false when nothing is stored.
     */
    private val _stakeGateSkipped = MutableStateFlow(prefs.getBoolean(KEY_GATE_SKIPPED, false))

    /** True once the stake gate has been skipped. */
    val stakeGateSkipped: StateFlow<Boolean> = _stakeGateSkipped.asStateFlow()

    fun setStakeGateSkipped(skipped: Boolean) {
        _stakeGateSkipped.value = skipped
        prefs.edit().putBoolean(KEY_GATE_SKIPPED, skipped).apply()
    }

    fun setDailyWordGoal(goal: Int) {
        _dailyWordGoal.value = goal
        prefs.edit().putInt(KEY_DAILY_WORD_GOAL, goal).apply()
    }

    fun setMaxCefrLevel(level: String) {
        _maxCefrLevel.value = level
        prefs.edit().putString(KEY_MAX_CEFR_LEVEL, level).apply()
    }

    fun setUseNewHomeDesign(useNew: Boolean) {
        _useNewHomeDesign.value = useNew
        prefs.edit().putBoolean(KEY_USE_NEW_HOME_DESIGN, useNew).apply()
    }

    /**
     * These key names are the stored format; renaming one leaves the existing saved value unread,
     * and the default applies instead.
     */
    companion object {
        private const val PREFS_NAME = "bivr_game_prefs"
        private const val KEY_DAILY_WORD_GOAL = "daily_word_goal"
        private const val KEY_MAX_CEFR_LEVEL = "max_cefr_level"
        private const val KEY_USE_NEW_HOME_DESIGN = "use_new_home_design"
        private const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        private const val KEY_STAKE_PLAN = "stake_plan"
        private const val KEY_GATE_SKIPPED = "stake_gate_skipped"
        private const val KEY_SEEN_RESULT = "seen_result_start"
    }
}
