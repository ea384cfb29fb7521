/*
 * Builds the app's root screen from the holder's state flows and the settings flow. It works out
 * the theme, an immersive flag that it writes back into the holder, and which back handlers are
 * active, then shows either a bare full-screen host or a Scaffold with tabs and video controls.
 * Both branches host the same WebView instance, so the host composables detach it from its old
 * parent before AndroidView attaches it. State saved across recreation is limited to the selected
 * tab; everything else comes from the holder.
 */
package com.example.fbreader.ui

import android.view.View
import android.view.ViewGroup

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.example.fbreader.App
import com.example.fbreader.data.DarkMode
import com.example.fbreader.web.UrlUtils
import com.example.fbreader.web.WebViewHolder

/** Application root: theme shell, the bottom navigation bar, back-key logic, and the app-wide
 *  immersive mode.
 *
 *  While immersive (custom fullscreen view, in-app PiP, manual immersive or a video page on the
 *  web tab) the host fills the whole screen without the Scaffold and its navigation bar, and
 *  WebViewHolder.immersiveActive is set accordingly. */
@Composable
fun FbApp(app: App, onEnterPip: () -> Unit) {
    val holder: WebViewHolder = app.webHolder
    val settings by app.settingsFlow.collectAsState()
    // SYSTEM follows the device setting, and isSystemInDarkTheme recomposes when that setting
    // changes.
    val dark = when (settings.darkMode) {
        DarkMode.LIGHT -> false
        DarkMode.DARK -> true
        DarkMode.SYSTEM -> isSystemInDarkTheme()
    }

    // Saved across recreation; starts on the web reader.
    var tab by rememberSaveable { mutableStateOf(Tab.WEB) }

    // Each collectAsState call recomposes FbApp when its flow emits, so the immersive condition
    // and back handlers below always match the holder's current values.
    val canGoBack by holder.canGoBack.collectAsState()
    val customView by holder.customView.collectAsState()
    val videoState by holder.videoState.collectAsState()
    val inPip by holder.inPip.collectAsState()
    // Tracks the active web URL to detect video pages for auto-immersive.
    val pageUrl by holder.pageUrl.collectAsState()
    val manualImmersive by holder.manualImmersive.collectAsState()
    // Auto-immersive needs all three conditions: the web tab, a video reported by the holder, and
    // a page URL from which UrlUtils.extractVideoId gets an id. A video on a page whose URL yields
    // no id keeps the normal layout.
    val onSupportedVideo = tab == Tab.WEB && videoState.hasVideo
        && UrlUtils.extractVideoId(pageUrl) != null
    // True immersive covers all app-driven immersive states:
    // web fullscreen (customView), in-app PiP, manual immersive override, and auto-immersive on video pages.
    // In immersive mode the host area is the whole screen (no bottom bar).
    val immersive = customView != null || inPip || (tab == Tab.WEB && (manualImmersive || onSupportedVideo))
    // Drive the app-wide immersive flag from the same condition.
    LaunchedEffect(immersive) { holder.immersiveActive.value = immersive }

    // Reset manual immersive only when video stops.
    LaunchedEffect(videoState.hasVideo) {
        // LaunchedEffect also runs on first composition, so manualImmersive is cleared at startup
        // whenever no video is present.
        if (!videoState.hasVideo) holder.manualImmersive.value = false
    }

    val colors = if (dark) darkColorScheme() else lightColorScheme()
    MaterialTheme(colorScheme = colors) {
        // When several BackHandlers are enabled, the one composed last receives the back press.
        // With manual immersive on and web history available, back therefore leaves immersive
        // before the WebView navigates back. The custom-view handler acts alone because the other
        // three require customView to be null.
        BackHandler(enabled = customView != null) { holder.hideCustomView() }
        BackHandler(enabled = customView == null && tab != Tab.WEB) { tab = Tab.WEB }
        BackHandler(enabled = customView == null && tab == Tab.WEB && canGoBack) { holder.webView.goBack() }
        BackHandler(enabled = customView == null && manualImmersive) { holder.manualImmersive.value = false }
        // Copying the delegated property into a local lets the null check smart-cast it to View.
        val current = customView
        if (immersive) {
            // Immersive: no Scaffold; the custom fullscreen view if present, else the WebView,
            // fills the screen.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                if (current != null) {
                    HostView(view = current, modifier = Modifier.fillMaxSize())
                } else {
                    // Immersive without a custom view shows the WebView even off the web tab,
                    // because inPip alone makes immersive true.
                    WebHost(app = app, modifier = Modifier.fillMaxSize())
                }
            }
        } else Scaffold(
            bottomBar = {
                NavigationBar {
                    // The first three items switch tabs. The ones after them are action buttons
                    // that pass selected = false, so they never appear highlighted.
                    NavigationBarItem(
                        selected = tab == Tab.WEB,
                        onClick = { tab = Tab.WEB },
                        icon = { Icon(Icons.Filled.MenuBook, null) },
                        label = { Text("Reader") },
                    )
                    NavigationBarItem(
                        selected = tab == Tab.HISTORY,
                        onClick = { tab = Tab.HISTORY },
                        icon = { Icon(Icons.Filled.Bookmarks, null) },
                        label = { Text("Library") },
                    )
                    NavigationBarItem(
                        selected = tab == Tab.SETTINGS,
                        onClick = { tab = Tab.SETTINGS },
                        icon = { Icon(Icons.Filled.Settings, null) },
                        label = { Text("Settings") },
                    )
                    // Text zoom buttons, only on the web tab.
                    if (tab == Tab.WEB) {
                        // Text zoom changes in steps of 10 in either direction. The holder applies
                        // the change to the WebView.
                        NavigationBarItem(
                            selected = false,
                            onClick = { holder.changeTextZoom(-10) },
                            icon = { Icon(Icons.Filled.Remove, null) },
                            label = { Text("A-") },
                        )
                        NavigationBarItem(
                            selected = false,
                            onClick = { holder.changeTextZoom(10) },
                            icon = { Icon(Icons.Filled.Add, null) },
                            label = { Text("A+") },
                        )
                    }
                    // Immersive and PiP buttons — only shown when the page has a video.
                    if (videoState.hasVideo) {
                        // This button shows on every tab whenever a video exists, but setting
                        // manualImmersive only changes the layout on the web tab, since the
                        // immersive condition checks the tab.
                        NavigationBarItem(
                            selected = false,
                            onClick = { holder.manualImmersive.value = true },
                            icon = {
                                Icon(
                                    Icons.Filled.Waves,
                                    contentDescription = "Enter immersive",
                                )
                            },
                            label = { Text("Immersive") },
                        )
                        // System picture-in-picture is left to the caller's onEnterPip callback.
                        // The holder's inPip flow is a separate, in-app state.
                        NavigationBarItem(
                            selected = false,
                            onClick = onEnterPip,
                            icon = { Icon(Icons.Filled.OpenInFull, contentDescription = "Enter system picture-in-picture") },
                            label = { Text("PIP") },
                        )
                    }
                }
            },
        ) { padding ->
            val mod = Modifier.fillMaxSize().padding(padding)
            // This WebHost call site is different from the one in the immersive branch. Switching
            // layouts creates a new AndroidView and re-runs its factory with the already-attached
            // WebView, which is why the factory detaches it first.
            when (tab) {
                Tab.WEB -> WebHost(app = app, modifier = mod)
                // Choosing a history entry loads its URL into the shared WebView first, then
                // returns to the web tab so the page is visible.
                Tab.HISTORY -> HistoryScreen(app = app, modifier = mod, onOpen = {
                    holder.loadUrl(it)
                    tab = Tab.WEB
                })
                Tab.SETTINGS -> SettingsScreen(app = app, modifier = mod)
            }
        }
    }
}

/** AndroidView host for the persistent WebView held by the WebViewHolder. Detach the holder's
 *  WebView from its parent before handing it out so re-hosting doesn't crash. */
@Composable
private fun WebHost(app: App, modifier: Modifier) {
    val holder: WebViewHolder = app.webHolder
    // The factory runs each time this AndroidView enters composition, and there is no update
    // block, so recomposition does not reconfigure the WebView. A View can have only one parent,
    // and adding one that still has a parent throws IllegalStateException.
    AndroidView(
        factory = { ctx ->
            (holder.webView.parent as? ViewGroup)?.removeView(holder.webView)
            holder.webView
        },
        modifier = modifier,
    )
}

/** Full-screen custom-view host. Hands the given View to AndroidView after detaching it from
 *  its current parent. Used in place of WebHost while a custom view is shown. */
@Composable
private fun HostView(view: View, modifier: Modifier) {
    // The same detach rule applies to the custom view. It may still be attached elsewhere when the
    // immersive branch first composes it.
    AndroidView(
        factory = { ctx ->
            (view.parent as? ViewGroup)?.removeView(view)
            view
        },
        modifier = modifier,
    )
}
