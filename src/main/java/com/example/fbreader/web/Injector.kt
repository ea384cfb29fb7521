/*
 * Writes a feature-flag object into the page, then runs bundled asset scripts. The config goes
 * first so those scripts can read window.__fbrConfig when they start. Asset text is read once and
 * kept in a map for the life of the process. Two JavaScript snippets that guard themselves against
 * running twice are also exposed as strings for callers to evaluate.
 */
package com.example.fbreader.web

import android.webkit.WebView
import com.example.fbreader.App
import com.example.fbreader.BuildConfig

/**
 * Tiêm script vào trang. Cấu hình bật/tắt được đẩy vào biến toàn cục
 * __fbrConfig trước, sau đó là các file JS trong assets.
 */
object Injector {

    // File không đọc được được lưu là chuỗi rỗng để không thử đọc lại.
    private val cache = HashMap<String, String>()

    /**
     * Returns null when the asset is missing or empty. A failed read stores the empty string under
     * the name, so it is cached too and never retried.
     */
    private fun asset(app: App, name: String): String? = cache.getOrPut(name) {
        runCatching {
            // use closes the stream even when readText throws; runCatching then turns that failure
            // into the empty-string default.
            app.assets.open(name).bufferedReader().use { it.readText() }
        }.getOrDefault("")
    }.ifEmpty { null }

    /**
     * Everything is evaluated again on each call, so the config reflects the settings at that
     * moment; as a WebView method call it belongs on the UI thread.
     */
    fun injectAll(view: WebView, app: App) {
        // 1) Cấu hình
        val s = app.settings
        // Each Boolean interpolates as bare true or false, giving a JS object literal, for example
        // {hideSponsored:true, hideSuggested:false, ...}.
        val config = "window.__fbrConfig = {" +
            "hideSponsored:${s.hideSponsored}, " +
            "hideSuggested:${s.hideSuggested}," +
            "rememberVideos:${s.rememberVideos}, " +
            "backgroundPlay:${s.backgroundPlay}, " +
            "debug:${BuildConfig.DEBUG}};"
        // Queued ahead of the asset scripts so the flags exist before they run.
        view.evaluateJavascript(config, null)

        // 2) Video tracking + Adblock
        listOf("inject_video.js", "inject_adblock.js").forEach { name ->
            asset(app, name)?.let { view.evaluateJavascript(it, null) }
        }
    }

    /**
     * Tắt hiệu ứng kéo làm mới trang:
     * `overscroll-behavior-y: contain` cho html & body chặn mặc định của Chrome.
     * Cuộn vẫn hoạt động bình thường.
     */
    val noPullToRefreshCss: String = """(function(){
  if (document.getElementById('fbr-style')) return;
  var s = document.createElement('style'); s.id = 'fbr-style';
  s.textContent = 'html, body { overscroll-behavior-y: contain; }';
  (document.head || document.documentElement).appendChild(s);
})();"""

    /**
     * Ẩn banner "Get Facebook for Android" ở đầu trang: quét các nút có
     * đúng dòng chữ đó rồi giấu khối chứa nó. Kiểm tra lại mỗi thay đổi DOM bằng
     * MutationObserver (đợi 200ms, rồi quét một lần).
     */
    val hideAppBannerJs: String = """(function(){
  if (window.__fbrBanner) return; window.__fbrBanner = true;
  var RE = /^(Get Facebook for Android|Tải Facebook cho Android|Get the Facebook app)/i;
  function hide(){
    var links = document.querySelectorAll('a, div[role="button"], div[role="link"]');
    for (var i = 0; i < links.length; i++) {
      var el = links[i];
      if (el.__fbrBanner) continue;
      var t = (el.innerText || '').trim();
      if (t.length > 0 && t.length < 90 && RE.test(t)) {
        var row = el; // lên tối đa 3 cấp tới khối dòng chứa cả viền dưới
        for (var k = 0; k < 3 && row.parentElement && (row.parentElement.innerText || '').trim() === t; k++) row = row.parentElement;
        row.style.setProperty('display', 'none', 'important');
        el.__fbrBanner = true;
      }
    }
  }
  var timer = null;
  new MutationObserver(function(){ if (timer) return; timer = setTimeout(function(){ timer = null; hide(); }, 200); })
    .observe(document.documentElement, { childList: true, subtree: true });
  hide();
})();"""
}
