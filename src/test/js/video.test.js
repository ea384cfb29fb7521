const test = require('node:test');
const assert = require('node:assert');
const { page } = require('./pages');

// jsdom has no media engine: the test plays the part of the browser's player.
function run(config) {
  const sent = [];
  const w = page('https://m.facebook.com/reel/123', '<video></video>', config, 'inject_video.js', (w) => {
    w.fbrBridge = { postMessage: (s) => sent.push(JSON.parse(s)) };
  });
  const v = w.document.querySelector('video');
  for (const [k, value] of Object.entries({ paused: true, ended: false, currentTime: 0, duration: 100, videoWidth: 1280, videoHeight: 720 })) {
    Object.defineProperty(v, k, { value, writable: true, configurable: true });
  }
  v.paused = false;
  v.dispatchEvent(new w.Event('play'));
  v.currentTime = 5;
  v.dispatchEvent(new w.Event('timeupdate'));
  return { w, v, sent };
}

test('a playing video on a reel page sends state and progress, and seeks to the answered pos', () => {
  const { w, v, sent } = run({ rememberVideos: true });
  assert.deepStrictEqual(sent[0], { type: 'state', playing: true, vw: 1280, vh: 720 });
  assert.deepStrictEqual(sent[1], { type: 'getPos', videoId: '123' });
  assert.deepStrictEqual(sent[2], { type: 'progress', videoId: '123', url: 'https://m.facebook.com/reel/123',
    title: 'Trang thử', pos: 5, dur: 100, finished: false });
  w.fbrBridge.onmessage({ data: JSON.stringify({ type: 'pos', videoId: '123', pos: 42 }) });
  assert.strictEqual(v.currentTime, 42);
  w.fbrBridge.onmessage({ data: JSON.stringify({ type: 'pos', videoId: '123', pos: 0 }) });
  assert.strictEqual(v.currentTime, 42);
});

test('with rememberVideos off no progress or getPos is sent', () => {
  const { sent } = run({ rememberVideos: false });
  assert.deepStrictEqual(sent.map((m) => m.type), ['state']);
});

test('background play: a pause while hidden plays on, unless the user paused or the setting is off', () => {
  for (const [backgroundPlay, userPaused, plays] of [[true, false, true], [true, true, false], [false, false, false]]) {
    const { w, v } = run({ backgroundPlay });
    let played = false;
    v.play = () => { played = true; };
    w.__fbrUserPaused = userPaused;
    Object.defineProperty(w.document, 'hidden', { value: true });
    v.paused = true;
    v.dispatchEvent(new w.Event('pause'));
    assert.strictEqual(played, plays);
  }
});
