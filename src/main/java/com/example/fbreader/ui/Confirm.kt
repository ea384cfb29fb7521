/*
 * Private enum of confirmation kinds: NONE plus site data, history, trackers.
 */
package com.example.fbreader.ui

private enum class Confirm { NONE, SITE_DATA, HISTORY, TRACKERS }
