/*
 * Host stand-in, not app code. A real WebView hands setFrame to its provider (the WebView APK),
 * which sizes the view; Robolectric's WebView has no such provider, so the view stays 0x0 however
 * its parent lays it out, and WebViewHolder would wait for a height forever. This shadow (registered
 * in robolectric.properties) keeps all of Robolectric's WebView and gives the view the frame that
 * layout asks for, as Android does.
 */
package com.example.fbreader.stubs

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowSizedWebView : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        val changed = view.left != left || view.top != top || view.right != right || view.bottom != bottom
        view.left = left
        view.top = top
        view.right = right
        view.bottom = bottom
        return changed
    }
}
