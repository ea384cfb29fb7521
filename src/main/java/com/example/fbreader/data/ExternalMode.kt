/*
 * Picks how outside links open: in a browser or Custom Tabs.
 */
package com.example.fbreader.data

enum class ExternalMode {
    BROWSER,
    CUSTOM_TABS,
}
