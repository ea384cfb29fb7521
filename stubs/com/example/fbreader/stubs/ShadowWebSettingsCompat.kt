/*
 * Host stand-in, not app code. The WebView APK is not there under Robolectric, so androidx.webkit's
 * WebSettingsCompat.setAlgorithmicDarkeningAllowed throws although WebViewFeature says the feature
 * is supported. This shadow (registered in robolectric.properties) keeps the value per WebSettings
 * instead, so WebViewHolder's dark mode runs as it is and can be read back.
 */
package com.example.fbreader.stubs

import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import java.util.WeakHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WebSettingsCompat::class)
class ShadowWebSettingsCompat {
    companion object {
        private val darkening = WeakHashMap<WebSettings, Boolean>()

        @JvmStatic
        @Implementation
        fun setAlgorithmicDarkeningAllowed(settings: WebSettings, allow: Boolean) {
            darkening[settings] = allow
        }

        @JvmStatic
        @Implementation
        fun isAlgorithmicDarkeningAllowed(settings: WebSettings): Boolean = darkening[settings] ?: false
    }
}
