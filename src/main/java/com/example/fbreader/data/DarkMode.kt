/*
 * Picks the color theme: follow the system, or force light or dark.
 */
package com.example.fbreader.data

enum class DarkMode {
    SYSTEM,
    LIGHT,
    DARK,
}
