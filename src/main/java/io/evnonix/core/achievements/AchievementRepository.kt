/*
 * Keeps a table of unlocked achievement rows, each an id with its unlock time, and derives
 * everything else from it. The observe functions reshape the DAO's live row stream into ids,
 * unlock times or available icons. `evaluate` and `states` run the same pipeline: build a snapshot
 * for the caller's level, load the stored unlock times, and pass both to the orchestrator. Only
 * `evaluate` writes new rows. Icon availability is computed from the two catalogs on every call;
 * `setActiveIcon` checks it, while `forceApplyIcon` skips it.
 */
package io.evnonix.core.achievements

import io.evnonix.core.achievements.catalog.AchievementCatalog
import io.evnonix.core.achievements.catalog.AppIconCatalog
import io.evnonix.core.achievements.model.Achievement
import io.evnonix.core.achievements.model.AchievementState
import io.evnonix.core.achievements.model.AppIcon
import io.evnonix.core.achievements.orchestrator.AchievementOrchestrator
import io.evnonix.core.database.dao.AchievementDao
import io.evnonix.core.database.entities.AchievementEntity
import io.evnonix.core.model.CefrLevel
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persists unlocked achievements and exposes:
 * - the unlocked set (as a Flow)
 * - evaluation results (newly unlocked + states) on demand
 * - the icons available for the alternative-icon picker
 * - the currently active launcher icon
 *
 * Evaluation is on-demand because it needs the current CEFR level, which the
 * caller supplies.
 */
@Singleton
class AchievementRepository @Inject constructor(
    private val orchestrator: AchievementOrchestrator,
    private val snapshotProvider: AchievementSnapshotProvider,
    private val achievementDao: AchievementDao,
    private val appIconManager: AppIconManager,
) {
    /** Live set of unlocked achievement ids. */
    fun observeUnlockedIds(): Flow<Set<String>> =
        achievementDao.observe().map { rows -> rows.map { it.id }.toSet() }

    /** Live map of achievement id to the epoch-millis it unlocked at. */
    fun observeUnlockedAt(): Flow<Map<String, Long>> =
        achievementDao.observe().map { rows -> rows.associate { it.id to it.unlockedAt } }

    /** Live list of app icons available given the unlocked achievements. */
    fun observeAvailableIcons(): Flow<List<AppIcon>> =
        achievementDao.observe().map { rows -> availableIcons(rows.map { it.id }.toSet()) }

    /**
     * Evaluates achievements against current data, persists anything newly
     * unlocked, and returns the newly-unlocked achievements.
     */
    suspend fun evaluate(currentLevel: CefrLevel): List<Achievement> {
        val snapshot = snapshotProvider.build(currentLevel)
        val alreadyUnlocked = achievementDao.loadAll()
            .associate { it.id to it.unlockedAt }
        val result = orchestrator.evaluate(snapshot, alreadyUnlocked)
        // When nothing is newly unlocked, no DAO write happens at all.
        if (result.newlyUnlocked.isNotEmpty()) {
            // A single timestamp is taken, so every achievement unlocked in one call gets the same
            // unlockedAt. For example, three unlocked together share one value.
            val now = System.currentTimeMillis()
            achievementDao.insertAll(
                result.newlyUnlocked.map { AchievementEntity(id = it.id, unlockedAt = now) },
            )
        }
        return result.newlyUnlocked
    }

    /** Current states (with progress) for the achievements screen. */
    suspend fun states(currentLevel: CefrLevel): List<AchievementState> {
        val snapshot = snapshotProvider.build(currentLevel)
        val existing = achievementDao.loadAll().associate { it.id to it.unlockedAt }
        // This runs the same evaluation as `evaluate` but keeps only the states and persists
        // nothing. Opening the achievements screen therefore never records an unlock.
        return orchestrator.evaluate(snapshot, existing).states
    }

    fun activeIcon(): AppIcon = appIconManager.current()

    /**
     * Switches the launcher icon. Returns false if the user hasn't unlocked
     * that icon.
     */
    suspend fun setActiveIcon(iconId: String): Boolean {
        val unlocked = achievementDao.loadAll().map { it.id }.toSet()
        // An id missing from the catalog and an icon that is still locked both return false.
        // Default icons always pass this check.
        val target = availableIcons(unlocked).firstOrNull { it.id == iconId } ?: return false
        appIconManager.setActive(target)
        return true
    }

    /**
     * Applies an icon by id without checking unlock state. Does nothing if
     * the id is unknown.
     */
    fun forceApplyIcon(iconId: String) {
        // The lookup goes straight to the catalog, so a locked icon can be applied here.
        val target = AppIconCatalog.byId(iconId) ?: return
        appIconManager.setActive(target)
    }

    /** Wipes every unlocked achievement. */
    suspend fun reset() {
        achievementDao.clear()
    }

    /** Inserts the given ids as unlocked, stamped "now". */
    suspend fun forceUnlock(ids: Set<String>) {
        val now = System.currentTimeMillis()
        // An empty set inserts an empty list.
        achievementDao.insertAll(ids.map { AchievementEntity(id = it, unlockedAt = now) })
    }

    /** Removes the given ids from the unlocked table. */
    suspend fun revokeUnlock(ids: Set<String>) {
        // Deletes by clearing the table and re-inserting the unlocked rows
        // minus the revoked ids.
        val remaining = achievementDao.loadAll().filter { it.id !in ids }
        // The kept rows are reinserted exactly as loaded, so they keep their original unlockedAt
        // values.
        achievementDao.clear()
        achievementDao.insertAll(remaining)
    }

    /** Default icons plus the icons tied to achievements the user has unlocked. */
    internal fun availableIcons(unlockedAchievementIds: Set<String>): List<AppIcon> {
        // Stored ids with no catalog entry are dropped here.
        val unlocked = AchievementCatalog.all.filter { it.id in unlockedAchievementIds }
        // Achievements with a null unlocksIconId add no icon.
        val unlockedIconIds = unlocked.mapNotNull { it.unlocksIconId }.toSet()
        // The result follows the order of AppIconCatalog.all. For example, if unlocked ids are {a}
        // and a unlocks icon "x", the result is every default icon plus "x".
        return AppIconCatalog.all.filter { icon ->
            icon.isDefault || icon.id in unlockedIconIds
        }
    }
}
