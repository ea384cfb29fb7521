package com.example.fbreader

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.example.fbreader.data.AppSettings
import com.example.fbreader.data.SettingsStore
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, pausing for the IO threads (Room, DataStore), until [done] holds.
 * Compose's waitUntil spins without pausing, which starves them.
 */
fun settle(done: () -> Boolean) {
    repeat(1000) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    throw AssertionError("condition not met within 40 s")
}

/** Writes settings as the screens do, on the main thread without blocking it, and waits until App.settings has them. */
fun App.setAndWait(write: suspend SettingsStore.() -> Unit) {
    var want: AppSettings? = null
    appScope.launch { settingsStore.write(); want = settingsStore.settings.first() }
    settle { want != null && settings == want }
}

/** A page request as WebView hands it to the client. */
fun req(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
