/*
 * Keeps one WebView for the whole process. It is created lazily on a MutableContextWrapper whose
 * base is the Activity while attached and the App otherwise, so the view can outlive activities.
 * bootstrap runs once, after the view has height, and then restores a saved Bundle, reloads the
 * stored reading position or opens HOME_URL. Scroll events are throttled into reading-state saves.
 * Video, fullscreen and back-navigation state reach the UI through StateFlows, and settings reach
 * the view only once it exists.
 */
package com.example.fbreader.web

import android.app.Activity
import android.content.MutableContextWrapper
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.example.fbreader.App
import com.example.fbreader.BuildConfig
import com.example.fbreader.data.AppSettings
import com.example.fbreader.data.DarkMode
import com.example.fbreader.data.ReadingState
import com.example.fbreader.data.SettingsKeys
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.resume

/**
 * Владеет ЕДИНСТВЕННЫМ экземпляром WebView на всё время процесса.
 * Контекст — MutableContextWrapper, базу подменяем на Activity.
 */
class WebViewHolder(private val app: App) {

    /**
     * Starts on the App; attach swaps in the Activity and detach swaps it back.
     */
    private val ctx = MutableContextWrapper(app)
    private val handler = Handler(Looper.getMainLooper())

    val pageUrl = MutableStateFlow("")
    /**
     * Every assignment is mirrored into pageUrl for collectors.
     */
    @Volatile
    var currentUrl: String = ""
        set(value) { field = value; pageUrl.value = value }
    val manualImmersive = MutableStateFlow(false)
    val immersiveActive = MutableStateFlow(false)
    @Volatile
    var pageIsFacebook: Boolean = true

    private val _canGoBack = MutableStateFlow(false)
    val canGoBack: StateFlow<Boolean> = _canGoBack

    /**
     * First access creates the view; applySettings checks webViewCreated instead, so it never
     * forces creation.
     */
    val webView: WebView by lazy { createWebView() }
    private var webViewCreated = false

    private val _videoState = MutableStateFlow(VideoState())
    val videoState: StateFlow<VideoState> = _videoState
    val inPip = MutableStateFlow(false)

    private val _customView = MutableStateFlow<View?>(null)
    val customView: StateFlow<View?> = _customView
    private var customCallback: WebChromeClient.CustomViewCallback? = null

    fun attach(activity: Activity) { ctx.baseContext = activity }
    /**
     * Removing the view from its parent lets the next Activity add the same instance.
     */
    fun detach() { (webView.parent as? ViewGroup)?.removeView(webView); ctx.baseContext = app }

    /**
     * Nested under "web", the key bootstrap reads back.
     */
    fun saveState(out: Bundle) { val b = Bundle(); webView.saveState(b); out.putBundle("web", b) }
    private var bootstrapped = false

    /** Дождаться, пока WebView реально разложен (высота > 0), и лишь потом грузить. */
    private suspend fun awaitLaidOut() {
        val wv = webView
        if (wv.isLaidOut && wv.height > 0) return
        suspendCancellableCoroutine { cont ->
            val l = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    // Resumes once, on the first layout with positive height; isActive prevents a
                    // resume after cancellation.
                    if (v.height > 0 && cont.isActive) { v.removeOnLayoutChangeListener(this); cont.resume(Unit) }
                }
            }
            wv.addOnLayoutChangeListener(l)
            // A cancelled wait leaves no listener behind.
            cont.invokeOnCancellation { wv.removeOnLayoutChangeListener(l) }
        }
    }

    suspend fun bootstrap(saved: Bundle?) {
        if (bootstrapped) return
        // Set before suspending, so a second call during awaitLaidOut also returns at once; a wait
        // cancelled with its Activity clears it, so the next Activity's call loads the page.
        bootstrapped = true
        try { awaitLaidOut() } catch (e: CancellationException) { bootstrapped = false; throw e }
        // Ends here only if a "web" bundle exists and restoreState returns non-null; otherwise the
        // stored position is tried.
        if (saved != null && saved.getBundle("web")?.let { webView.restoreState(it) } != null) return
        val rs = if (app.settings.restorePosition) withContext(Dispatchers.IO) { app.db.readingDao().get() } else null
        if (rs != null && UrlUtils.isInternalFacebookUrl(rs.url)) {
            // Held until onPageFinishedRestore, because scrolling before the page loads has
            // nothing to scroll.
            pendingScrollY = rs.scrollY
            webView.loadUrl(rs.url)
        } else webView.loadUrl(HOME_URL)
    }

    fun loadUrl(url: String) {
        // Non-internal urls are ignored; internal ones load after UrlUtils.stripTracking.
        if (UrlUtils.isInternalFacebookUrl(url)) webView.loadUrl(UrlUtils.stripTracking(url))
    }

    // --- Чтение ---
    private var pendingScrollY: Int? = null
    /**
     * True while a delayed save is queued, merging a burst of scroll events into one save.
     */
    private var saveScheduled = false

    fun saveReadingNow() {
        if (!app.settings.restorePosition) return
        val url = webView.url ?: return
        if (!UrlUtils.isInternalFacebookUrl(url)) return
        // url and scrollY are read on the calling thread; only the upsert runs on IO.
        val y = webView.scrollY
        app.appScope.launch(Dispatchers.IO) {
            app.db.readingDao().upsert(ReadingState(url = url, scrollY = y, updatedAt = System.currentTimeMillis()))
        }
    }
    private fun onScrolled() {
        if (saveScheduled) return
        saveScheduled = true
        // At most one save per SAVE_INTERVAL_MS: steady scrolling from 0 to 12 s saves at about 5,
        // 10 and 15 s, and the last save catches the final position.
        handler.postDelayed({ saveScheduled = false; saveReadingNow() }, SAVE_INTERVAL_MS)
    }
    fun onPageFinishedRestore() {
        // Cleared first so a later page finish does not scroll again.
        pendingScrollY?.let { pendingScrollY = null; scrollRestore(it, 0) }
    }
    private fun scrollRestore(y: Int, attempt: Int) {
        webView.scrollTo(0, y)
        // With 3 retries, scrollTo runs at most at 0, 500 and 1000 ms, repeating only while the
        // offset is still more than 50 px off, which covers content that grows after load.
        if (attempt + 1 < RESTORE_RETRIES) handler.postDelayed({
            if (Math.abs(webView.scrollY - y) > 50) scrollRestore(y, attempt + 1)
        }, RESTORE_DELAY_MS)
    }

    fun updateNavState() { _canGoBack.value = webView.canGoBack() }

    // --- Видео / Картинка в картинке ---
    fun onVideoState(playing: Boolean, w: Int, h: Int) {
        // Posted to the main thread; sizes are clamped to at least 1, so 0x720 becomes 1x720.
        handler.post { _videoState.value = VideoState(true, playing, w.coerceAtLeast(1), h.coerceAtLeast(1)) }
    }
    fun resetVideoState() { _videoState.value = VideoState() }
    /**
     * Sets the page flag __fbrUserPaused to false before playing the first video element;
     * pauseVideo sets it to true.
     */
    fun playVideo() = webView.evaluateJavascript(
        "(function(){window.__fbrUserPaused=false;var v=document.querySelector('video');if(v)v.play();})();", null)
    fun pauseVideo() = webView.evaluateJavascript(
        "(function(){window.__fbrUserPaused=true;var v=document.querySelector('video');if(v)v.pause();})();", null)

    // --- Полноэкранный режим ---
    fun showCustomView(view: View, cb: WebChromeClient.CustomViewCallback) { customCallback = cb; _customView.value = view }
    /**
     * Notifies the callback stored by showCustomView, then clears it so a second call does
     * nothing.
     */
    fun hideCustomView() { customCallback?.onCustomViewHidden(); customCallback = null; _customView.value = null }

    fun applySettings(s: AppSettings) {
        // createWebView reads the same settings itself, so there is nothing to update before
        // creation.
        if (!webViewCreated) return
        webView.settings.setGeolocationEnabled(s.allowLocation)
        webView.settings.setTextZoom(s.textZoom)
        applyDarkMode(s.darkMode)
    }
    private fun applyDarkMode(mode: DarkMode, wv: WebView = webView) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) return
        val nightMode = (app.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // DARK is always on, SYSTEM follows the App's night mode, and other modes are off.
        val on = mode == DarkMode.DARK || (mode == DarkMode.SYSTEM && nightMode)
        WebSettingsCompat.setAlgorithmicDarkeningAllowed(wv.settings, on)
    }
    fun changeTextZoom(delta: Int) {
        // Clamped to 50..200, so 190 + 20 gives 200; only the store is written, and the view
        // changes through applySettings.
        val next = (app.settings.textZoom + delta).coerceIn(50, 200)
        app.appScope.launch { app.settingsStore.setInt(SettingsKeys.textZoom, next) }
    }
    fun clearSiteData(onDone: () -> Unit) {
        webView.clearCache(true); webView.clearHistory()
        WebStorage.getInstance().deleteAllData()
        // onDone runs from the cookie-removal callback, not when this method returns.
        CookieManager.getInstance().removeAllCookies { onDone() }
        CookieManager.getInstance().flush()
        webView.loadUrl(HOME_URL)
    }

    @Suppress("SetJavaScriptEnabled")
    private fun createWebView(): WebView {
        val wv = WebView(ctx).apply { layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT) }
        webViewCreated = true
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        wv.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            allowFileAccess = false
            allowContentAccess = false
            setGeolocationEnabled(app.settings.allowLocation)
            setSupportMultipleWindows(false)
            textZoom = app.settings.textZoom
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Убираем из User-Agent отличительные признаки WebView.
            userAgentString = userAgentString
                .replace("; wv", "")
                .replace(Regex("Version/\\d+\\.\\d+ "), "")
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.REQUESTED_WITH_HEADER_ALLOW_LIST))
            // An empty allow list sends the X-Requested-With header to no origin.
            WebSettingsCompat.setRequestedWithHeaderOriginAllowList(wv.settings, emptySet())
        // Cookies are accepted, but third-party cookies are refused for this view.
        CookieManager.getInstance().apply { setAcceptCookie(true); setAcceptThirdPartyCookies(wv, false) }

        wv.webViewClient = FbWebViewClient(app, this)
        wv.webChromeClient = FbChromeClient(app, this)
        wv.setOnScrollChangeListener { _, _, _, _, _ -> onScrolled() }
        JsBridge.install(wv, app, this)
        // wv is passed explicitly because reading webView here would re-enter the lazy initializer
        // that is still running.
        applyDarkMode(app.settings.darkMode, wv)
        return wv
    }

    companion object {
        const val HOME_URL = "https://m.facebook.com/"
        private const val SAVE_INTERVAL_MS = 5000L
        private const val RESTORE_RETRIES = 3
        private const val RESTORE_DELAY_MS = 500L
    }
}
