/*
 * Public enum of the three tabs: WEB, HISTORY and SETTINGS.
 */
package com.example.fbreader.ui

enum class Tab { WEB, HISTORY, SETTINGS }
