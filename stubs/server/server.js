// Stand-in for the company's HTTP API and its socket.io pay push: a small working replacement that
// runs on this machine. It keeps users, tokens, verification codes and orders in a JSON file
// (DATA_FILE, default data.json beside this file) and serves the endpoints the app calls, in the
// envelope {code, message, data} (1000 success, 1001 refused, 1002 invalid token: the app logs out).
// It is billing and licence too: every order stays unpaid and every redemption code is refused.
// A verification code is printed on this console and answered as "" (the app takes a non-empty
// code for an error). Env: PORT (8080), HOST (localhost), DATA_FILE, TOKEN_TTL (seconds, 7200),
// APP_VERSION_CODE (1: the app's own version, so no update is offered), APP_VERSION_NAME, APP_URL
// (default: a package this server does not have, so an offered download fails).
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 8080);
const HOST = process.env.HOST || 'localhost';
const DATA_FILE = process.env.DATA_FILE || path.join(__dirname, 'data.json');
const TOKEN_TTL = Number(process.env.TOKEN_TTL || 7200);
const REFRESH_TTL = 30 * 24 * 3600;
// The token the one-key sign-in stand-in (stubs/com/mobile/auth/AuthnHelper) answers, and its phone.
const ONE_KEY_TOKENS = { 'standin-onekey-token': '13800138000' };
const PRODUCTS = [
    { id: 1, name: '1 month', price: 12, offer: 18, days: 31 },
    { id: 2, name: '12 months', price: 68, offer: 128, days: 366 },
    { id: 3, name: 'Lifetime', price: 128, offer: 198, days: 36500 },
];

let db = { nextId: 1, users: {}, tokens: {}, refreshTokens: {}, codes: {}, orders: [] };
if (fs.existsSync(DATA_FILE)) db = JSON.parse(fs.readFileSync(DATA_FILE, 'utf8'));
const save = () => fs.writeFileSync(DATA_FILE, JSON.stringify(db, null, 1));

const ok = (data) => ({ code: 1000, message: 'success', data: data });
const fail = (code, message) => ({ code: code, message: message, data: null });
const INVALID_TOKEN = fail(1002, 'Your login has expired, please log in again.');
const newToken = () => crypto.randomBytes(16).toString('hex');

/** Creates the user of this phone if new, and gives it a fresh token pair. */
function loginUser(phone) {
    if (!db.users[phone]) db.users[phone] = { id: db.nextId++, phone: phone, name: '', headImg: '', sex: 0 };
    const now = Date.now();
    const token = newToken();
    const refreshToken = newToken();
    db.tokens[token] = { phone: phone, expireAt: now + TOKEN_TTL * 1000 };
    db.refreshTokens[refreshToken] = { phone: phone, expireAt: now + REFRESH_TTL * 1000 };
    save();
    return Object.assign({}, db.users[phone], {
        token: token, expire: TOKEN_TTL, refreshToken: refreshToken, refreshExpire: REFRESH_TTL,
    });
}

/** The user whose valid token the request carries (header "token"), or null. */
function userOf(req) {
    const t = db.tokens[req.headers.token];
    return t && t.expireAt > Date.now() && db.users[t.phone] ? db.users[t.phone] : null;
}

const routes = {
    'customer/login/getverificationcode': (p) => {
        if (!p.phone) return fail(1001, 'Enter a phone number.');
        db.codes[p.phone] = String(crypto.randomInt(100000, 1000000));
        save();
        console.log(`verification code for ${p.phone}: ${db.codes[p.phone]}`);
        return ok({ code: '' });
    },
    'customer/login/login': (p) => {
        if (!p.code || db.codes[p.phone] !== p.code) return fail(1001, 'Wrong verification code.');
        delete db.codes[p.phone];
        return ok(loginUser(p.phone));
    },
    'customer/login/getMobile': (p) => {
        const phone = ONE_KEY_TOKENS[p.accessToken];
        return phone ? ok(loginUser(phone)) : fail(1001, 'One-key login failed, use the code login.');
    },
    'customer/login/refreshToken': (p) => {
        const r = db.refreshTokens[p.refreshToken];
        if (!r || r.expireAt <= Date.now() || !db.users[r.phone]) return INVALID_TOKEN;
        const token = newToken();
        db.tokens[token] = { phone: r.phone, expireAt: Date.now() + TOKEN_TTL * 1000 };
        save();
        return ok({ token: token, expire: TOKEN_TTL });
    },
    'customer/v1/person': (p, user) => {
        // Nobody ever pays, so no user has a Pro record.
        return user ? ok(Object.assign({}, user, { customerVip: [] })) : INVALID_TOKEN;
    },
    'customer/v1/logoffuser': (p, user) => {
        if (!user) return INVALID_TOKEN;
        if (p.phone !== user.phone || !p.code || db.codes[p.phone] !== p.code) {
            return fail(1001, 'Wrong phone number or verification code.');
        }
        delete db.codes[p.phone];
        delete db.users[p.phone];
        for (const table of [db.tokens, db.refreshTokens]) {
            for (const t of Object.keys(table)) if (table[t].phone === p.phone) delete table[t];
        }
        save();
        return ok('');
    },
    'customer/login/apppackage': () => ok({
        versionCode: Number(process.env.APP_VERSION_CODE || 1), versionName: process.env.APP_VERSION_NAME || '1.0',
        fileSize: '20M', desc: 'A newer version is available.', isForced: 0,
        url: process.env.APP_URL || `http://${HOST}:${PORT}/prometronome.apk`,
    }),
    'vipproducts/page': (p) => {
        const size = Number(p.size || 20);
        const page = Number(p.page || 1);
        return ok({ list: PRODUCTS.slice((page - 1) * size, page * size).map(({ days, ...rest }) => rest) });
    },
    'customer/v1/cteateVipPayments': (p, user) => {
        if (!user) return INVALID_TOKEN;
        const product = PRODUCTS.find((x) => String(x.id) === p.vipProductsId);
        if (!product || (p.type !== 'WeChat' && p.type !== 'Alipay')) return fail(1001, 'Unknown product or pay type.');
        const order = { id: newToken(), phone: user.phone, productId: product.id, type: p.type, status: '未支付' };
        db.orders.push(order);
        save();
        // The pay push: the order stays unpaid, so the screen hears "未支付" (unpaid).
        io.to(user.phone).emit('message', JSON.stringify({ state: 'payments', data: {
            CustomerVip: { endDate: null }, VipPayments: { time: product.days, status: order.status } } }));
        if (p.type === 'Alipay') {
            return ok({ orderinfo: `out_trade_no=${order.id}&total_amount=${product.price}&subject=${product.name}` });
        }
        return ok({ appId: 'standin', partnerId: 'standin', prepayId: order.id, packageValue: 'Sign=WXPay',
            nonceStr: newToken(), timeStamp: String(Math.floor(Date.now() / 1000)), sign: 'standin', orderinfo: null });
    },
    'redemptioncode/redemption': (p, user) => user ? fail(1001, 'This redemption code is not valid.') : INVALID_TOKEN,
};

const server = http.createServer((req, res) => {
    const url = new URL(req.url, `http://${HOST}`);
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => {
        const params = Object.fromEntries(url.searchParams);
        Object.assign(params, Object.fromEntries(new URLSearchParams(body)));
        const route = routes[url.pathname.replace(/^\/+/, '')];
        const answer = route ? route(params, userOf(req)) : fail(404, 'Not found: ' + url.pathname);
        console.log(`${req.method} ${url.pathname} -> ${answer.code}`);
        res.writeHead(route ? 200 : 404, { 'Content-Type': 'application/json; charset=utf-8' });
        res.end(JSON.stringify(answer));
    });
});

// socket.io pay push: a client connects with its login token as query "token" and joins its user.
const io = new Server(server);
io.on('connection', (socket) => {
    const t = db.tokens[socket.handshake.query.token];
    if (!t || t.expireAt <= Date.now()) return socket.disconnect(true);
    socket.join(t.phone);
});

server.listen(PORT, HOST, () => console.log(`API replacement on http://${HOST}:${PORT}/ (data: ${DATA_FILE})`));
