/*
 * Stand-in for libzalrono_sdk_ffi, the proxy SDK's native library, which can't be had here.
 * It does the work the app calls it for, on this machine:
 *  - a loopback HTTP proxy on listen_host:listen_port (port 0: the OS picks; listen_addr reports
 *    it) that sends each request whose host is an address code to the upstream named for that
 *    code (absolute-form requests, CONNECT and WebSocket upgrades pass through; origin-form
 *    requests go to the first code's upstream; /__zalrono/diagnostics answers locally);
 *  - ensure_ready probes the codes asked for (HTTP GET, or a WebSocket upgrade on the websocket
 *    channel) and reports READY only when all answer; the snapshots report the last probe;
 *  - sessions from an entry-sync body or from runtime credentials, checked against the tenant
 *    and app; validate_address_codes checks required codes against the configured ones;
 *  - user_subscription_http fetches a URL (https through the system's libssl, loaded at run
 *    time), user_subscription_parse counts a subscription's entries and reads its usage header.
 * The upstreams: the environment variable ZALRONO_SDK_UPSTREAMS, read when a proxy or session
 * starts, as code=http://host:port[/base] pairs separated by commas.
 * Route directories and the subscription protocols' tunnels can't be done here: user nodes are
 * reported as unavailable (healthy 0, traffic stays on the upstreams).
 * Buffer calls return the output's length (written with a NUL when it fits, else call again
 * with a larger buffer) or -1 with zalrono_sdk_last_error set; handle calls return 0 on error.
 */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <dlfcn.h>
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define MAX_CODES 16
#define BS(b, lit) bput(b, lit, sizeof(lit) - 1)
#define MAX_HANDLES 256

/* ---- text buffer ---- */
typedef struct { char *s; size_t n, cap; } buf;

static void bput(buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}

static void bprintf(buf *b, const char *fmt, ...) {
    char *tmp = NULL;
    va_list ap;
    va_start(ap, fmt);
    int n = vasprintf(&tmp, fmt, ap);
    va_end(ap);
    if (n > 0) bput(b, tmp, n);
    free(tmp);
}

static void bjstr(buf *b, const char *s) {
    if (!s) { BS(b, "null"); return; }
    BS(b, "\"");
    for (; *s; s++) {
        unsigned char c = *s;
        if (c == '"' || c == '\\') { BS(b, "\\"); bput(b, (char *)&c, 1); }
        else if (c == '\n') BS(b, "\\n");
        else if (c == '\r') BS(b, "\\r");
        else if (c == '\t') BS(b, "\\t");
        else if (c < 0x20) bprintf(b, "\\u%04x", c);
        else bput(b, (char *)&c, 1);
    }
    BS(b, "\"");
}

/* ---- last error ---- */
static __thread char last_error[512];

static void set_err(const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(last_error, sizeof last_error, fmt, ap);
    va_end(ap);
}

static int put_out(char *out, long len, buf *b) {
    int n = (int)b->n;
    if (out && len > n) memcpy(out, b->s ? b->s : "", n + 1);
    free(b->s);
    return n;
}

static int put_text(char *out, long len, const char *s) {
    buf b = {0};
    bput(&b, s, strlen(s));
    return put_out(out, len, &b);
}

int zalrono_sdk_last_error(char *out, long len) { return put_text(out, len, last_error); }

/* ---- a small JSON reader: values are pointers into the text ---- */
static const char *ws(const char *p) {
    while (p && (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t')) p++;
    return p;
}

static const char *skip(const char *p) {
    p = ws(p);
    if (!p || !*p) return NULL;
    if (*p == '"') {
        for (p++; *p && *p != '"'; p++) if (*p == '\\' && p[1]) p++;
        return *p ? p + 1 : NULL;
    }
    if (*p == '{' || *p == '[') {
        int depth = 0;
        for (; *p; p++) {
            if (*p == '"') { p = skip(p); if (!p) return NULL; p--; }
            else if (*p == '{' || *p == '[') depth++;
            else if ((*p == '}' || *p == ']') && --depth == 0) return p + 1;
        }
        return NULL;
    }
    while (*p && *p != ',' && *p != '}' && *p != ']' && *p != ' ' && *p != '\n') p++;
    return p;
}

static char *jstr(const char *v) {
    v = ws(v);
    if (!v || *v != '"') return NULL;
    buf b = {0};
    BS(&b, "");
    for (v++; *v && *v != '"'; v++) {
        char c = *v;
        if (c == '\\' && v[1]) {
            c = *++v;
            if (c == 'n') c = '\n'; else if (c == 't') c = '\t'; else if (c == 'r') c = '\r';
            else if (c == 'b') c = '\b'; else if (c == 'f') c = '\f';
            else if (c == 'u' && strlen(v) >= 5) {
                unsigned u = (unsigned)strtoul((char[]){v[1], v[2], v[3], v[4], 0}, NULL, 16);
                v += 4;
                if (u < 0x80) { c = (char)u; }
                else if (u < 0x800) { bput(&b, (char[]){(char)(0xC0 | u >> 6), (char)(0x80 | (u & 63))}, 2); continue; }
                else { bput(&b, (char[]){(char)(0xE0 | u >> 12), (char)(0x80 | ((u >> 6) & 63)), (char)(0x80 | (u & 63))}, 3); continue; }
            }
        }
        bput(&b, &c, 1);
    }
    return b.s;
}

/* The value of key in the object at obj, or NULL. */
static const char *jget(const char *obj, const char *key) {
    const char *p = ws(obj);
    if (!p || *p != '{') return NULL;
    p = ws(p + 1);
    while (p && *p == '"') {
        char *k = jstr(p);
        p = ws(skip(p));
        if (!p || *p != ':') { free(k); return NULL; }
        const char *v = ws(p + 1);
        int hit = k && strcmp(k, key) == 0;
        free(k);
        if (hit) return v;
        p = ws(skip(v));
        if (p && *p == ',') p = ws(p + 1);
    }
    return NULL;
}

static char *jgets(const char *obj, const char *key) { return jstr(jget(obj, key)); }

static long long jnum(const char *obj, const char *key, long long def) {
    const char *v = jget(obj, key);
    return v && (*v == '-' || (*v >= '0' && *v <= '9')) ? strtoll(v, NULL, 10) : def;
}

/* First element of the array at v, or the element after it. */
static const char *jfirst(const char *v) {
    v = ws(v);
    if (!v || *v != '[') return NULL;
    v = ws(v + 1);
    return *v == ']' ? NULL : v;
}

static const char *jnext(const char *e) {
    e = ws(skip(e));
    if (!e || *e != ',') return NULL;
    return ws(e + 1);
}

/* ---- upstreams ---- */
typedef struct { char code[64], host[256], base[256]; int port; } upstream;

static int load_upstreams(upstream *ups) {
    const char *env = getenv("ZALRONO_SDK_UPSTREAMS");
    int n = 0;
    if (!env) return 0;
    char *copy = strdup(env), *save = NULL;
    for (char *pair = strtok_r(copy, ",", &save); pair && n < MAX_CODES; pair = strtok_r(NULL, ",", &save)) {
        char *eq = strchr(pair, '=');
        if (!eq) continue;
        *eq = 0;
        upstream *u = &ups[n];
        memset(u, 0, sizeof *u);
        char *code = pair;
        while (*code == ' ') code++;
        snprintf(u->code, sizeof u->code, "%s", code);
        const char *url = eq + 1;
        if (strncmp(url, "http://", 7) != 0) continue;
        url += 7;
        const char *slash = strchr(url, '/');
        size_t hostlen = slash ? (size_t)(slash - url) : strlen(url);
        char hostport[300];
        snprintf(hostport, sizeof hostport, "%.*s", (int)hostlen, url);
        char *colon = strrchr(hostport, ':');
        u->port = colon ? atoi(colon + 1) : 80;
        if (colon) *colon = 0;
        snprintf(u->host, sizeof u->host, "%.255s", hostport);
        if (slash && strcmp(slash, "/") != 0) {
            snprintf(u->base, sizeof u->base, "%s", slash);
            size_t bl = strlen(u->base);
            if (bl && u->base[bl - 1] == '/') u->base[bl - 1] = 0;
        }
        n++;
    }
    free(copy);
    return n;
}

static const upstream *find_upstream(const upstream *ups, int n, const char *code) {
    for (int i = 0; i < n; i++) if (strcasecmp(ups[i].code, code) == 0) return &ups[i];
    return NULL;
}

/* ---- handles ---- */
typedef struct {
    char tenant[128], app[128];
    upstream ups[MAX_CODES];
    int nups;
} session;

typedef struct {
    int fd, port, running, refs;  /* refs: the handle and each connection being served; the last one out frees the proxy */
    char host[64];
    pthread_t thread;
    pthread_mutex_t lock;
    upstream ups[MAX_CODES];
    int nups;
    char *snapshot[2];      /* last ensure-ready result: business, websocket */
    int last_channel;
    long long ok_count[MAX_CODES], fail_count[MAX_CODES], last_latency_ms[MAX_CODES];
} proxy;

static void *handles[MAX_HANDLES];
static pthread_mutex_t handles_lock = PTHREAD_MUTEX_INITIALIZER;

static long long add_handle(void *p) {
    pthread_mutex_lock(&handles_lock);
    for (int i = 1; i < MAX_HANDLES; i++) {
        if (!handles[i]) { handles[i] = p; pthread_mutex_unlock(&handles_lock); return i; }
    }
    pthread_mutex_unlock(&handles_lock);
    set_err("too many handles");
    return 0;
}

static void *get_handle(long long h) {
    if (h <= 0 || h >= MAX_HANDLES) { set_err("invalid handle %lld", h); return NULL; }
    pthread_mutex_lock(&handles_lock);
    void *p = handles[h];
    pthread_mutex_unlock(&handles_lock);
    if (!p) set_err("handle %lld is closed", h);
    return p;
}

static void *take_handle(long long h) {
    void *p = get_handle(h);
    if (p) { pthread_mutex_lock(&handles_lock); handles[h] = NULL; pthread_mutex_unlock(&handles_lock); }
    return p;
}

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

int zalrono_sdk_version(char *out, long len) { return put_text(out, len, "0.1.0-standin"); }

/* ---- sessions ---- */
static long long new_session(const char *tenant, const char *app) {
    session *s = calloc(1, sizeof *s);
    snprintf(s->tenant, sizeof s->tenant, "%s", tenant);
    snprintf(s->app, sizeof s->app, "%s", app);
    s->nups = load_upstreams(s->ups);
    long long h = add_handle(s);
    if (!h) free(s);
    return h;
}

/* The dev path: the entry-sync body the app fetched, for the tenant and app it expects. */
long long zalrono_sdk_session_new_entry_sync(const char *body, const char *tenant, const char *app,
                                             const char *sync_key, const char *verification_key) {
    if (!sync_key || !*sync_key || !verification_key || !*verification_key) { set_err("sync_key and verification_key are required"); return 0; }
    char *bt = jgets(body, "tenant_id"), *ba = jgets(body, "app_id");
    int ok = bt && ba && strcmp(bt, tenant) == 0 && strcmp(ba, app) == 0;
    if (!ok) set_err("entry-sync body is for tenant %s app %s, expected %s %s", bt ? bt : "-", ba ? ba : "-", tenant, app);
    free(bt); free(ba);
    return ok ? new_session(tenant, app) : 0;
}

/* The managed path: the provisioning config and the runtime credentials the app provisioned. */
long long zalrono_sdk_session_new_managed(const char *provisioning_json, const char *credentials_json) {
    const char *boot = jget(provisioning_json, "bootstrap");
    char *tenant = jgets(boot, "tenant_id"), *app = jgets(boot, "app_id");
    char *sk = jgets(credentials_json, "sync_key"), *vk = jgets(credentials_json, "verification_key");
    long long h = 0;
    if (!tenant || !*tenant || !app || !*app) set_err("bootstrap tenant_id and app_id are required");
    else if (!sk || !*sk || !vk || !*vk) set_err("runtime credentials need sync_key and verification_key");
    else h = new_session(tenant, app);
    free(tenant); free(app); free(sk); free(vk);
    return h;
}

void zalrono_sdk_session_free(long long h) { free(take_handle(h)); }

int zalrono_sdk_session_validate_address_codes_json(long long h, const char *required_json, char *out, long len) {
    session *s = get_handle(h);
    if (!s) return -1;
    buf req = {0}, miss = {0}, avail = {0};
    BS(&req, "["); BS(&miss, "["); BS(&avail, "[");
    int missing = 0, n = 0;
    for (const char *e = jfirst(required_json); e; e = jnext(e)) {
        char *code = jstr(e);
        if (!code) continue;
        if (n++) BS(&req, ",");
        bjstr(&req, code);
        if (!find_upstream(s->ups, s->nups, code)) { if (missing++) BS(&miss, ","); bjstr(&miss, code); }
        free(code);
    }
    for (int i = 0; i < s->nups; i++) { if (i) BS(&avail, ","); bjstr(&avail, s->ups[i].code); }
    BS(&req, "]"); BS(&miss, "]"); BS(&avail, "]");
    buf b = {0};
    bprintf(&b, "{\"ok\":%s,\"available\":%s,\"required\":%s,\"missing\":%s}", missing ? "false" : "true", avail.s, req.s, miss.s);
    free(req.s); free(miss.s); free(avail.s);
    return put_out(out, len, &b);
}

int zalrono_sdk_runtime_credentials_resolve_json(const char *provisioning_json, char *out, long len) {
    char *entry = jgets(provisioning_json, "entry_sync_url"), *prov = jgets(provisioning_json, "provisioning_endpoint");
    if ((!prov || !*prov) && entry && *entry) {
        /* the endpoint beside the entry-sync origin */
        const char *host = strstr(entry, "://");
        const char *path = host ? strchr(host + 3, '/') : NULL;
        size_t origin = path ? (size_t)(path - entry) : strlen(entry);
        free(prov);
        prov = malloc(origin + 64);
        snprintf(prov, origin + 64, "%.*s/api/sdk/mobile/runtime-credentials", (int)origin, entry);
    }
    if (!entry || !*entry || !prov) { free(entry); free(prov); set_err("entry_sync_url is required"); return -1; }
    buf b = {0};
    BS(&b, "{\"entry_sync_url\":"); bjstr(&b, entry);
    BS(&b, ",\"provisioning_endpoint\":"); bjstr(&b, prov);
    BS(&b, ",\"source\":\"config\",\"entry_sync_urls\":["); bjstr(&b, entry);
    BS(&b, "],\"provisioning_endpoints\":["); bjstr(&b, prov);
    BS(&b, "]}");
    free(entry); free(prov);
    return put_out(out, len, &b);
}

/* ---- sockets ---- */
static int dial(const char *host, int port, int timeout_ms) {
    struct addrinfo hints = {0}, *res = NULL;
    char ps[16];
    hints.ai_socktype = SOCK_STREAM;
    snprintf(ps, sizeof ps, "%d", port);
    if (getaddrinfo(host, ps, &hints, &res) != 0) { set_err("unknown host %s", host); return -1; }
    int fd = -1;
    for (struct addrinfo *a = res; a; a = a->ai_next) {
        fd = socket(a->ai_family, SOCK_STREAM, 0);
        if (fd < 0) continue;
        struct timeval tv = {timeout_ms / 1000, (timeout_ms % 1000) * 1000};
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) set_err("connect %s:%d failed: %s", host, port, strerror(errno));
    return fd;
}

static int send_all(int fd, const char *s, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, s, n, MSG_NOSIGNAL);
        if (w <= 0) return -1;
        s += w;
        n -= w;
    }
    return 0;
}

/* ---- TLS through the system's libssl, loaded when first needed ---- */
static struct {
    int loaded;
    void *(*client_method)(void);
    void *(*ctx_new)(void *);
    int (*ctx_default_paths)(void *);
    void (*ctx_set_verify)(void *, int, void *);
    void (*ctx_free)(void *);
    void *(*ssl_new)(void *);
    int (*set_fd)(void *, int);
    long (*ctrl)(void *, int, long, void *);
    int (*set1_host)(void *, const char *);
    int (*connect)(void *);
    int (*read)(void *, void *, int);
    int (*write)(void *, const void *, int);
    void (*ssl_free)(void *);
} tls;

static int load_tls(void) {
    if (tls.loaded) return tls.loaded > 0 ? 0 : -1;
    void *h = dlopen("libssl.so.3", RTLD_NOW);
    if (!h) h = dlopen("libssl.so", RTLD_NOW);
    tls.loaded = -1;
    if (!h) { set_err("https needs libssl"); return -1; }
    tls.client_method = dlsym(h, "TLS_client_method");
    tls.ctx_new = dlsym(h, "SSL_CTX_new");
    tls.ctx_default_paths = dlsym(h, "SSL_CTX_set_default_verify_paths");
    tls.ctx_set_verify = dlsym(h, "SSL_CTX_set_verify");
    tls.ctx_free = dlsym(h, "SSL_CTX_free");
    tls.ssl_new = dlsym(h, "SSL_new");
    tls.set_fd = dlsym(h, "SSL_set_fd");
    tls.ctrl = dlsym(h, "SSL_ctrl");
    tls.set1_host = dlsym(h, "SSL_set1_host");
    tls.connect = dlsym(h, "SSL_connect");
    tls.read = dlsym(h, "SSL_read");
    tls.write = dlsym(h, "SSL_write");
    tls.ssl_free = dlsym(h, "SSL_free");
    if (!tls.client_method || !tls.ctx_new || !tls.set1_host || !tls.connect || !tls.ssl_free) { set_err("libssl lacks TLS_client_method"); return -1; }
    tls.loaded = 1;
    return 0;
}

typedef struct { int fd; void *ctx, *ssl; } conn;

static int conn_write(conn *c, const char *s, size_t n) {
    if (!c->ssl) return send_all(c->fd, s, n);
    return tls.write(c->ssl, s, (int)n) == (int)n ? 0 : -1;
}

static int conn_read(conn *c, char *s, size_t n) {
    if (!c->ssl) return (int)recv(c->fd, s, n, 0);
    return tls.read(c->ssl, s, (int)n);
}

static void conn_close(conn *c) {
    if (c->ssl) tls.ssl_free(c->ssl);
    if (c->ctx) tls.ctx_free(c->ctx);
    if (c->fd >= 0) close(c->fd);
}

static int conn_open(conn *c, const char *host, int port, int secure, int timeout_ms) {
    memset(c, 0, sizeof *c);
    c->fd = dial(host, port, timeout_ms);
    if (c->fd < 0) return -1;
    if (!secure) return 0;
    if (load_tls() != 0) { conn_close(c); c->fd = -1; return -1; }
    c->ctx = tls.ctx_new(tls.client_method());
    tls.ctx_default_paths(c->ctx);   /* the system's CAs, or SSL_CERT_FILE */
    tls.ctx_set_verify(c->ctx, 1 /* SSL_VERIFY_PEER */, NULL);
    c->ssl = tls.ssl_new(c->ctx);
    tls.set_fd(c->ssl, c->fd);
    tls.ctrl(c->ssl, 55 /* SSL_CTRL_SET_TLSEXT_HOSTNAME */, 0, (void *)host);
    tls.set1_host(c->ssl, host);
    if (tls.connect(c->ssl) != 1) { set_err("TLS handshake with %s failed (certificate not trusted?)", host); conn_close(c); c->fd = -1; return -1; }
    return 0;
}

/* Reads a response's head: the status, and the head text in *head. */
static int read_head(conn *c, buf *head, buf *rest) {
    char tmp[4096];
    for (;;) {
        int r = conn_read(c, tmp, sizeof tmp);
        if (r <= 0) { set_err("connection closed before a response"); return -1; }
        bput(head, tmp, r);
        char *end = strstr(head->s, "\r\n\r\n");
        if (end) {
            size_t hl = end + 4 - head->s;
            bput(rest, head->s + hl, head->n - hl);
            head->n = hl;
            head->s[hl] = 0;
            int status = 0;
            if (sscanf(head->s, "HTTP/%*s %d", &status) != 1) { set_err("not an HTTP response"); return -1; }
            return status;
        }
        if (head->n > 65536) { set_err("response head too large"); return -1; }
    }
}

/* A header's value from a head, or NULL. */
static char *header(const char *head, const char *name) {
    size_t nl = strlen(name);
    for (const char *line = strstr(head, "\r\n"); line && line[2]; line = strstr(line + 2, "\r\n")) {
        const char *h = line + 2;
        if (strncasecmp(h, name, nl) == 0 && h[nl] == ':') {
            const char *v = h + nl + 1;
            while (*v == ' ') v++;
            const char *e = strstr(v, "\r\n");
            return strndup(v, e ? (size_t)(e - v) : strlen(v));
        }
    }
    return NULL;
}

/* ---- readiness probes ---- */
static int probe(const upstream *u, const char *path, int websocket, const char *headers_json, int timeout_ms) {
    conn c;
    if (conn_open(&c, u->host, u->port, 0, timeout_ms) != 0) return -1;
    buf req = {0};
    bprintf(&req, "GET %s%s %s\r\nHost: %s:%d\r\n", u->base, path, websocket ? "HTTP/1.1" : "HTTP/1.0", u->host, u->port);
    if (websocket) {
        char key[25];
        unsigned char raw[16];
        static const char b64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for (int i = 0; i < 16; i++) raw[i] = (unsigned char)rand();
        for (int i = 0, o = 0; i < 16; i += 3) {
            unsigned v = raw[i] << 16 | (i + 1 < 16 ? raw[i + 1] << 8 : 0) | (i + 2 < 16 ? raw[i + 2] : 0);
            key[o++] = b64[v >> 18 & 63]; key[o++] = b64[v >> 12 & 63];
            key[o++] = i + 1 < 16 ? b64[v >> 6 & 63] : '='; key[o++] = i + 2 < 16 ? b64[v & 63] : '=';
        }
        key[24] = 0;
        bprintf(&req, "Upgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Version: 13\r\nSec-WebSocket-Key: %s\r\n", key);
        const char *p = ws(headers_json);
        if (p && *p == '{') {
            for (p = ws(p + 1); p && *p == '"'; ) {
                char *k = jstr(p);
                p = ws(skip(p));
                char *v = jstr(ws(p + 1));
                if (k && v) bprintf(&req, "%s: %s\r\n", k, v);
                free(k); free(v);
                p = ws(skip(ws(p + 1)));
                if (p && *p == ',') p = ws(p + 1);
            }
        }
    } else {
        BS(&req, "Connection: close\r\n");
    }
    BS(&req, "\r\n");
    int status = -1;
    if (conn_write(&c, req.s, req.n) == 0) {
        buf head = {0}, rest = {0};
        status = read_head(&c, &head, &rest);
        free(head.s); free(rest.s);
    }
    free(req.s);
    conn_close(&c);
    if (status < 0) return -1;
    return websocket ? (status == 101 ? 0 : -1) : (status >= 200 && status < 500 ? 0 : -1);
}

static void put_codes(buf *b, const char *name, char codes[][64], int n) {
    bprintf(b, ",\"%s\":[", name);
    for (int i = 0; i < n; i++) { if (i) BS(b, ","); bjstr(b, codes[i]); }
    BS(b, "]");
}

int zalrono_sdk_local_proxy_ensure_ready_json(long long h, const char *config_json, char *out, long len) {
    proxy *p = get_handle(h);
    if (!p) return -1;
    long long start = now_ms(), budget = jnum(config_json, "total_timeout_ms", 12000);
    char *channel = jgets(config_json, "channel"), *reason = jgets(config_json, "reason");
    int websocket = channel && strcmp(channel, "websocket") == 0;
    const char *headers = jget(config_json, "websocket_headers");
    char ready[MAX_CODES][64], unavailable[MAX_CODES][64];
    int nr = 0, nu = 0;
    buf events = {0}, routes = {0};
    BS(&events, "["); BS(&routes, "[");
    for (const char *e = jfirst(jget(config_json, "probes")); e && nr + nu < MAX_CODES; e = jnext(e)) {
        char *code = jgets(e, "address_code"), *path = jgets(e, "path");
        if (!code) { free(path); continue; }
        const upstream *u = find_upstream(p->ups, p->nups, code);
        long long t0 = now_ms(), left = budget - (t0 - start);
        int ok = u && left > 0 && probe(u, path && *path ? path : "/", websocket, headers, (int)left) == 0;
        long long took = now_ms() - t0;
        int idx = u ? (int)(u - p->ups) : -1;
        pthread_mutex_lock(&p->lock);
        if (idx >= 0) { if (ok) p->ok_count[idx]++; else p->fail_count[idx]++; p->last_latency_ms[idx] = took; }
        pthread_mutex_unlock(&p->lock);
        snprintf(ok ? ready[nr++] : unavailable[nu++], 64, "%s", code);
        if (nr + nu > 1) { BS(&events, ","); BS(&routes, ","); }
        bprintf(&events, "{\"trace_id\":%d,\"timestamp_epoch_ms\":%lld,\"channel\":\"%s\",\"candidate_id\":", nr + nu, t0, websocket ? "websocket" : "business");
        bjstr(&events, code);
        bprintf(&events, ",\"entry_source\":\"upstream_setting\",\"phase\":\"probe\",\"duration_ms\":%lld,\"outcome\":\"%s\",\"request_body_sent\":false,"
                "\"failover_reason\":null,\"error_code\":%s,\"retryable\":%s,\"retry_after\":null,\"entry_switched\":false}",
                took, ok ? "success" : "failure", ok ? "null" : "\"route_unavailable\"", ok ? "false" : "true");
        BS(&routes, "{\"address_code\":");
        bjstr(&routes, code);
        bprintf(&routes, ",\"channel\":\"%s\",\"candidate_count\":%d,\"selected_entry_id\":", websocket ? "websocket" : "business", u ? 1 : 0);
        bjstr(&routes, ok ? code : NULL);
        bprintf(&routes, ",\"manifest_candidate_count\":%d,\"l4_terminal_count\":%d,\"business_terminal_count\":%d}", u ? 1 : 0, ok, ok);
        free(code); free(path);
    }
    BS(&events, "]"); BS(&routes, "]");
    const char *state = nu == 0 && nr > 0 ? "READY" : nr > 0 ? "DEGRADED" : "UNAVAILABLE";
    int all = nu == 0 && nr > 0;
    buf b = {0};
    bprintf(&b, "{\"state\":\"%s\",\"elapsed_ms\":%lld,\"recovery_reason\":", state, now_ms() - start);
    bjstr(&b, reason ? reason : "startup");
    put_codes(&b, "ready_address_codes", ready, nr);
    put_codes(&b, "unavailable_address_codes", unavailable, nu);
    bprintf(&b, ",\"refresh_triggered\":false,\"recovery_succeeded\":%s,\"entry_switched\":false,\"channel\":\"%s\",\"channel_ready\":%s,"
            "\"websocket_ready\":%s,\"failure_phase\":%s,\"error_code\":%s,\"retryable\":%s,\"retry_after\":null,\"events\":%s,\"verified_routes\":%s,"
            "\"route_key\":null,\"manifest_candidate_count\":%d,\"business_attempted_count\":%d,\"connection_candidate_count\":%d}",
            all ? "true" : "false", websocket ? "websocket" : "business", all ? "true" : "false", all && websocket ? "true" : "false",
            all ? "null" : "\"probe\"", all ? "null" : "\"route_unavailable\"", all ? "false" : "true", events.s, routes.s, nr + nu, nr + nu, nr + nu);
    free(events.s); free(routes.s); free(channel); free(reason);
    pthread_mutex_lock(&p->lock);
    free(p->snapshot[websocket]);
    p->snapshot[websocket] = strdup(b.s);
    p->last_channel = websocket;
    pthread_mutex_unlock(&p->lock);
    return put_out(out, len, &b);
}

static int snapshot(proxy *p, int channel, char *out, long len) {
    pthread_mutex_lock(&p->lock);
    const char *s = p->snapshot[channel];
    int n = put_text(out, len, s ? s : channel ? "{\"state\":\"UNAVAILABLE\",\"channel\":\"websocket\"}" : "{\"state\":\"UNAVAILABLE\",\"channel\":\"business\"}");
    pthread_mutex_unlock(&p->lock);
    return n;
}

int zalrono_sdk_local_proxy_readiness_snapshot_json(long long h, char *out, long len) {
    proxy *p = get_handle(h);
    return p ? snapshot(p, p->last_channel, out, len) : -1;
}

int zalrono_sdk_local_proxy_readiness_snapshot_channel_json(long long h, const char *channel, char *out, long len) {
    proxy *p = get_handle(h);
    return p ? snapshot(p, channel && strcmp(channel, "websocket") == 0, out, len) : -1;
}

/* ---- the proxy ---- */
typedef struct { proxy *p; int fd; } client;

static void pipe_both(int a, int b) {
    struct pollfd fds[2] = {{a, POLLIN, 0}, {b, POLLIN, 0}};
    char tmp[16384];
    for (;;) {
        if (poll(fds, 2, 300000) <= 0) return;
        for (int i = 0; i < 2; i++) {
            if (!(fds[i].revents & (POLLIN | POLLHUP | POLLERR))) continue;
            ssize_t r = recv(fds[i].fd, tmp, sizeof tmp, 0);
            if (r <= 0 || send_all(fds[1 - i].fd, tmp, r) != 0) return;
        }
    }
}

static void respond(int fd, const char *status, const char *type, const char *body) {
    buf b = {0};
    bprintf(&b, "HTTP/1.1 %s\r\nContent-Type: %s\r\nContent-Length: %zu\r\nConnection: close\r\n\r\n", status, type, strlen(body));
    bput(&b, body, strlen(body));
    send_all(fd, b.s, b.n);
    free(b.s);
}

static void diagnostics(proxy *p, int fd) {
    buf b = {0};
    bprintf(&b, "{\"local_proxy\":\"%s:%d\"", p->host, p->port);
    const char *names[] = {"business", "websocket", "download", "raw"};
    pthread_mutex_lock(&p->lock);
    for (int c = 0; c < 4; c++) {
        bprintf(&b, ",\"%s\":", names[c]);
        if (c > 1 || !p->nups) { BS(&b, "null"); continue; }
        BS(&b, "{\"selected_entry_id\":");
        bjstr(&b, p->ups[0].code);
        BS(&b, ",\"source\":\"upstream_setting\",\"address\":");
        bjstr(&b, p->ups[0].host);
        bprintf(&b, ",\"port\":%d,\"latency_ms\":%lld,\"connection_success_count\":%lld,\"connection_failure_count\":%lld}",
                p->ups[0].port, p->last_latency_ms[0], p->ok_count[0], p->fail_count[0]);
    }
    pthread_mutex_unlock(&p->lock);
    BS(&b, "}");
    respond(fd, "200 OK", "application/json", b.s);
    free(b.s);
}

static void free_proxy(proxy *p) {
    free(p->snapshot[0]); free(p->snapshot[1]);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

static void *serve(void *arg) {
    client *cl = arg;
    proxy *p = cl->p;
    int fd = cl->fd, up = -1;
    free(cl);
    buf head = {0};
    char tmp[8192], method[16], target[4096], version[16];
    char *end = NULL;
    while (!end) {
        ssize_t r = recv(fd, tmp, sizeof tmp, 0);
        if (r <= 0 || head.n > 65536) goto done;
        bput(&head, tmp, r);
        end = strstr(head.s, "\r\n\r\n");
    }
    if (sscanf(head.s, "%15s %4095s %15s", method, target, version) != 3) goto done;
    char host[256] = "", path[4096] = "/";
    int port = 80;
    if (strcmp(method, "CONNECT") == 0) {
        char *colon = strrchr(target, ':');
        port = colon ? atoi(colon + 1) : 443;
        snprintf(host, sizeof host, "%.*s", colon ? (int)(colon - target) : (int)strlen(target), target);
    } else if (strncmp(target, "http://", 7) == 0) {
        char *t = target + 7, *slash = strchr(t, '/');
        snprintf(path, sizeof path, "%s", slash ? slash : "/");
        if (slash) *slash = 0;
        char *colon = strrchr(t, ':');
        if (colon) { port = atoi(colon + 1); *colon = 0; }
        snprintf(host, sizeof host, "%.255s", t);
    } else if (strncmp(target, "/__zalrono/diagnostics", 22) == 0) {
        diagnostics(p, fd);
        goto done;
    } else {
        snprintf(path, sizeof path, "%s", target);
    }
    pthread_mutex_lock(&p->lock);
    const upstream *u = host[0] ? find_upstream(p->ups, p->nups, host) : p->nups ? &p->ups[0] : NULL;
    upstream to = {0};
    if (u) to = *u;
    int idx = u ? (int)(u - p->ups) : -1;
    pthread_mutex_unlock(&p->lock);
    if (u) { snprintf(host, sizeof host, "%s", to.host); port = to.port; }
    else if (!host[0]) { respond(fd, "502 Bad Gateway", "text/plain", "no upstream configured\n"); goto done; }
    up = dial(host, port, 10000);
    if (idx >= 0) { pthread_mutex_lock(&p->lock); if (up >= 0) p->ok_count[idx]++; else p->fail_count[idx]++; pthread_mutex_unlock(&p->lock); }
    if (up < 0) { respond(fd, "502 Bad Gateway", "text/plain", "upstream unreachable\n"); goto done; }
    struct timeval none = {0, 0};
    setsockopt(up, SOL_SOCKET, SO_RCVTIMEO, &none, sizeof none);
    setsockopt(up, SOL_SOCKET, SO_SNDTIMEO, &none, sizeof none);
    size_t head_len = end + 4 - head.s;
    if (strcmp(method, "CONNECT") == 0) {
        const char *ok = "HTTP/1.1 200 Connection Established\r\n\r\n";
        if (send_all(fd, ok, strlen(ok)) != 0) goto done;
    } else {
        /* the request again, for the upstream: its path, its Host, no proxy headers */
        int upgrade = 0;
        buf out = {0};
        bprintf(&out, "%s %s%s %s\r\n", method, to.base, path, version);
        for (char *line = strstr(head.s, "\r\n") + 2; line < head.s + head_len - 2; ) {
            char *eol = strstr(line, "\r\n");
            size_t n = eol - line;
            if (strncasecmp(line, "Upgrade:", 8) == 0) upgrade = 1;
            if (strncasecmp(line, "Host:", 5) != 0 && strncasecmp(line, "Proxy-", 6) != 0 &&
                (strncasecmp(line, "Connection:", 11) != 0 || strcasestr(line, "upgrade"))) {
                bput(&out, line, n + 2);
            }
            line = eol + 2;
        }
        bprintf(&out, "Host: %s:%d\r\n%s\r\n", host, port, upgrade ? "" : "Connection: close\r\n");
        bput(&out, head.s + head_len, head.n - head_len);
        int sent = send_all(up, out.s, out.n);
        free(out.s);
        if (sent != 0) goto done;
        head_len = head.n;
    }
    if (head.n > head_len && send_all(up, head.s + head_len, head.n - head_len) != 0) goto done;
    pipe_both(fd, up);
done:
    free(head.s);
    if (up >= 0) close(up);
    close(fd);
    pthread_mutex_lock(&p->lock);
    int last = --p->refs == 0;
    pthread_mutex_unlock(&p->lock);
    if (last) free_proxy(p);
    return NULL;
}

static void *accept_loop(void *arg) {
    proxy *p = arg;
    while (p->running) {
        int fd = accept(p->fd, NULL, NULL);
        if (fd < 0) { if (!p->running || errno == EBADF || errno == EINVAL) break; continue; }
        client *cl = malloc(sizeof *cl);
        cl->p = p;
        cl->fd = fd;
        pthread_mutex_lock(&p->lock);
        p->refs++;
        pthread_mutex_unlock(&p->lock);
        pthread_t t;
        if (pthread_create(&t, NULL, serve, cl) == 0) pthread_detach(t);
        else { close(fd); free(cl); pthread_mutex_lock(&p->lock); p->refs--; pthread_mutex_unlock(&p->lock); }
    }
    return NULL;
}

long long zalrono_sdk_local_proxy_start(long long session_handle, const char *config_json) {
    session *s = get_handle(session_handle);
    if (!s) return 0;
    char *host = jgets(config_json, "listen_host");
    int port = (int)jnum(config_json, "listen_port", 0);
    proxy *p = calloc(1, sizeof *p);
    snprintf(p->host, sizeof p->host, "%s", host && *host ? host : "127.0.0.1");
    free(host);
    memcpy(p->ups, s->ups, sizeof p->ups);
    p->nups = s->nups;
    pthread_mutex_init(&p->lock, NULL);
    struct sockaddr_in a = {0};
    a.sin_family = AF_INET;
    a.sin_port = htons(port);
    int one = 1;
    p->fd = socket(AF_INET, SOCK_STREAM, 0);
    setsockopt(p->fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    if (inet_pton(AF_INET, p->host, &a.sin_addr) != 1 || bind(p->fd, (struct sockaddr *)&a, sizeof a) != 0 || listen(p->fd, 64) != 0) {
        set_err("listen on %s:%d failed: %s", p->host, port, strerror(errno));
        close(p->fd);
        free(p);
        return 0;
    }
    socklen_t al = sizeof a;
    getsockname(p->fd, (struct sockaddr *)&a, &al);
    p->port = ntohs(a.sin_port);
    p->running = 1;
    p->refs = 1;
    long long h = add_handle(p);
    if (h) pthread_create(&p->thread, NULL, accept_loop, p);
    return h;
}

int zalrono_sdk_local_proxy_stop(long long h) {
    proxy *p = take_handle(h);
    if (!p) return -1;
    pthread_mutex_lock(&p->lock);
    p->running = 0;
    pthread_mutex_unlock(&p->lock);
    shutdown(p->fd, SHUT_RDWR);
    close(p->fd);
    pthread_join(p->thread, NULL);
    pthread_mutex_lock(&p->lock);
    int last = --p->refs == 0;
    pthread_mutex_unlock(&p->lock);
    if (last) free_proxy(p);
    return 0;
}

int zalrono_sdk_local_proxy_listen_addr(long long h, char *out, long len) {
    proxy *p = get_handle(h);
    if (!p) return -1;
    char s[96];
    snprintf(s, sizeof s, "%s:%d", p->host, p->port);
    return put_text(out, len, s);
}

/* The user-subscription overlay: accepted for a running proxy; the stand-in routes by its upstreams alone. */
int zalrono_sdk_local_proxy_set_user_subscription(long long h, const char *json) {
    return get_handle(h) ? 0 : -1;
}

/* ---- user subscriptions ---- */
int zalrono_sdk_user_subscription_http_json(const char *request_json, char *out, long len) {
    char *url = jgets(request_json, "url");
    long long max = jnum(request_json, "max_bytes", 2 * 1024 * 1024);
    int timeout = (int)jnum(request_json, "timeout_ms", 15000);
    if (!url) { set_err("url is required"); return -1; }
    int secure = strncmp(url, "https://", 8) == 0;
    if (!secure && strncmp(url, "http://", 7) != 0) { set_err("unsupported URL scheme"); free(url); return -1; }
    char *t = url + (secure ? 8 : 7), *slash = strchr(t, '/'), host[256];
    snprintf(host, sizeof host, "%.*s", slash ? (int)(slash - t) : (int)strlen(t), t);
    char *colon = strrchr(host, ':');
    int port = colon ? atoi(colon + 1) : secure ? 443 : 80;
    if (colon) *colon = 0;
    conn c;
    if (conn_open(&c, host, port, secure, timeout) != 0) { free(url); return -1; }
    buf req = {0}, head = {0}, body = {0};
    bprintf(&req, "GET %s HTTP/1.0\r\nHost: %s\r\nUser-Agent: zalrono-sdk\r\nAccept: */*\r\n\r\n", slash ? slash : "/", host);
    int status = conn_write(&c, req.s, req.n) == 0 ? read_head(&c, &head, &body) : -1;
    char tmp[8192];
    int r;
    while (status > 0 && body.n <= (size_t)max && (r = conn_read(&c, tmp, sizeof tmp)) > 0) bput(&body, tmp, r);
    conn_close(&c);
    free(req.s);
    free(url);
    if (status > 0 && body.n > (size_t)max) { set_err("subscription larger than %lld bytes", max); status = -1; }
    if (status < 0) { free(head.s); free(body.s); return -1; }
    buf b = {0};
    bprintf(&b, "{\"status\":%d,\"body\":", status);
    bjstr(&b, body.s ? body.s : "");
    const char *names[][2] = {{"subscription_userinfo", "subscription-userinfo"}, {"profile_update_interval", "profile-update-interval"},
                              {"profile_web_page_url", "profile-web-page-url"}};
    for (int i = 0; i < 3; i++) {
        char *v = header(head.s, names[i][1]);
        bprintf(&b, ",\"%s\":", names[i][0]);
        bjstr(&b, v);
        free(v);
    }
    BS(&b, "}");
    free(head.s); free(body.s);
    return put_out(out, len, &b);
}

/* Decodes standard or URL-safe base64; NULL when the text isn't base64. */
static char *unbase64(const char *s) {
    size_t n = strlen(s);
    char *o = malloc(n + 1);
    size_t k = 0;
    unsigned v = 0;
    int bits = 0;
    for (; *s; s++) {
        const char *al = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        int d;
        if (*s == '-') d = 62; else if (*s == '_') d = 63;
        else if (*s == '=' || *s == '\r' || *s == '\n' || *s == ' ') continue;
        else { const char *f = strchr(al, *s); if (!f || !*s) { free(o); return NULL; } d = (int)(f - al); }
        v = v << 6 | d;
        bits += 6;
        if (bits >= 8) { bits -= 8; o[k++] = (char)(v >> bits & 0xFF); }
    }
    o[k] = 0;
    return o;
}

static int allowed(const char *request_json, const char *scheme) {
    const char *list = jget(request_json, "allowed_protocols");
    if (!list) return 1;
    for (const char *e = jfirst(list); e; e = jnext(e)) {
        char *s = jstr(e);
        int hit = s && strcasecmp(s, scheme) == 0;
        free(s);
        if (hit) return 1;
    }
    return 0;
}

int zalrono_sdk_user_subscription_parse_json(const char *request_json, char *out, long len) {
    char *content = jgets(request_json, "content"), *info = jgets(request_json, "subscription_userinfo");
    char *interval = jgets(request_json, "profile_update_interval"), *page = jgets(request_json, "profile_web_page_url");
    char *mode = jgets(request_json, "mode");
    if (!content) content = strdup("");
    char *text = strstr(content, "://") ? strdup(content) : unbase64(content);
    int candidates = 0, filtered = 0;
    for (char *save = NULL, *line = text ? strtok_r(text, "\r\n", &save) : NULL; line; line = strtok_r(NULL, "\r\n", &save)) {
        while (*line == ' ') line++;
        char *sep = strstr(line, "://");
        if (!sep || sep == line) continue;
        *sep = 0;
        if (allowed(request_json, line)) candidates++; else filtered++;
    }
    long long up = -1, down = -1, total = -1, expire = -1;
    for (char *save = NULL, *part = info ? strtok_r(info, ";", &save) : NULL; part; part = strtok_r(NULL, ";", &save)) {
        while (*part == ' ') part++;
        long long v;
        if (sscanf(part, "upload=%lld", &v) == 1) up = v;
        else if (sscanf(part, "download=%lld", &v) == 1) down = v;
        else if (sscanf(part, "total=%lld", &v) == 1) total = v;
        else if (sscanf(part, "expire=%lld", &v) == 1) expire = v;
    }
    long long now = now_ms();
    int have = up >= 0 || down >= 0 || total >= 0 || expire >= 0;
    const char *status = !info ? "not_provided" : !have ? "unsupported_format"
        : expire > 0 && expire * 1000 <= now ? "expired"
        : total > 0 && (up < 0 ? 0 : up) + (down < 0 ? 0 : down) >= total ? "traffic_exhausted" : "active";
    int enabled = !mode || strcmp(mode, "disabled") != 0;
    buf b = {0};
    bprintf(&b, "{\"enabled\":%s,\"mode\":", enabled ? "true" : "false");
    bjstr(&b, mode ? mode : "prefer_user");
    /* no subscription protocol tunnels here: traffic stays on the upstreams */
    bprintf(&b, ",\"effective_source\":\"zalrono_entries\",\"fallback_reason\":%s,\"active_node_id\":null,\"active_protocol\":null,"
            "\"usable_node_count\":%d,\"healthy_node_count\":0,\"failed_node_count\":0,\"node_candidate_count\":%d,\"filtered_node_count\":%d,\"usage\":",
            candidates ? "\"user_tunnel_unavailable\"" : "\"no_usable_user_nodes\"", candidates, candidates + filtered, filtered);
    BS(&b, "{");
    long long used = (up < 0 ? 0 : up) + (down < 0 ? 0 : down);
    if (up >= 0) bprintf(&b, "\"upload_bytes\":%lld,", up);
    if (down >= 0) bprintf(&b, "\"download_bytes\":%lld,", down);
    if (have) bprintf(&b, "\"used_bytes\":%lld,", used);
    if (total >= 0) bprintf(&b, "\"total_bytes\":%lld,\"remaining_bytes\":%lld,", total, total > used ? total - used : 0);
    if (expire > 0) {
        char iso[32];
        time_t t = (time_t)expire;
        strftime(iso, sizeof iso, "%Y-%m-%dT%H:%M:%SZ", gmtime(&t));
        bprintf(&b, "\"expire_unix\":%lld,\"expires_at\":\"%s\",", expire, iso);
    }
    if (interval) bprintf(&b, "\"profile_update_interval_hours\":%lld,", atoll(interval));
    if (page) { BS(&b, "\"profile_web_page_url\":"); bjstr(&b, page); BS(&b, ","); }
    bprintf(&b, "\"status\":\"%s\",\"source\":\"%s\"}", status, info ? "header" : "none");
    bprintf(&b, ",\"last_refresh_at\":%lld,\"next_refresh_at\":%s,\"last_error\":", now, "null");
    if (candidates) BS(&b, "null");
    else BS(&b, "{\"stage\":\"parse\",\"code\":\"no_usable_nodes\",\"retryable\":false,\"user_visible_category\":\"subscription_invalid\","
                  "\"developer_message\":\"the subscription has no entries of an allowed protocol\"}");
    BS(&b, "}");
    free(content); free(info); free(interval); free(page); free(mode); free(text);
    return put_out(out, len, &b);
}
