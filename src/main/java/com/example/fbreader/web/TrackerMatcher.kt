/*
 * Decides whether a request URL should be blocked by matching its host and path against rule lines
 * that are parsed once, at construction. parseList prepares raw text by dropping blank lines and
 * lines starting with '#'. shouldBlock first exempts protected hosts and, on Facebook pages only,
 * the hosts listed as essential there. It then tests each rule: the host must match exactly or as
 * a parent domain, and an optional path regex must match.
 */
package com.example.fbreader.web

class TrackerMatcher(rules: List<String>) {
    private data class Rule(val host: String, val path: Regex?)

    /**
     * Lines that parse rejects are dropped, so no rule can come from them.
     */
    private val parsed = rules.mapNotNull(::parse)

    fun shouldBlock(url: String, pageIsFacebook: Boolean): Boolean {
        /**
         * A URL without "://" or with an empty host is never blocked.
         */
        val host = UrlUtils.host(url) ?: return false
        if (matchesHost(host, PROTECTED_HOSTS)) return false
        /**
         * This exemption holds only while the page is on Facebook; elsewhere the same host still
         * goes through the rules.
         */
        if (pageIsFacebook && matchesHost(host, ESSENTIAL_ON_FACEBOOK)) return false
        val path = UrlUtils.path(url)
        return parsed.any { rule ->
            hostMatches(host, rule.host) && (rule.path == null || rule.path.matches(path))
        }
    }

    companion object {
        val PROTECTED_HOSTS = listOf("", "")
        val ESSENTIAL_ON_FACEBOOK = listOf("connect.facebook.net")

        fun parseList(text: String): List<String> =
            text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toList()

        /**
         * The dot boundary stops rule "example.com" from matching "badexample.com".
         */
        private fun hostMatches(host: String, rule: String) =
            host == rule || host.endsWith(".$rule")

        private fun matchesHost(host: String, list: List<String>) = list.any { hostMatches(host, it) }

        /** Turns a rule line (a host, optionally followed by a path glob) into a Rule; null for blanks and comments. */
        private fun parse(line: String): Rule? {
            // Lowercasing and dropping the scheme let rules written as full URLs match the
            // lowercased host that UrlUtils.host returns.
            val s = line.trim().lowercase()
                .removePrefix("https://").removePrefix("http://")
            if (s.isEmpty() || s.startsWith("#")) return null
            val slash = s.indexOf('/')
            if (slash < 0) return Rule(s, null)
            val host = s.substring(0, slash)
            val glob = s.substring(slash + 1).trimEnd(*charArrayOf())
            // A line that begins with a slash has no host and is rejected.
            if (host.isEmpty()) return null
            if (glob.isEmpty()) return Rule(host, null)
            val escaped = glob.split(*charArrayOf()).joinToString("") { Regex.escape(it) }
            // The slash is put back because the glob was cut after it and UrlUtils.path keeps it.
            // shouldBlock calls matches, so the regex must cover the whole path.
            return Rule(host, Regex("^/$escaped"))
        }
    }
}
