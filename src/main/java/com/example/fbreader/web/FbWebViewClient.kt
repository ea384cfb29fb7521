/*
 * Filters every WebView request and navigation: unsafe schemes get empty 204 responses, tracker
 * URLs are blocked through a TrackerMatcher rebuilt only when its source text changes,
 * off-Facebook links go to ExternalLinks, and internal Facebook pages get CSS and script injection
 * once loaded. It keeps the WebViewHolder's current URL, navigation state and pageIsFacebook flag
 * up to date, and the tracker check reads that flag.
 */
package com.example.fbreader.web

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.fbreader.App
import com.example.fbreader.BuildConfig
import java.io.ByteArrayInputStream

class FbWebViewClient(
    private val app: App,
    private val holder: WebViewHolder,
) : WebViewClient() {

    /**
     * Volatile because shouldInterceptRequest is called on WebView background threads;
     * matcherSource holds the text the current matcher was built from.
     */
    @Volatile private var matcherSource: String? = null
    @Volatile private var matcher: TrackerMatcher = TrackerMatcher(emptyList())

    /**
     * Read from assets once, on first use, and only needed while no user list is set.
     */
    private val defaultTrackerText: String by lazy {
        app.assets.open("tracker_domains.txt").bufferedReader().use { it.readText() }
    }

    private fun currentMatcher(): TrackerMatcher {
        val user = app.settings.trackerList
        // Re-parse only when the source text instance changes.
        val source = user ?: defaultTrackerText
        // Example: when trackerList goes from null to a user string, source switches away from
        // defaultTrackerText and the list is parsed once; later calls returning that same instance
        // reuse the matcher.
        if (source !== matcherSource) {
            // matcher is written before matcherSource, so a thread that sees the new source also
            // sees the new matcher.
            matcher = TrackerMatcher(TrackerMatcher.parseList(source))
            matcherSource = source
        }
        return matcher
    }

    private fun debugLog(msg: String) {
        if (BuildConfig.DEBUG) Log.d("FbReader", msg)
    }

    /**
     * Built fresh on each call because a response body stream can only be read once.
     */
    private fun empty204() = WebResourceResponse(
        "text/plain", "utf-8", 204, "No Content",
        emptyMap(), ByteArrayInputStream(ByteArray(0)),
    )

    /** Answers blocked requests with an empty 204 response. */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()

        // Plain http and intent:/file:/content: requests are never loaded.
        val scheme = UrlUtils.scheme(url)
        if (scheme in setOf("intent", "file", "http", "content")) {
            debugLog("blocked scheme: $scheme")
            return empty204()
        }

        // Only https requests reach the matcher, and pageIsFacebook lets it treat the same URL
        // differently depending on the page shown.
        if (app.settings.blockTrackers && scheme == "https" &&
            currentMatcher().shouldBlock(url, holder.pageIsFacebook)
        ) {
            debugLog("blocked tracker: ${UrlUtils.host(url)}${UrlUtils.path(url)}")
            return empty204()
        }
        // null lets WebView load the request normally.
        return null
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        val s = app.settings

        // Facebook redirect wrappers are unwrapped and their target is opened externally, never
        // inside this WebView.
        UrlUtils.decodeFbRedirect(url)?.let { ExternalLinks.open(view.context, it, s.externalMode); return true }

        if (UrlUtils.scheme(url) == "http" && UrlUtils.isFacebookHost(UrlUtils.host(url)))
            { view.loadUrl("https" + url.substring(4)); return true }
        if (!UrlUtils.isHttps(url)) return true // intent:/file:/javascript: — never dispatch
        // Non-Facebook https links leave the app only for main-frame navigations; subframe
        // navigations to them are simply cancelled.
        if (!UrlUtils.isFacebookHost(UrlUtils.host(url))) {
            if (request.isForMainFrame) ExternalLinks.open(view.context, UrlUtils.stripTracking(url), s.externalMode)
            return true
        }
        // Main-frame Facebook URLs that carry tracking parameters are reloaded in cleaned form;
        // returning false lets WebView load clean or subframe URLs itself.
        val clean = UrlUtils.stripTracking(url)
        if (clean != url && request.isForMainFrame) { view.loadUrl(clean); return true }
        return false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Video state is reset on every new page so it does not carry over from the previous one.
        holder.currentUrl = url
        holder.resetVideoState()
        // Tracker blocking in shouldInterceptRequest depends on whether this page is Facebook.
        holder.pageIsFacebook = UrlUtils.isFacebookHost(UrlUtils.host(url))
    }

    /**
     * Also fires for in-page history changes that start no new page, keeping currentUrl and
     * back/forward state accurate.
     */
    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        holder.currentUrl = url
        holder.updateNavState()
    }

    override fun onPageFinished(view: WebView, url: String) {
        holder.updateNavState()
        // Pages that are not internal Facebook pages only get their navigation state updated.
        if (!UrlUtils.isInternalFacebookUrl(url)) return
        view.evaluateJavascript(Injector.noPullToRefreshCss, null)
        view.evaluateJavascript(Injector.hideAppBannerJs, null)
        Injector.injectAll(view, app)
        // Restoration runs last, after all injections.
        holder.onPageFinishedRestore()
    }
}
