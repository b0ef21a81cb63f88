/*
 * Persists the chosen icon id in private SharedPreferences and mirrors it onto activity-alias
 * components. current() reads the stored id and falls back to the catalog default when the id is
 * missing or unknown. setActive writes the id first and then toggles every alias in the catalog.
 */
package io.evnonix.core.achievements

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import io.evnonix.core.achievements.catalog.AppIconCatalog
import io.evnonix.core.achievements.model.AppIcon
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Управляет системной иконкой приложения через activity-alias:
 * включает alias выбранной иконки и выключает остальные.
 */
@Singleton
class AppIconManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Текущая выбранная иконка (по умолчанию — AppIconCatalog.default). */
    fun current(): AppIcon =
        AppIconCatalog.byId(prefs.getString(KEY_SELECTED, null)) ?: AppIconCatalog.default

    /** Делает [icon] активной: сохраняет выбор и перепривязывает alias. */
    fun setActive(icon: AppIcon) {
        // The choice is stored before the components change, so current() returns it even if
        // enabling or disabling an alias fails.
        prefs.edit().putString(KEY_SELECTED, icon.id).apply()
        applyToSystem(icon)
    }

    /** Включает alias выбранной иконки и отключает остальные. */
    private fun applyToSystem(selected: AppIcon) {
        val pm = context.packageManager
        // The selected alias is enabled before the others are disabled, so a launcher entry stays
        // enabled throughout the switch.
        setState(pm, selected, PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
        for (icon in AppIconCatalog.all) {
            if (icon.id != selected.id) {
                setState(pm, icon, PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
            }
        }
    }

    /**
     * The class name uses the fixed AliasPackage, while the package comes from
     * context.packageName.
     */
    private fun component(icon: AppIcon) =
        ComponentName(context.packageName, "$AliasPackage.${icon.aliasName}")

    private fun setState(pm: PackageManager, icon: AppIcon, state: Int) {
        // Each alias call is wrapped separately. One failing component does not stop the rest, and
        // failures are not reported.
        runCatching {
            // DONT_KILL_APP changes the component without terminating the running process.
            pm.setComponentEnabledSetting(
                component(icon),
                state,
                PackageManager.DONT_KILL_APP,
            )
        }
    }

    private companion object {
        const val PREFS_NAME = "bivr_app_icon"
        const val KEY_SELECTED = "selected"
        const val AliasPackage = "io.evnonix.app"
    }
}
