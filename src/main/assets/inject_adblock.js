/*
 * Ẩn bài "Được tài trợ" / Sponsored (khi hideSponsored) và "Gợi ý cho bạn" / Suggested for you
 * (khi hideSuggested) trong bảng tin, cả bài được tải thêm sau. Cờ đọc từ window.__fbrConfig mỗi
 * lần quét; chạy lại trên cùng trang không làm gì.
 */
(function(){
  if (window.__fbrAdblock) return; window.__fbrAdblock = true;
  var SPONSORED = /^(Được tài trợ|Sponsored)$/i;
  var SUGGESTED = /^(Gợi ý cho bạn|Suggested for you)$/i;
  // Khối bài viết chứa nhãn: article, hoặc con trực tiếp của vùng bảng tin.
  function postOf(el) {
    var post = el.closest('article, [role="article"]');
    if (post) return post;
    for (var p = el; p && p.parentElement; p = p.parentElement) {
      if (p.parentElement.getAttribute('role') === 'feed') return p;
    }
    return null;
  }
  function hide() {
    var c = window.__fbrConfig || {};
    if (!c.hideSponsored && !c.hideSuggested) return;
    var walker = document.createTreeWalker(document.body || document.documentElement, NodeFilter.SHOW_TEXT);
    for (var n = walker.nextNode(); n; n = walker.nextNode()) {
      var t = n.nodeValue.trim();
      if (!t || t.length > 40) continue;
      if (!(c.hideSponsored && SPONSORED.test(t)) && !(c.hideSuggested && SUGGESTED.test(t))) continue;
      var post = postOf(n.parentElement);
      if (post && !post.__fbrHidden) {
        post.style.setProperty('display', 'none', 'important');
        post.__fbrHidden = true;
      }
    }
  }
  // Bài mới: quét lại một lần sau mỗi đợt thay đổi DOM (đợi 200ms).
  var timer = null;
  new MutationObserver(function(){ if (timer) return; timer = setTimeout(function(){ timer = null; hide(); }, 200); })
    .observe(document.documentElement, { childList: true, subtree: true });
  hide();
})();
