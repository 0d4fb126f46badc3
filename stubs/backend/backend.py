#!/usr/bin/env python3
"""Backend stand-in: one local server playing every host the app names (stubs/hosts maps them to
127.0.0.1): the pay SDK's config/billing/store-callback/pay-page hosts, the game portal (remote
config, float window, Google token login, account pages), the user API (api.sdkhost.example), the
zenvono API (api.zenvono.example) and pages, Google's OAuth host, images and APK downloads.
HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with <certdir>/cert.pem + key.pem (stubs/backend/cert.sh).
Configuration comes from data.json beside this file; accounts, orders and the rest live in memory.
Orders stay unpaid until a test calls /__test/pay; nothing else marks them paid.
Usage: python3 backend.py <certdir>"""
import base64, hashlib, html, io, json, os, re, secrets, ssl, struct, sys, threading, time, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl, unquote_plus, quote

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.RLock()
D = {}  # data.json; a test may replace a section with /__test/data until the next reset
S = {}  # state

def reset():
    global D, S
    with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
        D = json.load(f)
    S = {'users': {}, 'orders': {}, 'codes': {}, 'tokens': {}, 'fb': {}, 'installs': [], 'usets': [],
         'phone_codes': {}, 'seen': {}, 'sessions': {}, 'resets': [], 'log': [], 'next_uid': 10001}
    for a in D.get('accounts', []):
        new_user(a['username'], a['password'], a.get('email', ''), 'password')

# ---------- responses ----------
def js(obj, status=200):
    return status, 'application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode()

def txt(s, status=200):
    return status, 'text/plain; charset=utf-8', s.encode()

def page(title, body, status=200):
    doc = ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
           '<title>%s</title></head><body style="font-family:sans-serif"><h3>%s</h3>%s</body></html>'
           % (html.escape(title), html.escape(title), body))
    return status, 'text/html; charset=utf-8', doc.encode()

def esc(s):
    return html.escape(str(s), quote=True)

def hidden(fields):
    return ''.join('<input type="hidden" name="%s" value="%s">' % (esc(k), esc(v)) for k, v in fields.items())

def png(seed):
    """A 32x32 solid PNG whose colour follows the seed."""
    rgb = hashlib.md5(seed.encode()).digest()[:3]
    raw = b''.join(b'\x00' + rgb * 32 for _ in range(32))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 32, 32, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def apk(name):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.writestr('AndroidManifest.xml', '<manifest package="%s"/>' % name)
        z.writestr('classes.dex', b'dex\n035\x00')
    return buf.getvalue()

# ---------- helpers ----------
def num(s):
    return float(s) if re.fullmatch(r'-?\d+(\.\d*)?', str(s).strip()) else None

def from_b64(s):
    s = (s or '').strip()
    try:
        return base64.b64decode(s + '=' * (-len(s) % 4), altchars=b'-_' if ('-' in s or '_' in s) else None).decode('utf-8')
    except Exception:
        return None

def unquote_layers(s):
    """Undoes the URLEncoder layers (one or two) some callers add before the form encoding."""
    for _ in range(3):
        if '%' not in (s or ''):
            break
        s = unquote_plus(s)
    return s or ''

def sha_b64(s):
    return base64.b64encode(hashlib.sha256(s.encode('utf-8')).digest()).decode()

def new_id(prefix):
    return prefix + secrets.token_hex(6)

def appkey_ok(q, key='appkey'):
    return q.get(key) == D['app']['appkey']

def iap(store, field, value):
    return next((i for i in D.get('iaps', {}).get(store, []) if i.get(field) == value), None)

# ---------- accounts ----------
def pw_hash(salt, pw):
    return hashlib.sha256((salt + pw).encode()).hexdigest()

def new_user(username, password, email, kind, **extra):
    uid = str(S['next_uid'])
    S['next_uid'] += 1
    salt = secrets.token_hex(4)
    u = {'uid': uid, 'username': username, 'email': email, 'kind': kind, 'level': '1', 'salt': salt,
         'password': pw_hash(salt, password) if password else '', 'loginkey': secrets.token_hex(16)}
    u.update(extra)
    S['users'][uid] = u
    return u

def find_user(**kv):
    return next((u for u in S['users'].values() if all(u.get(k) == v for k, v in kv.items())), None)

def pw_ok(u, pw):
    return u and u['password'] and u['password'] == pw_hash(u['salt'], pw)

def user_json(u):
    return js({k: u[k] for k in ('uid', 'loginkey', 'username', 'level')})

def user_error(code, msg):
    return js({'error': code, 'error_description': msg})

def user_api(r, m, q):
    op = m.group(2)
    if op == 'login':
        u = find_user(username=q.get('username', ''))
        return user_json(u) if pw_ok(u, q.get('password', '')) else user_error('invalid_grant', 'Wrong username or password')
    if op == 'register':
        name, pw, email = q.get('username', ''), q.get('password', ''), q.get('email', '')
        if not re.fullmatch(r'[A-Za-z0-9_.@-]{3,32}', name):
            return user_error('invalid_username', 'Username must be 3-32 letters, digits or _.@-')
        if len(pw) < 6:
            return user_error('invalid_password', 'Password must have at least 6 characters')
        if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email):
            return user_error('invalid_email', 'Invalid email address')
        if find_user(username=name):
            return user_error('username_taken', 'Username already registered')
        return user_json(new_user(name, pw, email, 'password', source=q.get('source', '')))
    if op == 'checkuser':
        u = S['users'].get(q.get('uid', ''))
        return txt('true' if u and u['loginkey'] == q.get('loginkey') else 'false')
    if op == 'fblogin':
        token = q.get('token', '')
        if not token:
            return user_error('invalid_token', 'No Facebook token')
        if token not in S['fb']:
            S['fb'][token] = new_user('fb_' + token[:8], '', '', 'facebook', fbid=q.get('fbid', ''))['uid']
        return user_json(S['users'][S['fb'][token]])
    if op == 'keylogin':
        u = find_user(loginkey=q.get('loginkey', '')) if q.get('loginkey') else None
        return user_json(u) if u else user_error('invalid_loginkey', 'Login expired')
    if op == 'mobileuset':
        u = S['users'].get(q.get('uid', ''))
        if not u:
            return js({'status': 'fail', 'val': 'unknown uid'})
        u.update({k: q[k] for k in ('country', 'mobile') if q.get(k)})
        S['usets'].append({k: q.get(k, '') for k in ('uid', 'country', 'mobile', 'source')})
        return js({'status': 'ok'})
    return None

def google_login(r, m, q):
    email = S['tokens'].get(q.get('token', ''))
    if not email:
        return user_error('invalid_token', 'Google token not valid')
    return user_json(find_user(google=email) or new_user(email, '', email, 'google', google=email))

def install(r, m, q):
    if not q.get('referrer') or not q.get('source'):
        return js({'status': 'fail', 'val': 'referrer and source required'})
    S['installs'].append({'referrer': q['referrer'], 'source': q['source'], 'uid': q.get('uid', ''), 'time': int(time.time())})
    return js({'status': 'ok'})

# ---------- Google OAuth ----------
def redirect_to(uri, query):
    return uri + ('/' if urlsplit(uri).path == '' else '') + '?' + query

def oauth_auth(r, m, q):
    g = D['google']
    if q.get('client_id') != g['client_id'] or q.get('response_type') != 'code' or not q.get('redirect_uri'):
        return page('Error', '<p>400. That is an error: invalid_request.</p>', 400)
    deny = redirect_to(q['redirect_uri'], 'error=access_denied')
    return page('Sign in with Google', (
        '<form action="/o/oauth2/approve" method="get">%s<p>%s</p>'
        '<p><input name="email" type="email" value="%s" placeholder="Email"></p>'
        '<p><button type="submit">Allow</button> <a href="%s">Deny</a></p></form>')
        % (hidden({'client_id': q['client_id'], 'redirect_uri': q['redirect_uri'], 'scope': q.get('scope', '')}),
           esc(q.get('scope', '')), esc(q.get('login_hint', '')), esc(deny)))

def oauth_approve(r, m, q):
    email = q.get('email', '').strip()
    if q.get('client_id') != D['google']['client_id'] or not q.get('redirect_uri') or '@' not in email:
        return page('Error', '<p>Enter the email of your Google account.</p>', 400)
    code = '4/' + secrets.token_urlsafe(12)
    S['codes'][code] = {'client_id': q['client_id'], 'redirect_uri': q['redirect_uri'], 'email': email}
    return 302, 'text/plain', b'', {'Location': redirect_to(q['redirect_uri'], 'code=' + quote(code, safe='/'))}

def oauth_token(r, m, q):
    g, c = D['google'], S['codes'].pop(q.get('code', ''), None)
    if q.get('grant_type') != 'authorization_code' or not c or q.get('client_id') != g['client_id'] \
            or q.get('client_secret') != g['client_secret'] or q.get('redirect_uri') != c['redirect_uri']:
        return js({'error': 'invalid_grant'}, 400)
    token = 'ya29.' + secrets.token_urlsafe(24)
    S['tokens'][token] = c['email']
    return js({'access_token': token, 'token_type': 'Bearer', 'expires_in': 3600})

# ---------- pay SDK configuration ----------
def pay_conf(r, m, q):
    """Config, channels and packages with store products of the app key."""
    if not appkey_ok(q):
        return js({'status': 'fail', 'val': 'unknown appkey'})
    val = {'mobile_get_config': D['config'], 'mobile_list_channels_api_v2': D['channels']}.get(m.group(1))
    return js({'status': 'ok', 'val': val or {'map': D['packages'], 'iaps': D['iaps']}})

def fmt(v, cur):
    return '%.*f' % (D.get('decimals', {}).get(cur, 2), v)

def change_currency(r, m, q):
    rates, cur, gross = D['rates'], q.get('currency', ''), num(q.get('gross'))
    if cur not in rates or gross is None or gross <= 0:
        return js({'status': 'fail', 'val': 'unknown currency or amount'})
    usd = gross / rates[cur]
    return js({'status': 'ok', 'val': {'currency': [{'currency': c, 'gross': fmt(usd * rate, c)} for c, rate in rates.items()]}})

def portal_conf(r, m, q):
    """Remote config (status 1) and float-window items (status "OK") of the package."""
    ok = q.get('source') == D['app']['source']
    if m.group(1) == 'config':
        return js({'status': 1, 'val': D['remote_config']} if ok else {'status': 0, 'val': 'unknown source'})
    return js({'status': 'OK', 'data': D['float_window']} if ok else {'status': 'FAIL', 'data': []})

# ---------- orders ----------
ORDER_KEYS = ('uid', 'role', 'serverid', 'channel', 'payment_method', 'description', 'currency',
              'product_id', 'phone', 'country', 'custom_data')

def make_order(q, **over):
    """An unpaid order from the fields the SDK posts (amount = money, vamount = game amount)."""
    p = dict(q, **over)
    if p.get('app_key') != D['app']['appkey']:
        return None, 'unknown app_key'
    if not p.get('uid'):
        return None, 'uid required'
    if not p.get('channel'):
        return None, 'channel required'
    if (num(p.get('amount')) or 0) <= 0:
        return None, 'bad amount'
    if p.get('currency') not in D['rates']:
        return None, 'unknown currency'
    o = {k: p.get(k, '') for k in ORDER_KEYS}
    o.update({'orderid': new_id('od'), 'transid': '', 'appid': p['app_key'], 'gross': p['amount'],
              'amount': p.get('vamount', ''), 'inputs': {}, 'store': {}, 'paid': False, 'confirmed': False,
              'handed': 0, 'created': time.time()})
    S['orders'][o['orderid']] = o
    return o, None

def order_json(o):
    return {k: o[k] for k in ('orderid', 'transid', 'appid', 'channel', 'payment_method', 'amount', 'gross',
                               'currency', 'description', 'product_id', 'custom_data')}

STORE_ON = {'tstore': 'tstoreid', 'naver': 'naver', 'fortumo': 'fortumo', 'kt': 'ktid'}

def mobiledo_json(r, m, q):
    ch = q.get('channel', '')
    key = STORE_ON.get(ch)
    if key and D['config'].get(key, 'none') in ('', 'none'):
        return js({'status': 'FAIL', 'val': ch + ' is not enabled'})
    if ch in ('tstore', 'naver') and not iap(ch, 'productid', q.get('product_id')):
        return js({'status': 'FAIL', 'val': 'product not on sale in ' + ch})
    o, err = make_order(q)
    return js({'status': 'FAIL', 'val': err}) if err else js({'status': 'OK', 'order': o['orderid']})

def applies(inp, o):
    for cond in filter(None, (inp.get('condition') or '').split(';')):
        k, v = cond.split(',', 1)
        have = {'gross': o['gross'], 'currency': o['currency'], 'amount': o['amount'], 'appid': o['appid']}.get(k)
        if k == 'gross' and num(have) != num(v) or k != 'gross' and have != v:
            return False
    return True

def check_inputs(q, o):
    """The web channel's payment method must exist, and its inputs must be filled as defined."""
    ch = D['channels'].get(o['channel'])
    if not ch or o['channel'] in D['config'].get('hidden', []):
        return 'channel not available'
    if ch.get('currency') and ch['currency'] != o['currency']:
        return 'channel does not take ' + o['currency']
    if ch['type'] == 'self':
        return None if o['payment_method'] in ('', o['channel']) else 'unknown payment method'
    pm = ch.get('payment_method', {}).get(o['payment_method'])
    if not pm:
        return 'unknown payment method'
    if pm.get('gross') and num(o['gross']) not in [num(g) for g in pm['gross'].split(';')]:
        return 'amount not offered by this payment method'
    for inp in pm.get('input', []):
        if not applies(inp, o):
            continue
        v, name = q.get(inp.get('name', ''), ''), inp.get('name', '')
        if inp.get('type') == 'select' and v not in (inp.get('options') or {}) \
                or inp.get('type') == 'hidden' and v != inp.get('value', '') \
                or inp.get('type') == 'text' and not v.strip():
            return 'please fill in ' + (inp.get('caption') or name)
        o['inputs'][name] = v
    return None

def pay_page(r, m, q):
    o, err = make_order(q)
    err = err or check_inputs(q, o)
    if err:
        if o:
            del S['orders'][o['orderid']]
        return page('Payment', '<p class="error">%s</p>' % esc(err))
    rows = ''.join('<tr><td>%s</td><td>%s</td></tr>' % (esc(k), esc(v)) for k, v in (
        ('Order', o['orderid']), ('Item', o['description']), ('Price', o['gross'] + ' ' + o['currency']),
        ('Channel', o['channel'] + ' / ' + o['payment_method'])))
    return page('Payment', '<table>%s</table><form action="/payment/result" method="get">%s'
                '<button type="submit">Pay now</button></form>' % (rows, hidden({'order': o['orderid'], 'status': 'submitted'})))

def pay_result(r, m, q):
    o = S['orders'].get(q.get('order', ''))
    if not o:
        return page('Payment result', '<p>Unknown order.</p>', 404)
    state = 'Payment received.' if o['paid'] else 'Waiting for the payment to be confirmed.'
    return page('Payment result', '<p>Order %s: %s</p>' % (esc(o['orderid']), state))

def check_order(r, m, q):
    if not appkey_ok(q) or not q.get('uid'):
        return js({'status': 'fail', 'val': 'appkey and uid required'})
    now = time.time()
    for o in sorted(S['orders'].values(), key=lambda o: o['created']):
        # an order handed out and not confirmed is handed out again after 30 s
        if o['paid'] and not o['confirmed'] and o['uid'] == q['uid'] and o['appid'] == q['appkey'] and now - o['handed'] > 30:
            o['handed'] = now
            return js({'status': 'ok', 'val': order_json(o)})
    return js({'status': 'fail', 'val': 'no paid order'})

def confirm_order(r, m, q):
    o = S['orders'].get(q.get('order_id', ''))
    if not appkey_ok(q) or not o or o['appid'] != q['appkey'] or not o['paid']:
        return js({'status': 'fail', 'val': 'no such paid order'})
    o['confirmed'] = True
    return js({'status': 'ok'})

def store_order(key, **fields):
    """The order a store transaction belongs to, made once per transaction."""
    for o in S['orders'].values():
        if o['store'].get('key') == key:
            return o
    o, err = make_order(fields)
    if o:
        o['store']['key'] = key
    return o

def verify_googleplay(r, m, q):
    if not appkey_ok(q, 'gkey') or not q.get('uid') or not q.get('data') or not q.get('sign'):
        return txt('fail: gkey, uid, data and sign required')
    if q['sign'] != sha_b64(q['data']):
        return txt('fail: bad signature')
    try:
        p = json.loads(q['data'])
    except ValueError:
        return txt('fail: bad purchase data')
    item = iap('googleplay', 'iapcode', p.get('productId'))
    token = p.get('purchaseToken') or p.get('token')
    if p.get('packageName') != D['app']['source'] or p.get('purchaseState') != 0 or not item or not token:
        return txt('fail: purchase not valid for this app')
    if q.get('product_id') and q['product_id'] != item['productid']:
        return txt('fail: product mismatch')
    payload = (from_b64(p.get('developerPayload')) or '').split('*')  # LOAD*gross*currency*vamount*customData
    payload += [''] * (5 - len(payload))
    o = store_order('gp:' + token, app_key=q['gkey'], uid=q['uid'], role=q.get('role', ''), channel='googleplay',
                    payment_method='googleplay', product_id=item['productid'],
                    amount=q.get('gross') or payload[1] or item['gross'], currency=q.get('currency') or payload[2] or item['currency'],
                    vamount=q.get('amount') or payload[3] or item['amount'], custom_data=q.get('custom_data') or payload[4],
                    description=q.get('description') or item['amount'] + ' ' + item['item'])
    if not o:
        return txt('fail: order not valid')
    o['transid'] = p.get('orderId', '')
    return txt('success')

def callback(r, m, q):
    ch = m.group(1)
    if ch == 'twm':
        need = ('uid', 'transid', 'twmuid', 'data', 'sign')
        if not appkey_ok(q) or not all(q.get(k) for k in need):
            return txt('fail: appkey, ' + ', '.join(need) + ' required')
        if q['sign'] != hashlib.md5((q['transid'] + q['twmuid'] + q['data']).encode()).hexdigest():
            return txt('fail: bad signature')
        pid, _, code = (from_b64(q['data']) or '').partition(';')
        item = iap('twm', 'productid', pid)
        if not item or item['iapcode'] != code:
            return txt('fail: unknown product')
        o = store_order('twm:' + q['transid'], app_key=q['appkey'], uid=q['uid'], role=q.get('role', ''), channel='twm',
                        payment_method='twm', product_id=pid, amount=item['gross'], currency=item['currency'],
                        vamount=item['amount'], description=item['amount'] + ' ' + item['item'], custom_data=q.get('custom', ''))
        if not o:
            return txt('fail: order not valid')
        o['transid'], o['store']['twmuid'] = q['transid'], q['twmuid']
        return txt('success')
    if ch == 'tstore':
        o = S['orders'].get(q.get('orderid', ''))
        try:
            rc = json.loads(from_b64(unquote_layers(q.get('receipt'))) or '')
        except ValueError:
            rc = {}
        if not o or o['channel'] != 'tstore' or not q.get('txid') or rc.get('txid') != q['txid'] or rc.get('tid') != o['orderid']:
            return txt('fail: receipt does not match the order')
        o['transid'], o['store']['paymode'] = q['txid'], q.get('paymode', '')
        return txt('success')
    if ch == 'kt':
        info = dict(parse_qsl(from_b64(q.get('info')) or '', keep_blank_values=True))
        item = iap('kt', 'productid', info.get('product_id'))
        if not q.get('tid') or not item:
            return txt('fail: tid and order info required')
        o = store_order('kt:' + q['tid'], **dict(info, channel='kt', payment_method='kt'))
        if not o:
            return txt('fail: order not valid')
        o['transid'], o['store']['test'] = q['tid'], q.get('test', '')
        return txt('success')
    if ch == 'naver':
        data, sign = unquote_layers(q.get('data')), unquote_layers(q.get('sign'))
        keys = D['config'].get('naver', '').split(';')[1:]
        if not data or sign not in [sha_b64(k + data) for k in keys]:
            return txt('fail: bad signature')
        p = json.loads(data)
        o = S['orders'].get(str(p.get('extra', '')))
        item = iap('naver', 'iapcode', p.get('productCode'))
        if not o or o['channel'] != 'naver' or not item or item['productid'] != o['product_id'] \
                or num(p.get('paymentPrice')) != num(o['gross']):
            return txt('fail: payment does not match the order')
        o['transid'] = p.get('paymentSeq', '')
        return txt('success')
    return None

# ---------- web pages ----------
def user_info(r, m, q):
    headers, u = {}, None
    if q.get('logout'):
        headers['Set-Cookie'] = 'elx337_user=; Path=/; Max-Age=0'
        return page('Account', '<p>You are signed out.</p>') + (headers,)
    if q.get('username'):
        u = find_user(username=q['username'])
        u = u if pw_ok(u, q.get('password', '')) else None
    else:
        key = q.get('loginkey') or r.cookies.get('elx337_user')
        u = find_user(loginkey=key) if key else None
    login = ('<form method="post"><p><input name="username" placeholder="Username"></p>'
             '<p><input name="password" type="password" placeholder="Password"></p><button>Switch account</button></form>')
    if not u:
        headers['Set-Cookie'] = 'elx337_user=; Path=/; Max-Age=0'
        return page('Account', '<p>Please sign in.</p>' + login) + (headers,)
    headers['Set-Cookie'] = 'elx337_user=%s; Path=/' % u['loginkey']
    info = ''.join('<p>%s: %s</p>' % (k, esc(u.get(k) or '-')) for k in ('username', 'uid', 'level', 'email', 'phone'))
    return page('Account', info + login + '<p><a href="?logout=1">Sign out</a></p>') + (headers,)

def forget_password(r, m, q):
    form = '<form method="post"><p><input name="account" placeholder="Username or email"></p><button>Send</button></form>'
    if r.command != 'POST':
        return page('Forgot password', form)
    a = q.get('account', '').strip()
    u = find_user(username=a) or (find_user(email=a) if a else None)
    if not u or not u['email']:
        return page('Forgot password', '<p>No account with a mail address matches.</p>' + form)
    S['resets'].append({'uid': u['uid'], 'email': u['email'], 'token': secrets.token_hex(8)})
    name, _, dom = u['email'].partition('@')
    return page('Forgot password', '<p>A reset link was sent to %s***@%s.</p>' % (esc(name[:1]), esc(dom)))

def pc_pay(r, m, q):
    if q.get('source') != D['app']['source']:
        return page('Top up', '<p>Unknown game.</p>', 404)
    if r.command == 'POST':
        d = next((d for d in D['packages']['origin']['datas'] if d['token'] == q.get('token')), None)
        if not d or not S['users'].get(q.get('uid', '')):
            return page('Top up', '<p>Choose a package and enter your user id.</p>')
        o, _ = make_order({'app_key': D['app']['appkey'], 'uid': q['uid'], 'channel': 'pc', 'payment_method': 'pc',
                           'amount': d['gross'], 'currency': D['packages']['origin']['currency'], 'vamount': d['amount'],
                           'product_id': d['token'], 'description': d['amount'] + ' ' + D['packages']['origin']['name']})
        return pay_result(r, m, {'order': o['orderid']})
    u = find_user(loginkey=q['loginkey']) if q.get('loginkey') else None
    opts = ''.join('<p><label><input type="radio" name="token" value="%s">%s %s - %s %s</label></p>'
                   % (esc(d['token']), esc(d['amount']), esc(D['packages']['origin']['name']), esc(d['gross']),
                      esc(D['packages']['origin']['currency'])) for d in D['packages']['origin']['datas'])
    return page('Top up', '<form method="post">%s<p>User id: <input name="uid" value="%s"></p>%s<button>Pay</button></form>'
                % (hidden({'source': q['source']}), esc(u['uid'] if u else ''), opts))

def data_page(r, m, q):
    p = D.get('pages', {}).get(r.host + r.url.path)
    return page(p['title'], p['body']) if p else None

# ---------- zenvono API ----------
def zenvono_reply(code, data):
    return js({'code': code, 'data': data})

def zenvono(r, m, q):
    op, uid = m.group(1), q.get('uid', '')
    user = S['users'].get(uid)
    if op == 'info/kefu':
        if not q.get('vid') or not q.get('rnd'):
            return zenvono_reply(1, 'vid and rnd required')
        S['sessions'][q['rnd']] = q['vid']
        return zenvono_reply(0, D['service_info'])
    if op == 'uc/announcement':
        if not uid:
            return zenvono_reply(1, 'uid required')
        seen = S['seen'].setdefault(uid, [])
        notes = [n for n in D['announcements'] if n.get('alwaysShow') == 1 or n['id'] not in seen]
        seen.extend(n['id'] for n in notes if n['id'] not in seen)
        return zenvono_reply(0, notes)
    if not user:
        return zenvono_reply(1, 'unknown user') if op in ('uc/sendcode', 'uc/bindphone', 'uc/gift') else None
    if op == 'uc/gift':
        return zenvono_reply(0, [{'name': g['name'], 'code': hashlib.md5((uid + g['id']).encode()).hexdigest()[:10].upper()}
                     for g in D.get('gifts', [])])
    phone = q.get('phone', '')
    if not re.fullmatch(r'\+?\d{6,15}', phone):
        return zenvono_reply(1, 'Invalid phone number')
    if op == 'uc/sendcode':
        S['phone_codes'][phone] = '%06d' % secrets.randbelow(1000000)
        return zenvono_reply(0, 'sent')
    if op == 'uc/bindphone':
        if not q.get('code') or S['phone_codes'].get(phone) != q['code']:
            return zenvono_reply(1, 'Wrong verification code')
        del S['phone_codes'][phone]
        user['phone'] = phone
        return zenvono_reply(0, 'bound')
    return None

# ---------- test-only admin ----------
def test_admin(r, m, q):
    op = m.group(1)
    if op == 'ping':
        return txt('backend')
    if op == 'reset':
        reset()
        return txt('ok')
    if op == 'pay':
        cand = [o for o in S['orders'].values() if not o['paid'] and all(o[k] == q[k] for k in ('uid', 'channel') if q.get(k))]
        o = S['orders'].get(q['order']) if q.get('order') else (max(cand, key=lambda o: o['created']) if cand else None)
        if not o:
            return js({'status': 'fail', 'val': 'no such order'}, 404)
        o['paid'] = True
        o['transid'] = o['transid'] or new_id('tx')
        return js(order_json(o))
    if op == 'state':
        return js(S)
    if op == 'data' and r.command == 'POST' and q.get('key'):
        D[q['key']] = json.loads(r.raw.decode('utf-8'))
        return txt('ok')
    return None

ROUTES = [
    (r'.*', r'/__test/(\w+)', test_admin),
    (r'pay\.gamepay\.example', r'/api/index/act/(mobile_get_config)', pay_conf),
    (r'billing\.example', r'/api/index/act/(mobile_list_channels_api_v2|mobile_items_show)', pay_conf),
    (r'billing\.example', r'/api/index/act/mobile_change_currency', change_currency),
    (r'billing\.example', r'/api/index/act/mobile_check_order', check_order),
    (r'billing\.example', r'/api/index/act/mobile_confirm_order', confirm_order),
    (r'pay\.vendor\.example', r'/api/index/act/mobile_verify_googleplay', verify_googleplay),
    (r'pay\.(gameportal|vendor)\.example', r'/payment/mobiledo', pay_page),
    (r'pay\.(gameportal|vendor)\.example', r'/payment/result', pay_result),
    (r'pay\.(example|paysdk\.example|payments\.example)', r'/payment/mobiledo', mobiledo_json),
    (r'pay\.(example|paysdk\.example|vendor\.example)', r'/payment/callback/custom_channel_id/(\w+)', callback),
    (r'web\.gameportal\.example', r'/mobile/(config|floatWindow)', portal_conf),
    (r'web\.gameportal\.example', r'/mobile/googlelogin', google_login),
    (r'account\.gameportal\.example', r'/[a-z]{2}/pass/userInfo', user_info),
    (r'account\.gameportal\.example', r'/[a-z]{2}/pass/forgetPassword', forget_password),
    (r'web\.paysdk\.example', r'/pay/mobile_game', pc_pay),
    (r'api\.sdkhost\.example', r'/([a-z]{2})/user/(\w+)', user_api),
    (r'api\.sdkhost\.example', r'/install', install),
    (r'api\.zenvono\.example', r'/(uc/\w+|info/kefu)', zenvono),
    (r'accounts\.google\.com', r'/o/oauth2/auth', oauth_auth),
    (r'accounts\.google\.com', r'/o/oauth2/approve', oauth_approve),
    (r'accounts\.google\.com', r'/o/oauth2/token', oauth_token),
    (r'.*', r'/.*\.(png|jpg|gif)', lambda r, m, q: (200, 'image/png', png(r.host + r.url.path))),
    (r'.*', r'/.*\.apk', lambda r, m, q: (200, 'application/vnd.android.package-archive', apk(r.url.path))),
    (r'.*', r'/.*', data_page),
]

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 60

    def setup(self):
        if self.server.ctx:
            self.request.settimeout(self.timeout)
            self.request = self.server.ctx.wrap_socket(self.request, server_side=True)
        super().setup()

    def do_GET(self):
        self.dispatch()

    do_POST = do_HEAD = do_GET

    def dispatch(self):
        self.url = urlsplit(self.path)
        # over TLS the name the connection was opened for (SNI) picks the host, as its own address would:
        # loopj 1.4.8 shares one HttpContext, so concurrent requests can carry another request's Host
        self.host = (getattr(self.request, 'sni', None) or self.headers.get('Host') or '127.0.0.1').split(':')[0].lower()
        self.raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        q = dict(parse_qsl(self.url.query, keep_blank_values=True))
        if self.raw and 'json' not in (self.headers.get('Content-Type') or ''):
            q.update(parse_qsl(self.raw.decode('utf-8', 'replace'), keep_blank_values=True))
        self.cookies = dict(c.strip().split('=', 1) for c in (self.headers.get('Cookie') or '').split(';') if '=' in c)
        res = None
        with LOCK:
            if not self.url.path.startswith('/__test/'):
                S['log'] = S['log'][-499:] + [{'method': self.command, 'host': self.host, 'path': self.url.path, 'params': q,
                                                'tls': self.server.ctx is not None}]
            try:
                for h, p, fn in ROUTES:
                    m = re.fullmatch(p, self.url.path)
                    if m and re.fullmatch(h, self.host):
                        res = fn(self, m, q)
                        if res:
                            break
            except Exception as e:
                res = txt('server error: %r' % e, 500)
        res = res or page('Not found', '<p>%s%s</p>' % (esc(self.host), esc(self.url.path)), 404)
        status, ctype, body = res[:3]
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in (res[3] if len(res) > 3 else {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s %s\n' % (time.strftime('%H:%M:%S'), getattr(self, 'host', '-'), fmt % args))

class Server(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, port, ctx):
        self.ctx = ctx
        super().__init__(('127.0.0.1', port), Handler)

    def handle_error(self, request, client_address):
        sys.stderr.write('connection error: %r\n' % (sys.exc_info()[1],))

def main():
    certdir = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, '..', '..', 'target', 'backend')
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(certdir, 'cert.pem'), os.path.join(certdir, 'key.pem'))
    ctx.sni_callback = lambda sock, name, c: setattr(sock, 'sni', name)
    reset()
    servers = [Server(80, None), Server(443, ctx)]
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print('backend ready on 127.0.0.1:80 and :443', flush=True)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass

if __name__ == '__main__':
    main()
