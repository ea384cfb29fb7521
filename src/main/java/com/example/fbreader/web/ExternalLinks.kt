/*
 * Hands https links to another app, either as a Custom Tab or as a plain VIEW intent, depending on
 * the chosen external mode.
 */
package com.example.fbreader.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.example.fbreader.data.ExternalMode

object ExternalLinks {

    fun open(context: Context, url: String, mode: ExternalMode) {
        if (!UrlUtils.isHttps(url)) return   // defense in depth: never dispatch dangerous schemes

        val uri = Uri.parse(url)
        runCatching {
            if (mode == ExternalMode.CUSTOM_TABS) {
                // Reuses the built Custom Tabs intent and sets its data directly instead of
                // calling launchUrl, so NEW_TASK can be added.
                val intent = CustomTabsIntent.Builder().build().intent
                intent.data = uri
                // NEW_TASK is needed because the context may not be an Activity, where
                // startActivity would otherwise throw.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
        // Failures such as no browser being installed are ignored.
    }
}
