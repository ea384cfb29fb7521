/*
 * Calls the WebViewClient the App installed on its shared WebView directly, using requests built
 * by req. It checks three jobs of that client: which navigations it takes over, rewrites or hands
 * to another app; which requests it answers with an empty 204 response; and which scripts it runs
 * when a page finishes. No page really loads under Robolectric, so lastLoadedUrl changes only when
 * the client itself calls loadUrl. Settings change through setAndWait so that the client's next
 * call sees them.
 */
package com.example.fbreader

import android.content.Intent
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.test.core.app.ApplicationProvider
import com.example.fbreader.data.ExternalMode
import com.example.fbreader.data.SettingsKeys
import com.example.fbreader.web.ExternalLinks
import com.example.fbreader.web.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebClientTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val web = app.webHolder.webView
    /**
     * The client is taken from the WebView itself, so it is the one the app installed.
     */
    private val client = shadowOf(web).webViewClient
    /**
     * nextStartedActivity removes the intent it returns, so each call sees only activities started
     * since the previous call.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    private fun override(url: String, mainFrame: Boolean = true) = client.shouldOverrideUrlLoading(web, req(url, mainFrame))

    @Test fun navigationRulesAndExternalLinks() {
        // true means the client takes over. Here it loads the https form of the URL itself.
        assertTrue(override("http://m.facebook.com/groups"))
        assertEquals("https://m.facebook.com/groups", shadowOf(web).lastLoadedUrl)
        // The fbclid parameter is dropped, and the cleaned URL is loaded.
        assertTrue(override("https://m.facebook.com/home.php?fbclid=abc"))
        assertEquals("https://m.facebook.com/home.php", shadowOf(web).lastLoadedUrl)
        // false leaves an already clean https URL on the site for the WebView to load.
        assertFalse(override("https://m.facebook.com/home.php"))
        // javascript:, intent: and a sub-frame link to another site are all taken over without
        // effect. The checks after the ExternalLinks call find no started activity and no new
        // load.
        assertTrue(override("javascript:alert(1)"))
        assertTrue(override("intent://scan#Intent;end"))
        assertTrue(override("https://example.com/a", mainFrame = false))
        // ExternalLinks.open does nothing with a plain http URL, even in BROWSER mode.
        ExternalLinks.open(app, "http://example.com/", ExternalMode.BROWSER)
        assertNull(started())
        assertEquals("https://m.facebook.com/home.php", shadowOf(web).lastLoadedUrl)

        // A main-frame link to another site goes out as ACTION_VIEW. In the default mode the
        // intent carries no custom-tabs session extra.
        assertTrue(override("https://example.com/a"))
        started()!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.com/a", it.dataString)
            assertFalse(it.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        }
        app.setAndWait { setString(SettingsKeys.externalMode, ExternalMode.CUSTOM_TABS.name) }
        assertTrue(override("https://example.com/b"))
        started()!!.let {
            assertEquals("https://example.com/b", it.dataString)
            // CustomTabsIntent always puts EXTRA_SESSION, even without a session, so this extra
            // tells the two modes apart.
            assertTrue(it.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        }
    }

    @Test fun requestBlocking() {
        // null lets the WebView fetch the resource normally; a blocked request gets a response
        // with status 204.
        fun status(url: String) = client.shouldInterceptRequest(web, req(url))?.statusCode
        // http and intent: requests are refused whatever the host. A host on the shipped list is
        // refused, while https on the site passes.
        assertEquals(204, status("http://m.facebook.com/x"))
        assertEquals(204, status("intent://x#Intent;end"))
        assertEquals(204, status("https://www.google-analytics.com/collect"))
        assertNull(status("https://m.facebook.com/home.php"))
        app.webHolder.pageIsFacebook = true
        // This host passes only while the current page is on the site, as shown by the
        // pageIsFacebook flag the client reads from the holder.
        assertNull(status("https://connect.facebook.net/en_US/sdk.js"))
        app.webHolder.pageIsFacebook = false
        assertEquals(204, status("https://connect.facebook.net/en_US/sdk.js"))

        // A custom list replaces the shipped one. The host blocked earlier now passes, and the
        // example.org subdomain is refused.
        app.setAndWait { setString(SettingsKeys.trackerList, "# riêng\nexample.org") }
        assertEquals(204, status("https://cdn.example.org/a.js"))
        assertNull(status("https://www.google-analytics.com/collect"))
        app.setAndWait { setBool(SettingsKeys.blockTrackers, false) }
        // With tracker blocking off, the https request passes but the http one is still refused.
        // The http rule therefore does not depend on this switch.
        assertNull(status("https://cdn.example.org/a.js"))
        assertEquals(204, status("http://cdn.example.org/a.js"))
    }

    @Test fun injectionOnFacebookPagesOnly() {
        val scripts = mutableListOf<String>()
        // A WebView that records each script instead of running it.
        val view = object : WebView(app) {
            override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) { scripts += script }
        }
        // A page off the site gets no scripts at all.
        client.onPageFinished(view, "https://example.com/")
        assertEquals(emptyList<String>(), scripts)

        app.setAndWait { setBool(SettingsKeys.hideSponsored, false) }
        client.onPageFinished(view, "https://m.facebook.com/")
        val asset = { name: String -> app.assets.open(name).bufferedReader().use { it.readText() } }
        // Scripts run in this order: the two Injector constants, then the config built from
        // settings (hideSponsored false as just set, the rest at their defaults), then the two
        // assets, video before ad-block.
        assertEquals(listOf(Injector.noPullToRefreshCss, Injector.hideAppBannerJs), scripts.take(2))
        // This is an exact prefix comparison, so any change to the config's formatting, spacing
        // included, fails it.
        assertTrue(scripts[2], scripts[2].startsWith("window.__fbrConfig = {hideSponsored:false, hideSuggested:true,rememberVideos:true, backgroundPlay:false"))
        assertEquals(listOf(asset("inject_video.js"), asset("inject_adblock.js")), scripts.drop(3))
    }
}
