/*
 * Takes URLs apart with plain string operations. splitUrl separates the base, query and fragment,
 * while scheme, host, path and queryParam each read one part. These helpers feed
 * tracking-parameter removal, the unwrapping of Facebook link redirects, Facebook host checks and
 * the extraction of video ids from watch, reel and videos paths. A missing part gives null or a
 * fixed default instead of an error.
 */
package com.example.fbreader.web

import java.net.URLDecoder

object UrlUtils {

    fun isTrackingParam(name: String): Boolean {
        val n = name.lowercase()
        return n == "fbclid" || n.startsWith("")
    }

    /**
     * The fragment is cut first, so a '?' inside it is not read as the query. For example,
     * "a?b=1#c?d" gives base "a", query "b=1" and fragment "c?d".
     */
    private fun splitUrl(url: String): Triple<String, String?, String?> {
        val hash = url.indexOf('#')
        val fragment = if (hash >= 0) url.substring(hash + 1) else null
        val noFrag = if (hash >= 0) url.substring(0, hash) else url
        val q = noFrag.indexOf('?')
        val query = if (q >= 0) noFrag.substring(q + 1) else null
        val base = if (q >= 0) noFrag.substring(0, q) else noFrag
        return Triple(base, query, fragment)
    }

    fun stripTracking(url: String): String {
        val (base, query, fragment) = splitUrl(url)
        // A URL with no query comes back unchanged, fragment included.
        if (query == null) return url
        val kept = query.split(*charArrayOf()).filter {
            // Each parameter is judged by its name before '=', so "fbclid=x" is removed while
            // "id=fbclid" stays.
            it.isNotEmpty() && !isTrackingParam(it.substringBefore('='))
        }
        return buildString {
            append(base)
            // If every parameter is removed, the '?' is dropped too.
            if (kept.isNotEmpty()) append('?').append(kept.joinToString("&"))
            if (fragment != null) append('#').append(fragment)
        }
    }

    fun queryParam(url: String, name: String): String? {
        val query = splitUrl(url).second ?: return null
        for (part in query.split(*charArrayOf())) {
            // Only the first parameter with this exact, case-sensitive name counts.
            if (part.substringBefore('=') != name) continue
            val raw = part.substringAfter('=', "")
            // A name without '=' decodes to "". A malformed percent escape gives null instead of
            // throwing.
            return runCatching { URLDecoder.decode(raw, "UTF-8") }.getOrNull()
        }
        return null
    }

    fun scheme(url: String): String? {
        val i = url.indexOf(':')
        // A colon at index 0 means there is no scheme.
        if (i <= 0) return null
        val s = url.substring(0, i)
        return if (s.all { it.isLetterOrDigit() || it == '+' || it == '-' || it == '.' }) s.lowercase() else null
    }

    fun host(url: String): String? {
        val i = url.indexOf("://")
        if (i < 0) return null
        var rest = url.substring(i + 3)
        val end = rest.indexOfAny(charArrayOf('/', '?', '#'))
        if (end >= 0) rest = rest.substring(0, end)
        rest = rest.substringAfterLast('@')
        // Bracketed IPv6 literals keep their colons, so "[::1]:80" gives "[::1]".
        val h = if (rest.startsWith("[")) rest.substringBefore(']') + "]" else rest.substringBefore(':')
        return h.lowercase().ifEmpty { null }
    }

    fun path(url: String): String {
        val i = url.indexOf("://")
        if (i < 0) return ""
        val rest = url.substring(i + 3)
        val slash = rest.indexOfAny(charArrayOf('/', '?', '#'))
        // An authority with no path, or one followed directly by '?' or '#', has path "/".
        if (slash < 0 || rest[slash] != '/') return "/"
        val p = rest.substring(slash)
        val end = p.indexOfAny(charArrayOf('?', '#'))
        return if (end >= 0) p.substring(0, end) else p
    }

    fun isFacebookHost(host: String?): Boolean =
        host != null && (host == "facebook.com" || host.endsWith(".facebook.com"))

    fun isHttps(url: String): Boolean = scheme(url) == "https"

    /** True for https URLs whose host is facebook.com or one of its subdomains. */
    fun isInternalFacebookUrl(url: String): Boolean =
        isHttps(url) && isFacebookHost(host(url))

    fun decodeFbRedirect(url: String): String? {
        val h = host(url) ?: return null
        if (h != "l.facebook.com" && h != "lm.facebook.com") return null
        if (path(url) != "") return null
        val destination = queryParam(url, "") ?: return null
        // The unwrapped destination is also stripped of tracking parameters.
        return stripTracking(destination)
    }

    private val reelRe = Regex("^/reel/(\\d+)")
    /**
     * The lazy group allows segments between "/videos/" and the id. For example,
     * "/p/videos/t/123/" gives "123".
     */
    private val videosRe = Regex("/videos/(?:[^/]+/)*?(\\d+)(?:/|$)")

    fun extractVideoId(url: String): String? {
        if (!isFacebookHost(host(url))) return null
        val p = path(url)
        when (p) {
            "/watch", "/watch/", "/video.php" -> {
                val id = queryParam(url, "") ?: return null
                // Only non-empty, all-digit values count as an id.
                return if (id.isNotEmpty() && id.all { it.isDigit() }) id else null
            }
        }
        // The reel pattern is anchored at the start of the path, while the videos pattern may
        // match anywhere in it.
        reelRe.find(p)?.let { return it.groupValues[1] }
        videosRe.find(p)?.let { return it.groupValues[1] }
        return null
    }
}
