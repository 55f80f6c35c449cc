// Stand-in of the game's backend server (the core./auth./misc. hosts of the SDK's base URL), and of the social networks' APIs its sign-in modules call, for local runs and tests.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the endpoints of app.network2.TortaFenApi (paths without the "!secured!" markers) over HTTPS on one
 * listener for all three host names. Every answer is worked out from the request (platform and bundle in the
 * path, the bearer token, ids and bodies) against state kept in memory; errors are non-2xx with a body
 * {"error":{"code":..,"msg":..}}. Octo-Signature is not checked.
 */
public class BackendServer {
    public static final long TOKEN_TTL = 3600, SESSION_TTL = 3600;
    public static final List<String> LANGS = Arrays.asList("en", "ru", "de", "fr", "es", "it", "pl", "ro", "cs");
    static final List<String> PLATFORMS = Arrays.asList("android", "android_apk", "huawei");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A player account; a guest has neither email nor social link. */
    public static class Account {
        public final String uniqueId; public String email, password, lang; public boolean guest = true;
        Account(String uniqueId) { this.uniqueId = uniqueId; }
    }
    /** An account's player in one game; its guid is derived from the account's unique id and the bundle. */
    public static class GameUser {
        public final Account account; public final App app; public final long id, guid;
        public long serverId, sessionTs; public String sessionKey, device, nickname, platform; public int level, heartbeats;
        GameUser(Account a, App app, long id, long guid) { account = a; this.app = app; this.id = id; this.guid = guid; }
    }
    public static class Server {
        public final long id; public final String externalId, name;
        Server(long id, String externalId, String name) { this.id = id; this.externalId = externalId; this.name = name; }
    }
    public static class Pack {
        public final int id, priceCents; public final String sku, type, description;
        Pack(int id, String sku, String type, String description, int priceCents) { this.id = id; this.sku = sku; this.type = type; this.description = description; this.priceCents = priceCents; }
    }
    /** One game (bundle). keys is the live answer of the keys endpoint: a test may edit it. */
    public static class App {
        public final String bundle, domain; public final long gameId; public final JsonObject keys = new JsonObject();
        public boolean htmlGame; public final List<Server> servers = new ArrayList<>(); public final List<Pack> packs = new ArrayList<>();
        App(String bundle, String domain, long gameId) { this.bundle = bundle; this.domain = domain; this.gameId = gameId; }
        Pack pack(int id) { for (Pack p : packs) if (p.id == id) return p; return null; }
        Pack pack(String sku) { for (Pack p : packs) if (p.sku.equals(sku)) return p; return null; }
        Server server(long id) { for (Server s : servers) if (s.id == id) return s; return null; }
    }
    public static class PaySession {
        public final String id, platform; public final GameUser user; public final long serverId; public final JsonElement transit;
        PaySession(String id, String platform, GameUser user, long serverId, JsonElement transit) { this.id = id; this.platform = platform; this.user = user; this.serverId = serverId; this.transit = transit; }
    }
    public static class Transaction {
        public final long id; public final PaySession session; public final Pack pack; public String status, purchaseToken;
        Transaction(long id, PaySession session, Pack pack, String status) { this.id = id; this.session = session; this.pack = pack; this.status = status; }
    }
    static class Token {
        final Account account; final String device; final long expires;
        Token(Account account, String device, long expires) { this.account = account; this.device = device; this.expires = expires; }
    }
    static class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        ApiException(int status, int code, String msg) { super(msg); this.status = status; this.code = code; }
    }
    static class Req {
        String host; Matcher m; Map<String, String> query = new HashMap<>(); Headers headers, out; JsonObject body;
        String p(int i) { return m.group(i); }
    }
    interface Handler { Object handle(Req r); }
    static class Route {
        final String method; final Pattern path; final Handler handler;
        Route(String method, String path, Handler handler) { this.method = method; this.path = Pattern.compile(path); this.handler = handler; }
    }

    // State
    final Map<String, App> apps = new HashMap<>();
    final Map<Long, App> appsByGameId = new HashMap<>();
    final Map<String, Account> accounts = new HashMap<>(), accountsByEmail = new HashMap<>(), socialLinks = new HashMap<>();
    final Map<String, GameUser> gameUsers = new HashMap<>();
    final Map<Long, GameUser> gameUsersByGuid = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<String, PaySession> paySessions = new HashMap<>();
    final Map<Long, Transaction> transactions = new HashMap<>();
    /** Events posted to "/?e=..", and support comments by ticket id, in arrival order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Map<String, List<String>> tickets = new ConcurrentHashMap<>();
    /** The social networks' users by access token, as their APIs (VK users.get, Twitch users) answer them: a test fills it. */
    public final Map<String, JsonObject> socialUsers = new ConcurrentHashMap<>();
    final long translationsModified = System.currentTimeMillis();
    final SecureRandom random = new SecureRandom();
    long nextGameUserId = 1, nextTransactionId = 1001;

    private final List<Route> routes = new ArrayList<>();
    private HttpsServer server;
    private ExecutorService executor;

    public static BackendServer start(String keyStorePath) { return start(keyStorePath, 443); }

    /** Listens on the loopback address; port 0 picks a free port (see port()). */
    public static BackendServer start(String keyStorePath, int port) {
        BackendServer b = new BackendServer();
        try (InputStream in = new FileInputStream(keyStorePath)) {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            b.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            b.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port + ": " + e, e);
        }
        b.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws InterruptedException {
        BackendServer b = start(args.length > 0 ? args[0] : "target/backend.jks", args.length > 1 ? Integer.parseInt(args[1]) : 443);
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println("backend stand-in listening on port " + b.port());
        Thread.currentThread().join();
    }

    BackendServer() {
        // auth host
        routes.add(new Route("POST", "/mobile/([^/]+)/([^/]+)/guest", this::guest));
        routes.add(new Route("POST", "/mobile/([^/]+)/([^/]+)/register", this::register));
        routes.add(new Route("POST", "/mobile/([^/]+)/([^/]+)/login", this::login));
        routes.add(new Route("POST", "/mobile/([^/]+)/([^/]+)/external_auth/([^/]+)/([^/]+)", this::externalAuth));
        routes.add(new Route("POST", "/mobile/([^/]+)/([^/]+)/token/refresh/([^/]+)", this::refresh));
        // core host
        routes.add(new Route("GET", "/platforms/([^/]+)/apps/([^/]+)/keys", r -> app(r, 2).keys));
        routes.add(new Route("GET", "/platforms/([^/]+)/apps/([^/]+)/locale", r -> langs(app(r, 2), lang(r.query.get("locale"), "en"))));
        routes.add(new Route("POST", "/platforms/([^/]+)/apps/([^/]+)/switch-lang", this::switchLang));
        routes.add(new Route("GET", "/platforms/([^/]+)/apps/([^/]+)", r -> { Token t = auth(r); return gameData(gameUser(t.account, app(r, 2)), t.device, r.p(1)); }));
        routes.add(new Route("POST", "/platforms/([^/]+)/apps/([^/]+)/games/([^/]+)/select-server", this::selectServer));
        routes.add(new Route("POST", "/platforms/([^/]+)/games/([^/]+)/heartbeat", r -> { sessionUser(r, game(r.p(2))).heartbeats++; return null; }));
        routes.add(new Route("POST", "/platforms/([^/]+)/games/([^/]+)/payments/sessions", this::paySession));
        routes.add(new Route("GET", "/payment-sessions/([^/]+)/window", r -> payWindow(paySession(r.p(1)))));
        routes.add(new Route("POST", "/payment-sessions/([^/]+)/transactions", this::transaction));
        routes.add(new Route("POST", "/platforms/([^/]+)/apps/([^/]+)/payments/pingback", this::pingback));
        routes.add(new Route("POST", "/platforms/([^/]+)/game-users/([^/]+)/nickname", r -> { ownUser(r).nickname = required(r.body, "nickname"); return null; }));
        routes.add(new Route("POST", "/platforms/([^/]+)/game-users/([^/]+)/level", this::level));
        routes.add(new Route("GET", "/api/v2/game-servers/window", this::serverWindow));
        routes.add(new Route("GET", "/games/([^/]+)/play", r -> "<html><body><h3>" + byKey(r.query.get("session_key")).app.bundle + "</h3></body></html>"));
        routes.add(new Route("POST", "/", r -> { events.add(requiredQuery(r, "e")); return new JsonObject(); }));
        // misc host
        routes.add(new Route("GET", "/translations", this::translations));
        routes.add(new Route("POST", "/support/mobile", r -> {
            List<String> c = tickets.computeIfAbsent(required(r.body, "id"), k -> new CopyOnWriteArrayList<>());
            c.add(required(r.body, "comment"));
            return obj("id", r.body.get("id").getAsString(), "comments", c.size());
        }));
        // the social networks' APIs that the sign-in modules call (api.vk.com, id.twitch.tv, api.twitch.tv)
        routes.add(new Route("POST", "/method/users.get", r -> { JsonObject res = new JsonObject(); res.add("response", list(socialUser(requiredQuery(r, "access_token")))); return res; }));
        routes.add(new Route("POST", "/method/stats.trackVisitor", r -> obj("response", 1)));
        // Twitch's token endpoint checks client_id, client_secret, grant_type and redirect_uri. It
        // answers with access_token, refresh_token, expires_in, scope and token_type. This stub
        // checks only that a code is present and ignores every other parameter. It returns just an
        // access_token built from the code, plus token_type, so no refresh token, expiry or scope
        // reaches the caller.
        routes.add(new Route("POST", "/oauth2/token", r -> obj("access_token", "at-" + requiredQuery(r, "code"), "token_type", "bearer")));
        // Twitch's Helix API rejects calls that lack a Client-Id header, but this stub reads only
        // the bearer token and never looks at Client-Id. A missing Authorization header becomes
        // the text "null", which finds no user unless a test has put one under that key in
        // socialUsers.
        routes.add(new Route("GET", "/helix/users", r -> { JsonObject res = new JsonObject(); res.add("data", list(socialUser(String.valueOf(r.headers.getFirst("Authorization")).replaceFirst("^Bearer ", "")))); return res; }));
    }

    JsonObject socialUser(String token) {
        JsonObject u = socialUsers.get(token);
        // VK reports a bad token with HTTP 200 and a body of
        // {"error":{"error_code":5,"error_msg":...}}. This stub instead answers HTTP 401 with
        // {"error":{"code":5,"msg":...}}, and it does so for both the VK and the Twitch routes.
        // Twitch's own answer to a bad token is also 401, but its body carries error, status and
        // message fields rather than this nested object.
        if (u == null) throw new ApiException(401, 5, "User authorization failed: invalid access_token");
        return u;
    }

    static JsonArray list(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    // ---- auth ----

    Object guest(Req r) {
        App app = app(r, 2);
        // The header carries the id this backend handed out earlier: the same guest comes back, else a new one.
        Account a = accounts.get(r.headers.getFirst("Octo-Unique-User-ID"));
        if (a == null || !a.guest) a = newAccount();
        if (a.lang == null) a.lang = lang(str(r.body, "locale"), null);
        gameUser(a, app);
        return issue(a, newDevice());
    }

    Object register(Req r) {
        app(r, 2);
        String email = required(r.body, "email").trim().toLowerCase(Locale.ROOT), password = required(r.body, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiException(400, 1213, "Invalid email address");
        if (password.length() < 6 || password.length() > 20) throw new ApiException(400, 1211, "Incorrect password length");
        if (accountsByEmail.containsKey(email)) throw new ApiException(409, 1201, "Such account already exists");
        Token current = token(r);
        // A guest registering keeps its progress: the account itself gets the email.
        Account a = current != null && current.account.guest ? current.account : newAccount();
        a.email = email; a.password = password; a.guest = false;
        if (a.lang == null) a.lang = lang(str(r.body, "locale"), null);
        accountsByEmail.put(email, a);
        return issue(a, current != null ? current.device : newDevice());
    }

    Object login(Req r) {
        app(r, 2);
        String email = required(r.body, "email").trim().toLowerCase(Locale.ROOT), password = required(r.body, "password");
        Account a = accountsByEmail.get(email);
        if (a == null) throw new ApiException(404, 1222, "No user with such email");
        if (!a.password.equals(password)) throw new ApiException(403, 1220, "Wrong email or password");
        Token current = token(r);
        return issue(a, current != null ? current.device : newDevice());
    }

    Object externalAuth(Req r) {
        app(r, 2);
        String socialId = r.p(3) + ":" + required(r.body, "external_id");
        required(r.body, "access_token");
        Token current = token(r);
        Account linked = socialLinks.get(socialId);
        if (linked == null) {
            // A new social id is linked to the caller's account (a guest keeps its progress), or to a new account.
            linked = current != null ? current.account : newAccount();
            socialLinks.put(socialId, linked);
            linked.guest = false;
        } else if (current != null && current.account != linked && !bool(r.body, "force")) {
            throw new ApiException(409, 1231, "This social account is already linked to another user");
        }
        if (linked.lang == null) linked.lang = lang(str(r.body, "locale"), null);
        return issue(linked, current != null ? current.device : newDevice());
    }

    Object refresh(Req r) {
        app(r, 2);
        Token t = refreshTokens.remove(r.p(3));
        if (t == null) throw new ApiException(401, 401, "Unknown refresh token");
        return issue(t.account, t.device);
    }

    // ---- game ----

    Object switchLang(Req r) {
        App app = app(r, 2);
        Account a = auth(r).account;
        String lang = required(r.body, "lang");
        if (!LANGS.contains(lang)) throw new ApiException(400, 1300, "Unsupported language " + lang);
        a.lang = lang;
        return langs(app, lang);
    }

    Object selectServer(Req r) {
        App app = app(r, 2);
        if (app.gameId != parseLong(r.p(3))) throw new ApiException(404, 1404, "No game " + r.p(3) + " in " + app.bundle);
        Token t = auth(r);
        JsonElement id = r.body.has("server_id") ? r.body.get("server_id") : r.body.has("serverId") ? r.body.get("serverId") : r.body.get("id");
        if (id == null || id.isJsonNull()) throw new ApiException(400, 1300, "server_id is required");
        Server s = app.server(id.getAsLong());
        if (s == null) throw new ApiException(404, 1404, "No server " + id + " in " + app.bundle);
        GameUser gu = gameUser(t.account, app);
        gu.serverId = s.id;
        return gameData(gu, t.device, r.p(1));
    }

    Object paySession(Req r) {
        App app = game(r.p(2));
        GameUser gu = sessionUser(r, app);
        if (r.body.has("gameUserId") && r.body.get("gameUserId").getAsLong() != gu.id) throw new ApiException(403, 1300, "gameUserId is not the caller's");
        long serverId = r.body.has("gameServerId") && app.server(r.body.get("gameServerId").getAsLong()) != null ? r.body.get("gameServerId").getAsLong() : gu.serverId;
        JsonObject options = r.body.has("options") && r.body.get("options").isJsonObject() ? r.body.getAsJsonObject("options") : new JsonObject();
        String sku = str(options, "externalPackId");
        Pack pack = sku == null ? null : app.pack(sku);
        if (sku != null && pack == null) throw new ApiException(404, 1404, "Unknown pack " + sku);
        PaySession s = new PaySession("ps-" + hex(8), r.p(1), gu, serverId, options.get("transit"));
        paySessions.put(s.id, s);
        JsonObject res = obj("id", s.id, "html", payWindow(s));
        if (pack != null) res.add("selectedPack", packJson(pack));
        return res;
    }

    Object transaction(Req r) {
        PaySession s = paySession(r.p(1));
        if (auth(r).account != s.user.account) throw new ApiException(403, 1300, "Payment session of another user");
        Pack pack = s.user.app.pack(r.body.has("packId") && !r.body.get("packId").isJsonNull() ? r.body.get("packId").getAsInt() : 0);
        if (pack == null) throw new ApiException(404, 1404, "Unknown pack " + r.body.get("packId"));
        // A test transaction (standalone) counts as paid at once; a store one waits for the pingback.
        Transaction t = new Transaction(nextTransactionId++, s, pack, bool(r.body, "test") ? "paid" : "pending");
        transactions.put(t.id, t);
        String paySystem = s.platform.equals("huawei") ? "huawei" : s.platform.equals("android") ? "google_play" : "web";
        JsonObject res = obj("packId", pack.id, "isSubscription", pack.type.equals("subscription"), "description", pack.description,
                "id", t.id, "platformId", s.platform, "locale", s.user.account.lang, "paymentPlatformId", paySystem);
        res.add("paySystem", obj("id", Arrays.asList("web", "google_play", "huawei").indexOf(paySystem) + 1, "name", paySystem.replace('_', ' ')));
        res.add("price", obj("amount", pack.priceCents / 100.0, "currency", "USD"));
        return res;
    }

    Object pingback(Req r) {
        app(r, 2);
        Account a = auth(r).account;
        JsonElement id = r.body.get("pay_tx_id");
        Transaction t = id == null || id.isJsonNull() ? null : transactions.get(id.getAsLong());
        if (t == null || t.session.user.account != a) throw new ApiException(404, 1404, "Unknown transaction " + id);
        String token = required(r.body, "token");
        if (t.purchaseToken != null && !t.purchaseToken.equals(token)) throw new ApiException(409, 1300, "Transaction verified with another purchase");
        t.purchaseToken = token; t.status = "paid";
        return obj("pay_tx_id", t.id, "status", t.status);
    }

    Object level(Req r) {
        GameUser gu = ownUser(r);
        if (!sessionAlive(gu, r.query.get("session_key"))) throw new ApiException(403, 1229, "Game session ended");
        JsonElement level = r.body.get("level");
        if (level == null || level.isJsonNull()) throw new ApiException(400, 1300, "level is required");
        gu.level = level.getAsInt();
        return null;
    }

    Object serverWindow(Req r) {
        GameUser gu = byKey(r.query.get("session_key"));
        StringBuilder sb = new StringBuilder("<html><body><h3>Servers</h3>");
        for (Server s : gu.app.servers) sb.append("<p><a href=\"server://").append(s.id).append("\">").append(s.name).append(s.id == gu.serverId ? " (current)" : "").append("</a></p>");
        return sb.append("</body></html>").toString();
    }

    Object translations(Req r) {
        // Always the whole table: a 304 would reach the SDK as a failed call.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        r.out.set("Last-Modified", f.format(new Date(translationsModified)));
        String[] langs = {"ru", "de", "fr", "es"};
        String[][] rows = {
            {"A new version is available", "Доступна новая версия", "Eine neue Version ist verfügbar", "Une nouvelle version est disponible", "Hay una nueva versión disponible"},
            {"Download the new version %s?", "Скачать новую версию %s?", "Die neue Version %s herunterladen?", "Télécharger la nouvelle version %s ?", "¿Descargar la nueva versión %s?"},
            {"Hey Guest!", "Привет, гость!", "Hallo, Gast!", "Salut, invité !", "¡Hola, invitado!"},
            {"Account login", "Вход в аккаунт", "Konto-Anmeldung", "Connexion au compte", "Iniciar sesión"},
            {"Server selection", "Выбор сервера", "Serverauswahl", "Choix du serveur", "Selección de servidor"},
            {"Add funds", "Пополнить счёт", "Guthaben aufladen", "Ajouter des fonds", "Añadir fondos"},
            {"Support", "Поддержка", "Support", "Assistance", "Soporte"},
            {"Community", "Сообщество", "Community", "Communauté", "Comunidad"},
            {"Quit game", "Выйти из игры", "Spiel beenden", "Quitter le jeu", "Salir del juego"},
            {"Oops! Check email address or password.", "Упс! Проверьте адрес почты или пароль.", "Hoppla! Prüfe E-Mail-Adresse oder Passwort.", "Oups ! Vérifiez l'adresse e-mail ou le mot de passe.", "¡Vaya! Comprueba el correo o la contraseña."},
        };
        JsonObject res = new JsonObject();
        for (String[] row : rows) {
            JsonObject t = new JsonObject();
            for (int i = 0; i < langs.length; i++) t.addProperty(langs[i], row[i + 1]);
            res.add(row[0], t);
        }
        return res;
    }

    // ---- building answers ----

    JsonObject issue(Account a, String device) {
        String token = hex(24), refresh = hex(24);
        tokens.put(token, new Token(a, device, now() + TOKEN_TTL));
        refreshTokens.put(refresh, new Token(a, device, Long.MAX_VALUE));
        return obj("auth_token", token, "exp", TOKEN_TTL, "refresh_token", refresh, "unique_user_id", a.uniqueId);
    }

    /** Opens a new game session for this device: another device of the same account loses its session (1229). */
    JsonObject gameData(GameUser gu, String device, String platform) {
        gu.sessionKey = hex(16); gu.device = device; gu.sessionTs = now(); gu.platform = platform;
        Server s = gu.app.server(gu.serverId);
        String sig = sha256Hex(gu.guid + ":" + gu.app.gameId + ":" + gu.sessionKey + ":" + gu.sessionTs);
        JsonObject res = obj("sig", sig, "game_id", gu.app.gameId, "session_key", gu.sessionKey, "is_adult", true, "ts", gu.sessionTs,
                "src", gu.app.htmlGame ? "https://core." + gu.app.domain + "/games/" + gu.app.gameId + "/play?session_key=" + gu.sessionKey : null,
                "lang", gu.account.lang);
        res.add("game_server", obj("id", s.id, "externalId", s.externalId, "name", s.name));
        res.add("game_user", obj("id", gu.id, "guid", gu.guid, "nickname", gu.nickname, "level", gu.level));
        return res;
    }

    JsonObject langs(App app, String lang) {
        JsonObject res = obj("detected_lang", lang);
        JsonArray available = new JsonArray();
        for (String l : LANGS) available.add(l);
        res.add("available_langs", available);
        JsonObject urls = new JsonObject();
        urls.add("session", obj("communityUrl", str(app.keys, "communityURL")));
        urls.add("urlSet", obj("supportUrl", str(app.keys, "supportURL")));
        res.add("urls", urls);
        return res;
    }

    String payWindow(PaySession s) {
        StringBuilder sb = new StringBuilder("<html><body><h3>Add funds</h3>");
        for (Pack p : s.user.app.packs)
            sb.append(String.format(Locale.US, "<p><a href=\"buy://%s/%d?type=%s\">%s - %.2f USD</a></p>", p.sku, p.id, p.type, p.description, p.priceCents / 100.0));
        return sb.append("</body></html>").toString();
    }

    JsonObject packJson(Pack p) {
        JsonObject res = obj("id", p.id, "externalPackId", p.sku, "type", p.type, "description", p.description);
        res.add("price", obj("amount", p.priceCents / 100.0, "currency", "USD"));
        return res;
    }

    // ---- state lookups ----

    /** The app of the bundle in path group i, made on first sight with keys, servers and packs derived from the bundle. */
    App app(Req r, int i) {
        String platform = r.p(1), bundle = r.p(i);
        if (!PLATFORMS.contains(platform)) throw new ApiException(400, 1300, "Unknown platform " + platform);
        App app = apps.get(bundle);
        if (app != null) return app;
        long gameId = 1000 + derive(bundle) % 9000;
        while (appsByGameId.containsKey(gameId)) gameId++;
        String domain = r.host.replaceFirst(":\\d+$", "").replaceFirst("^(core|auth|misc)\\.", "");
        app = new App(bundle, domain, gameId);
        String h = sha256Hex(bundle), slug = bundle.replaceAll("[^A-Za-z0-9]+", "-").toLowerCase(Locale.ROOT);
        JsonObject k = app.keys;
        k.addProperty("FirebaseDatabaseUrl", "https://" + slug + ".firebaseio.example");
        k.addProperty("FirebaseApplicationId", "1:" + gameId + ":android:" + h.substring(0, 16));
        k.addProperty("FirebaseApiKey", "AIza" + h.substring(0, 35));
        k.addProperty("FirebaseStorageBucket", slug + ".appspot.example");
        k.addProperty("FirebaseClientTokenId", h.substring(16, 48));
        k.addProperty("facebookKey", String.valueOf(100000000000000L + derive("fb" + bundle) % 900000000000000L));
        k.addProperty("googleOAuthWebId", gameId + "-" + h.substring(0, 32) + ".apps.googleusercontent.com");
        k.addProperty("vkKey", String.valueOf(1000000 + derive("vk" + bundle) % 9000000));
        k.addProperty("authAppIdFb", gameId + "1");
        k.addProperty("authAppIdGoogle", gameId + "2");
        k.addProperty("authAppIdGooglePlay", gameId + "3");
        k.addProperty("authAppIdVk", gameId + "4");
        k.addProperty("googleBillingLicenseKey", "MIIBIjAN" + h);
        k.addProperty("adMobAppId", String.format(Locale.US, "ca-app-pub-%016d~%010d", derive("ads" + bundle) % 10000000000000000L, derive("app" + bundle) % 10000000000L));
        k.addProperty("amplitudeToken", h.substring(0, 32));
        k.addProperty("appsflyerToken", h.substring(32, 54));
        for (String b : new String[]{"showFBLoginButton", "showGoogleLoginButton", "showGooglePlayLoginButton", "showVKLoginButton", "isAutoGuestAllowed", "allowBackButtonForWebView"}) k.addProperty(b, true);
        k.addProperty("passwordRestoreURL", "https://auth." + domain + "/password/restore?app=" + bundle);
        k.addProperty("supportURL", "https://misc." + domain + "/support/" + bundle);
        k.addProperty("communityURL", "https://misc." + domain + "/community/" + bundle);
        JsonObject menu = obj("bg_color", "#66000000", "show_floating_button", true, "fb_x_Percent", 0, "fb_y_Percent", 50, "fb_width", 48, "fb_height", 48);
        for (String b : new String[]{"show_bt_server", "show_bt_exit", "show_bt_auth", "show_bt_community", "show_bt_support", "show_bt_buy"}) menu.addProperty(b, true);
        k.add("actions_menu", menu);
        k.add("zendesk", obj("zendeskUrl", "https://" + slug + ".zendesk.example", "zendeskClientId", "mobile_sdk_client_" + h.substring(0, 20), "zendeskAppId", h.substring(20, 52)));
        for (int n = 1; n <= 3; n++) app.servers.add(new Server(n, gameId + "-" + n, "Server " + n));
        app.packs.add(new Pack(1, "gems_100", "consumable", "100 gems", 99));
        app.packs.add(new Pack(2, "gems_500", "consumable", "500 gems", 449));
        app.packs.add(new Pack(3, "vip_month", "subscription", "VIP for a month", 499));
        apps.put(bundle, app);
        appsByGameId.put(gameId, app);
        return app;
    }

    /** The app of a bundle, made on first sight (tests may edit its keys, htmlGame, servers and packs). */
    public synchronized App app(String bundle) {
        Req r = new Req();
        r.host = "core.publisher.example";
        r.m = Pattern.compile("(.*)/(.*)").matcher("android/" + bundle);
        r.m.matches();
        return app(r, 2);
    }

    /** Announces a new build of the app: the keys endpoint then carries it as "updater". */
    public synchronized void publishBuild(String bundle, String version, int build, int minAllowedBuild) {
        App app = app(bundle);
        app.keys.add("updater", obj("current_version", version, "current_build", build, "min_allowed_build", minAllowedBuild,
                "url", "https://misc." + app.domain + "/download/" + bundle, "sig", sha256Hex(bundle + build)));
    }

    public synchronized GameUser gameUserByGuid(long guid) { return gameUsersByGuid.get(guid); }

    public synchronized Transaction transaction(long id) { return transactions.get(id); }

    App game(String gameId) {
        App app = appsByGameId.get(parseLong(gameId));
        if (app == null) throw new ApiException(404, 1404, "No game " + gameId);
        return app;
    }

    Account newAccount() {
        Account a = new Account(UUID.randomUUID().toString());
        accounts.put(a.uniqueId, a);
        return a;
    }

    GameUser gameUser(Account a, App app) {
        String key = a.uniqueId + "/" + app.bundle;
        GameUser gu = gameUsers.get(key);
        if (gu != null) return gu;
        long guid = 100000000 + derive(key) % 900000000;
        while (gameUsersByGuid.containsKey(guid)) guid++;
        gu = new GameUser(a, app, nextGameUserId++, guid);
        gu.serverId = app.servers.get(app.servers.size() - 1).id; // new players start on the newest server
        gameUsers.put(key, gu);
        gameUsersByGuid.put(guid, gu);
        return gu;
    }

    Token token(Req r) {
        String h = r.headers.getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ")) return null;
        Token t = tokens.get(h.substring(7).trim());
        return t == null || t.expires < now() ? null : t;
    }

    Token auth(Req r) {
        Token t = token(r);
        if (t == null) throw new ApiException(401, 401, "Unauthorized");
        return t;
    }

    /** The caller's player in the game, if this device holds its game session. */
    GameUser sessionUser(Req r, App app) {
        Token t = auth(r);
        GameUser gu = gameUsers.get(t.account.uniqueId + "/" + app.bundle);
        if (gu == null || gu.sessionKey == null) throw new ApiException(404, 1404, "No game session: fetch game data first");
        if (!t.device.equals(gu.device)) throw new ApiException(403, 1229, "Game session ended: the account is in use elsewhere");
        return gu;
    }

    GameUser ownUser(Req r) {
        GameUser gu = gameUsersByGuid.get(parseLong(r.p(2)));
        if (gu == null) throw new ApiException(404, 1404, "No game user " + r.p(2));
        if (gu.account != auth(r).account) throw new ApiException(403, 1300, "Game user of another account");
        return gu;
    }

    boolean sessionAlive(GameUser gu, String key) { return key != null && key.equals(gu.sessionKey) && now() - gu.sessionTs < SESSION_TTL; }

    GameUser byKey(String key) {
        for (GameUser gu : gameUsers.values()) if (sessionAlive(gu, key)) return gu;
        throw new ApiException(403, 1229, "Game session ended");
    }

    PaySession paySession(String id) {
        PaySession s = paySessions.get(id);
        if (s == null) throw new ApiException(404, 1404, "No payment session " + id);
        return s;
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) {
        int status = 200; String type = "application/json; charset=utf-8"; Object res;
        try {
            Req r = new Req();
            r.headers = ex.getRequestHeaders(); r.out = ex.getResponseHeaders();
            r.host = r.headers.getFirst("Host") == null ? "publisher.example" : r.headers.getFirst("Host");
            String q = ex.getRequestURI().getRawQuery(), text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            // A form body (the OAuth code exchange, VK's API calls) is read as part of the query.
            if (String.valueOf(r.headers.getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) { q = q == null ? text : q + "&" + text; text = ""; }
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            JsonElement body = text.isEmpty() ? new JsonObject() : GSON.fromJson(text, JsonElement.class);
            if (body == null || !body.isJsonObject()) throw new ApiException(400, 1300, "The body must be a JSON object");
            r.body = body.getAsJsonObject();
            String path = ex.getRequestURI().getPath();
            Route route = null;
            for (Route c : routes) {
                Matcher m = c.path.matcher(path);
                if (c.method.equals(ex.getRequestMethod()) && m.matches()) { route = c; r.m = m; break; }
            }
            if (route == null) throw new ApiException(404, 404, "No endpoint " + ex.getRequestMethod() + " " + path);
            synchronized (this) { res = route.handler.handle(r); }
            if (res instanceof String) type = "text/html; charset=utf-8";
            if (res == null) status = 204;
        } catch (ApiException e) {
            status = e.status; res = error(e.code, e.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            status = 400; res = error(1300, "Malformed request: " + e.getMessage());
        } catch (Exception e) {
            status = 500; res = error(500, String.valueOf(e));
        }
        try {
            byte[] out = res == null ? new byte[0] : (res instanceof String ? (String) res : GSON.toJson((JsonElement) res)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, status == 204 ? -1 : out.length);
            if (status != 204) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    static JsonObject error(int code, String msg) {
        JsonObject res = new JsonObject();
        res.add("error", obj("code", code, "msg", msg));
        return res;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) { JsonElement e = o.get(key); return e != null && !e.isJsonNull() && e.getAsBoolean(); }

    static String required(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty()) throw new ApiException(400, 1300, key + " is required");
        return v;
    }

    static String requiredQuery(Req r, String key) {
        String v = r.query.get(key);
        if (v == null || v.isEmpty()) throw new ApiException(400, 1300, key + " is required");
        return v;
    }

    /** "ru_RU" -> "ru" when served, else the fallback. */
    static String lang(String locale, String fallback) {
        String l = locale == null ? "" : locale.split("[_-]")[0].toLowerCase(Locale.ROOT);
        return LANGS.contains(l) ? l : fallback;
    }

    static long parseLong(String s) { return Long.parseLong(s); }

    static long now() { return System.currentTimeMillis() / 1000; }

    String newDevice() { return hex(8); }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A stable non-negative number from text. */
    static long derive(String s) { return Long.parseLong(sha256Hex(s).substring(0, 15), 16); }

    static String sha256Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
