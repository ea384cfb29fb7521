/*
 * Reads and writes the user settings in a DataStore Preferences file, one SettingsKeys key per
 * AppSettings field. An absent key gives AppSettings' default, except trackerList, which stays
 * null; the two enums are stored by name.
 */
package com.example.fbreader.data

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Only one instance should exist per process, because DataStore does not allow two active stores
 * on the same file. App builds it once and passes appScope plus Dispatchers.IO, so the store's
 * reads and writes run on IO and stop with that scope.
 */
class SettingsStore(context: Context, scope: CoroutineScope) {

    private val store = PreferenceDataStoreFactory.create(scope = scope) {
        // preferencesDataStoreFile puts the file under the app's files/datastore directory, with
        // the .preferences_pb suffix added to the name.
        context.preferencesDataStoreFile("settings")
    }

    /**
     * Maps every new Preferences snapshot to a full AppSettings; d is built once per snapshot only
     * to supply the defaults. valueOf throws for a stored name that matches no enum constant.
     */
    val settings: Flow<AppSettings> = store.data.map { p ->
        val d = AppSettings()
        AppSettings(
            restorePosition = p[SettingsKeys.restorePosition] ?: d.restorePosition,
            rememberVideos = p[SettingsKeys.rememberVideos] ?: d.rememberVideos,
            backgroundPlay = p[SettingsKeys.backgroundPlay] ?: d.backgroundPlay,
            hideSponsored = p[SettingsKeys.hideSponsored] ?: d.hideSponsored,
            hideSuggested = p[SettingsKeys.hideSuggested] ?: d.hideSuggested,
            blockTrackers = p[SettingsKeys.blockTrackers] ?: d.blockTrackers,
            trackerList = p[SettingsKeys.trackerList],
            externalMode = p[SettingsKeys.externalMode]?.let(ExternalMode::valueOf) ?: d.externalMode,
            darkMode = p[SettingsKeys.darkMode]?.let(DarkMode::valueOf) ?: d.darkMode,
            allowCamera = p[SettingsKeys.allowCamera] ?: d.allowCamera,
            allowMic = p[SettingsKeys.allowMic] ?: d.allowMic,
            allowLocation = p[SettingsKeys.allowLocation] ?: d.allowLocation,
            textZoom = p[SettingsKeys.textZoom] ?: d.textZoom,
        )
    }

    /**
     * Each setter edits one key atomically and returns once the file is written, after which
     * settings emits the new snapshot.
     */
    suspend fun setBool(key: Preferences.Key<Boolean>, value: Boolean) { store.edit { it[key] = value } }
    suspend fun setString(key: Preferences.Key<String>, value: String) { store.edit { it[key] = value } }
    suspend fun setInt(key: Preferences.Key<Int>, value: Int) { store.edit { it[key] = value } }
}
