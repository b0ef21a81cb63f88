/*
 * Exposes the achievement and icon catalogs and the repository's unlock state to the UI, and lets
 * the user switch the app icon. The three unlock flows stay subscribed upstream only while
 * collected, plus 5 seconds after the last collector leaves. Until the repository emits, they hold
 * empty values or the default icon.
 */
package io.evnonix.app.achievements

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import io.evnonix.core.achievements.AchievementRepository
import io.evnonix.core.achievements.catalog.AchievementCatalog
import io.evnonix.core.achievements.catalog.AppIconCatalog
import io.evnonix.core.achievements.model.Achievement
import io.evnonix.core.achievements.model.AppIcon
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class AchievementsViewModel @Inject constructor(
    private val repo: AchievementRepository,
) : ViewModel() {

    val catalog: List<Achievement> = AchievementCatalog.all
    val icons: List<AppIcon> = AppIconCatalog.all

    val unlockedIds: StateFlow<Set<String>> = repo.observeUnlockedIds()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /** Map of achievement id → unlock epoch millis. */
    val unlockedAt: StateFlow<Map<String, Long>> = repo.observeUnlockedAt()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /** Set of icon ids the user has unlocked. */
    val unlockedIconIds: StateFlow<Set<String>> = repo.observeAvailableIcons()
        .map { it.map(AppIcon::id).toSet() }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            setOf(AppIconCatalog.default.id),
        )

    /**
     * Read from the repository once, at construction. After that, only selectIcon changes it.
     */
    private val _activeIconId = MutableStateFlow(repo.activeIcon().id)
    val activeIconId: StateFlow<String> = _activeIconId

    fun selectIcon(iconId: String) {
        viewModelScope.launch {
            // The local value changes only when setActiveIcon reports success, so a rejected id
            // leaves the previous selection in place.
            if (repo.setActiveIcon(iconId)) {
                _activeIconId.value = iconId
            }
        }
    }

    /**
     * Returns the description of the first catalog achievement whose unlocksIconId matches, or
     * null when no achievement unlocks that icon.
     */
    fun unlockHintFor(iconId: String): Int? =
        AchievementCatalog.all.firstOrNull { it.unlocksIconId == iconId }?.descriptionRes
}
