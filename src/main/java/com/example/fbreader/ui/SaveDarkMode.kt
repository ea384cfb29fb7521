/*
 * Persists a dark mode choice by writing its enum constant name as a string setting.
 */
package com.example.fbreader.ui

import com.example.fbreader.data.DarkMode
import com.example.fbreader.data.SettingsKeys
import com.example.fbreader.data.SettingsStore

internal suspend fun saveDarkMode(store: SettingsStore, mode: DarkMode) {
    store.setString(SettingsKeys.darkMode, mode.name)
}
