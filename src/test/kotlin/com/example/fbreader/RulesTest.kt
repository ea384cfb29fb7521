/*
 * Plain JVM tests, with no Robolectric runner, of the string rules the web client relies on. They
 * cover TrackerMatcher's list parsing and matching, and UrlUtils' scheme, host and path
 * extraction, its test for the site's own URLs, and its video-id extraction.
 */
package com.example.fbreader

import com.example.fbreader.web.TrackerMatcher
import com.example.fbreader.web.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test fun trackerMatcherHostsSubdomainsPathsAndComments() {
        // parseList trims each line and drops blank lines and lines starting with #.
        assertEquals(listOf("a.com", "b.com/x"), TrackerMatcher.parseList("# ghi chú\n\n  a.com \nb.com/x\n"))
        // The constructor also skips "# other.com" and the empty entry, and it matches without
        // regard to case.
        val m = TrackerMatcher(listOf("Tracker.COM", "cdn.com/pixel", "# other.com", ""))
        // A host entry matches that host and any subdomain. An entry with a path, such as
        // cdn.com/pixel, also requires that path, whether on cdn.com or on a subdomain.
        for (url in listOf("https://tracker.com/a", "https://sub.TRACKER.com/", "https://cdn.com/pixel", "https://img.cdn.com/pixel")) {
            assertTrue(url, m.shouldBlock(url, pageIsFacebook = false))
        }
        // Matching works on whole labels. nottracker.com is not a subdomain of tracker.com, and
        // tracker.com.example is a different host. cdn.com/other lacks the listed path.
        for (url in listOf("https://nottracker.com/", "https://tracker.com.example/", "https://cdn.com/other", "https://other.com/")) {
            assertFalse(url, m.shouldBlock(url, pageIsFacebook = false))
        }
    }

    @Test fun urlParts() {
        assertEquals("https", UrlUtils.scheme("HTTPS://m.facebook.com/"))
        assertEquals("javascript", UrlUtils.scheme("javascript:alert(1)"))
        // No scheme is found when there is no colon, when the text before the colon is empty, or
        // when that text contains a space.
        for (url in listOf("m.facebook.com", ":x", "a b:c")) assertEquals(null, UrlUtils.scheme(url))

        // The host is lowercased, with user info and port removed. An IPv6 host keeps its
        // brackets. The host ends at ? even without a path. mailto has no // part, so its host is
        // null.
        assertEquals("m.facebook.com", UrlUtils.host("https://User@M.Facebook.com:8443/p"))
        assertEquals("[::1]", UrlUtils.host("https://[::1]:8080/x"))
        assertEquals("m.facebook.com", UrlUtils.host("https://m.facebook.com?x=1"))
        assertEquals(null, UrlUtils.host("mailto:a@b.com"))

        assertEquals("/b/c", UrlUtils.path("https://a.com/b/c?q=1#f"))
        assertEquals("/", UrlUtils.path("https://a.com"))
        // A slash inside the query is not part of the path.
        assertEquals("/", UrlUtils.path("https://a.com?x=/y"))
        // Without a scheme nothing is read as host or path, so the path is empty.
        assertEquals("", UrlUtils.path("a.com/b"))
    }

    @Test fun facebookUrlsAndVideoIds() {
        for (url in listOf("https://facebook.com/x", "https://m.facebook.com")) assertTrue(url, UrlUtils.isInternalFacebookUrl(url))
        // Only https on facebook.com or one of its subdomains counts. Plain http, a host that
        // merely contains those letters, and another scheme are all rejected.
        for (url in listOf("http://m.facebook.com/", "https://evilfacebook.com/", "https://facebook.com.evil.com/", "intent://m.facebook.com/")) {
            assertFalse(url, UrlUtils.isInternalFacebookUrl(url))
        }
        assertEquals("123", UrlUtils.extractVideoId("https://m.facebook.com/reel/123?s=1"))
        // After /videos/, the numeric id is found whether or not a title segment comes before it.
        assertEquals("456", UrlUtils.extractVideoId("https://www.facebook.com/page/videos/456/"))
        assertEquals("789", UrlUtils.extractVideoId("https://www.facebook.com/page/videos/a-title/789"))
        // The result is null for other hosts, for pages with no video path, and when /reel/ is not
        // at the start of the path.
        for (url in listOf("https://example.com/reel/1", "https://m.facebook.com/story.php", "https://m.facebook.com/x/reel/1")) {
            assertEquals(url, null, UrlUtils.extractVideoId(url))
        }
    }
}
