/*
 * Persists the external link mode by writing its enum constant name under the externalMode
 * settings key.
 */
package com.example.fbreader.ui

import com.example.fbreader.data.ExternalMode
import com.example.fbreader.data.SettingsKeys
import com.example.fbreader.data.SettingsStore

internal suspend fun saveExternalMode(store: SettingsStore, mode: ExternalMode) {
    store.setString(SettingsKeys.externalMode, mode.name)
}
