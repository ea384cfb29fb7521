/*
 * Names the DataStore Preferences keys for the AppSettings fields, one key per field with matching
 * type; the key strings are what is persisted, so renaming one leaves any value stored under the
 * old name unread.
 */
package com.example.fbreader.data

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object SettingsKeys {
    val restorePosition = booleanPreferencesKey("restore_position")
    val rememberVideos = booleanPreferencesKey("remember_videos")
    val backgroundPlay = booleanPreferencesKey("background_play")
    val hideSponsored = booleanPreferencesKey("hide_sponsored")
    val hideSuggested = booleanPreferencesKey("hide_suggested")
    val blockTrackers = booleanPreferencesKey("block_trackers")
    /**
     * AppSettings.trackerList is nullable, so an absent key can stand for null.
     */
    val trackerList = stringPreferencesKey("tracker_list")
    /**
     * Both mode keys hold strings while AppSettings holds enums, so values must be converted on
     * read and write.
     */
    val externalMode = stringPreferencesKey("external_mode")
    val darkMode = stringPreferencesKey("dark_mode")
    val allowCamera = booleanPreferencesKey("allow_camera")
    val allowMic = booleanPreferencesKey("allow_mic")
    val allowLocation = booleanPreferencesKey("allow_location")
    val textZoom = intPreferencesKey("text_zoom")
}
