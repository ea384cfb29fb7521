/*
 * Stores the edited tracker list text, unchanged, under the trackerList settings key.
 */
package com.example.fbreader.ui

import com.example.fbreader.App
import com.example.fbreader.data.SettingsKeys

internal suspend fun saveTrackerList(app: App, text: String) {
    app.settingsStore.setString(SettingsKeys.trackerList, text)
}
