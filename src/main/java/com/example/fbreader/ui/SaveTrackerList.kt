/*
 * Stores the current text of a Compose state holder, unchanged, under the trackerList settings
 * key.
 */
package com.example.fbreader.ui

import androidx.compose.runtime.MutableState
import com.example.fbreader.App
import com.example.fbreader.data.SettingsKeys

private suspend fun saveTrackerList(app: App, textDelegate: MutableState<String>) {
    app.settingsStore.setString(SettingsKeys.trackerList, textDelegate.value)
}
