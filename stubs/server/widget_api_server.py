#!/usr/bin/env python3
"""Stand-in for the widget backend and its icon server (neither is reachable here).

Serves the five GET routes of helpers/ApiService.kt and the icon route of helpers/Image.kt, every
answer computed from widget_api_data.json beside this file. usage: widget_api_server.py [PORT]
Point the app at it with ApiHelper.baseUrl and iconBaseUrl = "http://127.0.0.1:PORT/"."""
import json, os, struct, sys, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'widget_api_data.json')))
ASSETS = {a['id']: a for a in DATA['assets']}


def money(v, signed=False):
    sign = ('-' if v < 0 else '+') if signed else ('-' if v < 0 else '')
    return f'{sign}${abs(v):,.2f}'


def delta(change, base, signed_money=True):
    """Delta pair {relative, absolute} of a change against its base; relative None when base is 0."""
    rel = None if base == 0 else {'text': f"{'-' if change < 0 else '+'}{abs(change / base * 100):.2f}%",
                                  'negative': change < 0}
    return rel, {'text': money(change, signed_money), 'negative': change < 0}


def followed_item(f):
    a = ASSETS[f['assetId']]
    rel, ab = delta(a['price'] - a['previousPrice'], a['previousPrice'])
    ext = f.get('extendedHours')
    if ext:
        erel, eab = delta(ext['price'] - a['price'], a['price'])
        ext = {'type': ext['type'], 'relativeDelta': erel, 'absoluteDelta': eab}
    return {'id': f['id'], 'assetId': a['id'], 'assetCode': a['code'], 'assetDescription': a['description'],
            'assetLongDescription': a['longDescription'], 'price': money(a['price']),
            'relativeDelta': rel, 'absoluteDelta': ab, 'extendedHours': ext,
            'sorting': {'price': a['price'], 'relativeDelta': (a['price'] / a['previousPrice'] - 1) * 100,
                        'marketCap': a['marketCap'], 'volume': a['volume']},
            'userOrderBy': f['userOrderBy']}


def balance(holdings):
    worth = sum(h['quantity'] * ASSETS[h['assetId']]['price'] for h in holdings)
    day = sum(h['quantity'] * (ASSETS[h['assetId']]['price'] - ASSETS[h['assetId']]['previousPrice']) for h in holdings)
    cost = sum(h['cost'] for h in holdings)
    return worth, day, cost


def portfolio_detail(name, holdings, with_graphs):
    worth, day, cost = balance(holdings)
    drel, dab = delta(day, worth - day)
    arel, aab = delta(worth - cost, cost)
    types = []
    for t in dict.fromkeys(ASSETS[h['assetId']]['type'] for h in holdings):
        hs = [h for h in holdings if ASSETS[h['assetId']]['type'] == t]
        tw, td, _ = balance(hs)
        trel, tab = delta(td, tw - td)
        graph = [sum(h['quantity'] * ASSETS[h['assetId']]['history'][i] for h in hs)
                 for i in range(len(ASSETS[hs[0]['assetId']]['history']))] if with_graphs else None
        types.append({'assetType': t, 'worth': money(tw), 'relativeDelta': trel, 'absoluteDelta': tab, 'graph': graph})
    return {'name': name, 'totalBalance': {'worth': money(worth), 'oneDayDelta': {'absolute': dab, 'relative': drel},
                                           'allTimeDelta': {'absolute': aab, 'relative': arel}},
            'balanceByAssetType': types}


def movers(kind):
    change = lambda a: (a['price'] / a['previousPrice'] - 1) * 100
    picked = [a for a in DATA['assets'] if (change(a) > 0 if kind == 'TOP_GAINERS' else change(a) < 0)]
    picked.sort(key=change, reverse=kind == 'TOP_GAINERS')
    return [{'assetId': a['id'], 'assetCode': a['code'],
             'relativeDelta': {'text': f"{'-' if change(a) < 0 else '+'}{abs(change(a)):.2f}%",
                               'number': change(a), 'negative': change(a) < 0}} for a in picked]


def icon_png(rgb, size=64):
    """A solid square of the asset's colour as a PNG."""
    raw = b''.join(b'\x00' + bytes(rgb) * size for _ in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body=b'', kind='application/json'):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        parts, query = url.path.strip('/').split('/'), parse_qs(url.query)
        if parts[:2] == ['asset', 'icons'] and len(parts) == 4 and parts[2].isdigit() and int(parts[2]) in ASSETS:
            return self.send(200, icon_png(ASSETS[int(parts[2])]['color']), 'image/png')
        if parts[0] != 'widget':
            return self.send(404)
        if not self.headers.get('Authorization', '').startswith('Bearer '):
            return self.send(401, b'{"error":"missing bearer token"}')
        with_graphs = query.get('withGraphs', ['false'])[0] == 'true'
        if parts == ['widget', 'portfolio']:
            body = portfolio_detail('All portfolios', [h for p in DATA['portfolios'] for h in p['holdings']], with_graphs)
        elif parts == ['widget', 'portfolio', 'list']:
            body = [{'id': p['id'], 'name': p['name']} for p in DATA['portfolios']]
        elif len(parts) == 3 and parts[1] == 'portfolio' and parts[2].isdigit():
            found = [p for p in DATA['portfolios'] if p['id'] == int(parts[2])]
            if not found:
                return self.send(404, b'{"error":"unknown portfolio"}')
            body = portfolio_detail(found[0]['name'], found[0]['holdings'], with_graphs)
        elif parts == ['widget', 'following', 'list']:
            body = [followed_item(f) for f in DATA['following']]
        elif parts == ['widget', 'markets', 'top-gainers'] and query.get('type', [''])[0] in ('TOP_GAINERS', 'TOP_LOSERS'):
            body = movers(query['type'][0])
        else:
            return self.send(404)
        self.send(200, json.dumps(body).encode())


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print(f'widget API stand-in on http://127.0.0.1:{port}/', flush=True)   # printed once it listens
    server.serve_forever()
