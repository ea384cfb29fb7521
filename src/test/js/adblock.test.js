const test = require('node:test');
const assert = require('node:assert');
const { page } = require('./pages');

const feed = `<div role="feed">
  <article id="ad"><header><span>Được tài trợ</span></header><p>Mua ngay</p></article>
  <div id="suggested"><div><span>Suggested for you</span></div><p>Một trang</p></div>
  <article id="plain"><p>Bài của bạn bè</p></article>
</div>`;
const hidden = (w, id) => w.document.getElementById(id).style.display === 'none';

test('sponsored and suggested posts hide, also ones added later; a plain post stays', async () => {
  const w = page('https://m.facebook.com/', feed, { hideSponsored: true, hideSuggested: true }, 'inject_adblock.js');
  assert.ok(hidden(w, 'ad'));
  assert.ok(hidden(w, 'suggested'));
  assert.ok(!hidden(w, 'plain'));
  const later = w.document.createElement('article');
  later.id = 'later';
  later.innerHTML = '<span>Sponsored</span>';
  w.document.querySelector('[role="feed"]').appendChild(later);
  await new Promise((r) => setTimeout(r, 300));
  assert.ok(hidden(w, 'later'));
});

test('with the flags off nothing hides', () => {
  const w = page('https://m.facebook.com/', feed, { hideSponsored: false, hideSuggested: false }, 'inject_adblock.js');
  for (const id of ['ad', 'suggested', 'plain']) assert.ok(!hidden(w, id));
});
