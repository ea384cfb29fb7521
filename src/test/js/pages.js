// Builds a page in jsdom, sets window.__fbrConfig and runs one asset script in it.
const fs = require('node:fs');
const path = require('node:path');
const { JSDOM } = require('jsdom');

function page(url, body, config, script, setup) {
  const dom = new JSDOM(`<!doctype html><title>Trang thử</title><body>${body}</body>`, { url, runScripts: 'outside-only' });
  const w = dom.window;
  if (setup) setup(w);
  w.eval(`window.__fbrConfig = ${JSON.stringify(config)};`);
  w.eval(fs.readFileSync(path.join(__dirname, '../../main/assets', script), 'utf8'));
  return w;
}

module.exports = { page };
