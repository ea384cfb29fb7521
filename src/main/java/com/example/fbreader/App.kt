/*
 * The Application: owns the Room database, the settings store and the one WebViewHolder, plus a
 * main-thread scope for work that outlives any screen. settingsFlow starts from the stored values,
 * read once at startup, so the first screen and the WebView never see defaults in their place;
 * every later change is applied to the holder.
 */
package com.example.fbreader

import android.app.Application
import androidx.room.Room
import com.example.fbreader.data.AppDatabase
import com.example.fbreader.data.AppSettings
import com.example.fbreader.data.SettingsStore
import com.example.fbreader.web.WebViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking

class App : Application() {

    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    lateinit var db: AppDatabase
        private set
    lateinit var settingsStore: SettingsStore
        private set
    lateinit var settingsFlow: StateFlow<AppSettings>
        private set
    lateinit var webHolder: WebViewHolder
        private set

    /** Giá trị cài đặt hiện tại. */
    val settings: AppSettings get() = settingsFlow.value

    override fun onCreate() {
        super.onCreate()
        db = Room.databaseBuilder(this, AppDatabase::class.java, "fbreader.db").build()
        // The store lives as long as appScope, but reads and writes its file on IO.
        settingsStore = SettingsStore(this, appScope + Dispatchers.IO)
        val initial = runBlocking { settingsStore.settings.first() }
        settingsFlow = settingsStore.settings.stateIn(appScope, SharingStarted.Eagerly, initial)
        webHolder = WebViewHolder(this)
        appScope.launch { settingsFlow.collect { webHolder.applySettings(it) } }
    }
}
