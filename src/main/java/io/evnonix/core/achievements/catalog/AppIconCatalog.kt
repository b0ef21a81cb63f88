/*
 * Lists the launcher icons, led by a default icon. The other ids are the values that achievements
 * place in unlocksIconId, and byId resolves them.
 */
package io.evnonix.core.achievements.catalog

import io.evnonix.core.achievements.R
import io.evnonix.core.achievements.model.AppIcon

/**
 * The registry of alternative launcher icons.
 */
object AppIconCatalog {

    /**
     * This is the only entry built with isDefault = true, and it comes first in all.
     */
    val default: AppIcon = AppIcon(
        id = "icon_default",
        aliasName = "IconDefault",
        displayNameRes = R.string.icon_default_name,
        isDefault = true
    )

    val all: List<AppIcon> = listOf(
        default,
        AppIcon("icon_bronze", aliasName = "IconBronze", displayNameRes = R.string.icon_bronze_name),
        AppIcon("icon_silver", aliasName = "IconSilver", displayNameRes = R.string.icon_silver_name),
        AppIcon("icon_gold", aliasName = "IconGold", displayNameRes = R.string.icon_gold_name),
        AppIcon("icon_scholar", aliasName = "IconScholar", displayNameRes = R.string.icon_scholar_name),
        AppIcon("icon_streak", aliasName = "IconStreak", displayNameRes = R.string.icon_streak_name),
    )

    /**
     * Null matches none of these ids, so byId(null) returns null, as does any unknown id.
     */
    fun byId(id: String?): AppIcon? = all.firstOrNull { it.id == id }
}
