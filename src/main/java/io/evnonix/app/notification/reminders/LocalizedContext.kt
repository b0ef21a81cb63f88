/*
 * Builds a Context whose resources resolve strings in the app-level locale set through
 * AppCompatDelegate. The reminder worker reads its notification text from this Context.
 */
package io.evnonix.app.notification.reminders

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/**
 * A [Context] whose configuration locale is pinned to the user's in-app language preference,
 * falling back to the default locale when none is set.
 */
fun Context.inAppLanguage(): Context {
    // If the first application locale is null, the receiver is returned unchanged.
    val preferred =
        AppCompatDelegate.getApplicationLocales().let { locales ->
            if (locales.isEmpty) Locale.getDefault() else locales[0]
        } ?: return this
    // The configuration is copied, so the receiver's own resources keep their locale.
    val configuration = Configuration(resources.configuration).apply { setLocale(preferred) }
    return createConfigurationContext(configuration)
}
