/*
 * Theo dõi mọi <video> trên trang, cả video thêm sau, và báo về app qua cầu nối (JsBridge):
 * fbrBridge.postMessage, hoặc Android.post khi chỉ có giao diện cũ. Mỗi tin là một chuỗi JSON:
 *  - "state" {playing, vw, vh} khi video phát, dừng hoặc biết kích thước;
 *  - khi rememberVideos: "progress" {videoId, url, title, pos, dur, finished} vài giây một lần khi
 *    đang phát, khi dừng và khi hết; lúc bắt đầu phát, "getPos" {videoId} rồi tua tới "pos" trả về
 *    (giao diện cũ: Android.getSavedPosition). pos 0 để nguyên video.
 * Phát nền: khi backgroundPlay và người dùng chưa tự dừng (window.__fbrUserPaused), video bị trang
 * dừng lúc bị ẩn (visibilitychange) sẽ phát tiếp. Cờ đọc từ window.__fbrConfig tại thời điểm dùng.
 */
(function(){
  if (window.__fbrVideo) return; window.__fbrVideo = true;
  var PROGRESS_MS = 5000;
  function cfg() { return window.__fbrConfig || {}; }
  function bridge() { return window.fbrBridge && window.fbrBridge.postMessage ? window.fbrBridge : null; }
  function send(m) {
    var s = JSON.stringify(m);
    if (bridge()) bridge().postMessage(s);
    else if (window.Android && window.Android.post) window.Android.post(s);
  }
  // Cùng dạng với UrlUtils.extractVideoId: /reel/ID và /videos/.../ID
  function videoId() {
    var p = location.pathname;
    var m = /^\/reel\/(\d+)/.exec(p) || /\/videos\/(?:[^\/]+\/)*?(\d+)(?:\/|$)/.exec(p);
    return m ? m[1] : null;
  }
  function state(v) {
    // Chưa biết kích thước thì bỏ vw/vh, app dùng 16:9.
    send({ type: 'state', playing: !v.paused && !v.ended, vw: v.videoWidth || undefined, vh: v.videoHeight || undefined });
  }
  function progress(v) {
    var id = videoId();
    if (!cfg().rememberVideos || !id || !(v.duration > 0)) return;
    v.__fbrLast = Date.now();
    send({ type: 'progress', videoId: id, url: location.href, title: document.title,
           pos: v.currentTime, dur: v.duration, finished: !!v.ended });
  }
  function seek(v, pos) { if (pos > 0) v.currentTime = pos; }
  function askPos(v) {
    var id = videoId();
    if (v.__fbrAsked || !cfg().rememberVideos || !id) return;
    v.__fbrAsked = true; v.__fbrId = id;
    if (bridge()) send({ type: 'getPos', videoId: id });
    else if (window.Android && window.Android.getSavedPosition) seek(v, window.Android.getSavedPosition(id));
  }
  if (bridge()) bridge().onmessage = function(e) {
    var m; try { m = JSON.parse(e.data); } catch (x) { return; }
    if (!m || m.type !== 'pos') return;
    var vs = document.querySelectorAll('video');
    for (var i = 0; i < vs.length; i++) if (vs[i].__fbrId === m.videoId) seek(vs[i], m.pos);
  };
  function attach(v) {
    if (v.__fbrVideo) return; v.__fbrVideo = true;
    v.addEventListener('play', function(){
      if (!document.hidden) window.__fbrUserPaused = false;
      state(v); askPos(v);
    });
    v.addEventListener('playing', function(){ state(v); });
    v.addEventListener('loadedmetadata', function(){ state(v); });
    v.addEventListener('timeupdate', function(){
      if (!v.paused && Date.now() - (v.__fbrLast || 0) >= PROGRESS_MS) progress(v);
    });
    v.addEventListener('pause', function(){
      state(v); progress(v);
      // Dừng vì hết video không phải do người dùng.
      if (!document.hidden) { if (!v.ended) window.__fbrUserPaused = true; return; }
      // Trang dừng video vì bị ẩn: phát tiếp nếu được phép.
      if (cfg().backgroundPlay && window.__fbrUserPaused !== true && !v.ended) v.play();
    });
    v.addEventListener('ended', function(){ state(v); progress(v); });
  }
  function scan() {
    var vs = document.querySelectorAll('video');
    for (var i = 0; i < vs.length; i++) attach(vs[i]);
  }
  var timer = null;
  new MutationObserver(function(){ if (timer) return; timer = setTimeout(function(){ timer = null; scan(); }, 200); })
    .observe(document.documentElement, { childList: true, subtree: true });
  scan();
})();
