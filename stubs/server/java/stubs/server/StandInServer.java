// Stand-in for the app's server (and the payment gateway), written for this project: it is used by
// the tests and is runnable on its own (main starts it on port 18765 or args[0]). It answers the
// routes in src/main/res/values/urls.xml from the read-only data in standin-data.json and keeps
// the users, their transactions and purchases in memory. Money only reaches an account through
// credit(email, amount); the gateway route never credits anybody.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StandInData.Doc;
import stubs.server.StandInData.NewsItem;
import stubs.server.StandInData.Product;
import stubs.server.StandInData.Release;

public final class StandInServer {

    private static final int DEFAULT_PORT = 18765;

    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DAY = StandInData.DAY;
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter SEARCH_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String WRONG_LOGIN = "Wrong e-mail or password";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A registered user; its balance is the sum of its transactions. */
    private static final class Account {
        final String name;
        final String email;
        final String password;
        final LocalDateTime registered = LocalDateTime.now();
        final List<Entry> transactions = new ArrayList<>();
        final List<Bought> purchases = new ArrayList<>();

        Account(String name, String email, String password) {
            this.name = name;
            this.email = email;
            this.password = password;
        }

        BigDecimal balance() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Entry entry : transactions) {
                sum = sum.add(entry.amount);
            }
            return sum;
        }

        boolean hasBought(Release release) {
            return purchases.stream().anyMatch(b -> b.release == release);
        }
    }

    /** One transaction: a top-up (positive) or a purchase (negative), with the balance after it. */
    private record Entry(BigDecimal amount, BigDecimal balance, LocalDateTime time, String description) {
    }

    private record Bought(int id, Release release, Doc doc, Entry entry) {
    }

    private final StandInData data = StandInData.get();
    private final Map<String, Account> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private int lastPurchaseId;
    private long lastOrder = System.currentTimeMillis() % 1_000_000L * 1000;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port with no users and returns it running. */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private int port() {
        return http.getAddress().getPort();
    }

    /** Tops up a registered user's account by amount (e.g. "25.00"), recorded as a transaction. */
    public synchronized void credit(String email, String amount) {
        Account account = accounts.get(key(email));
        if (account == null) {
            throw new IllegalArgumentException("no registered user " + email);
        }
        BigDecimal value = new BigDecimal(amount.trim());
        if (value.signum() <= 0) {
            throw new IllegalArgumentException("a credit must be positive: " + amount);
        }
        record(account, value, "Balance top-up");
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in server listening on http://localhost:" + port + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && "/gateway".equals(path)) {
                send(exchange, 200, "text/html; charset=utf-8", gateway(parseForm(readBody(exchange))));
                return;
            }
            Object answer = null;
            synchronized (this) {
                if ("POST".equals(method) && "/register".equals(path)) {
                    answer = register(parseForm(readBody(exchange)));
                } else if ("GET".equals(method) || "POST".equals(method)) {
                    answer = route(path, withLogin(exchange, method));
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found");
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", "Stand-in server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private Object route(String path, Map<String, List<String>> q) {
        return switch (path) {
            case "/news" -> Map.of("News", page(data.news, q).stream().map(StandInServer::newsJson).toList());
            case "/news/content" -> newsContent(q);
            case "/categories" -> data.categories;
            case "/classes" -> data.classes;
            case "/documents/last" -> Map.of("Documents", page(data.documents, q));
            case "/documents/free" -> Map.of("Documents", page(filter(Doc::isFree), q));
            case "/documents/search" -> Map.of("Documents", page(filter(searchFilter(q)), q));
            case "/releases" -> releases(q);
            case "/content" -> content(q);
            case "/login" -> login(q);
            case "/balance" -> balance(q);
            case "/payments" -> payments(q);
            case "/purchases" -> purchases(q);
            case "/products" -> products(q);
            case "/products/params" -> productParams(q);
            default -> null;
        };
    }

    /**
     * The query's parameters, with the login taken only from a POST's JSON body ({"email", "pass"}):
     * an e-mail or password in the URL is ignored.
     */
    private static Map<String, List<String>> withLogin(HttpExchange exchange, String method) throws IOException {
        Map<String, List<String>> q = parseForm(exchange.getRequestURI().getRawQuery());
        q.remove("email");
        q.remove("pass");
        if ("POST".equals(method)) {
            JsonObject login = GSON.fromJson(readBody(exchange), JsonObject.class);
            for (String name : List.of("email", "pass")) {
                if (login != null && login.has(name)) {
                    q.put(name, List.of(login.get(name).getAsString()));
                }
            }
        }
        return q;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Parses "a=1&b=2&b=3" (a raw query or a form body); repeated names keep every value. */
    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String first(Map<String, List<String>> q, String name) {
        List<String> values = q.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static <T> List<T> page(List<T> all, Map<String, List<String>> q) {
        int page;
        try {
            page = Integer.parseInt(first(q, "page").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        long from = (long) page * PAGE_SIZE;
        if (page < 0 || from >= all.size()) {
            return List.of();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }

    private static Map<String, Object> error(String text) {
        return Map.of("ErrorText", text);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /** The account named by the email and pass parameters, or null when they do not match one. */
    private Account user(Map<String, List<String>> q) {
        Account account = accounts.get(key(first(q, "email")));
        return account != null && account.password.equals(first(q, "pass")) ? account : null;
    }

    private Entry record(Account account, BigDecimal amount, String description) {
        Entry entry = new Entry(amount, account.balance().add(amount), LocalDateTime.now(), description);
        account.transactions.add(entry);
        return entry;
    }

    // ---- news and documents ----

    private static Map<String, Object> newsJson(NewsItem n) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ID", n.id);
        json.put("NewsName", n.name);
        json.put("ModifiedDate", n.modifiedDate);
        return json;
    }

    private Object newsContent(Map<String, List<String>> q) {
        String id = first(q, "id");
        for (NewsItem n : data.news) {
            if (n.id.equals(id)) {
                return Map.of("Content", n.content);
            }
        }
        return error("News not found");
    }

    private List<Doc> filter(Predicate<Doc> test) {
        return data.documents.stream().filter(test).toList();
    }

    private static Predicate<Doc> searchFilter(Map<String, List<String>> q) {
        boolean inText = "0".equals(first(q, "intitle"));
        List<String> words = new ArrayList<>();
        for (String word : first(q, "text").toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        String number = first(q, "number").trim().toLowerCase(Locale.ROOT);
        LocalDate from = searchDay(first(q, "from"));
        LocalDate to = searchDay(first(q, "to"));
        String status = first(q, "status").trim();
        List<String> categories = q.getOrDefault("Vsdcontents[categories][]", List.of());
        List<String> classes = q.getOrDefault("Vsdcontents[classes][]", List.of());
        return doc -> {
            String text = inText ? releaseText(doc) : doc.info.toLowerCase(Locale.ROOT);
            return words.stream().allMatch(text::contains)
                    && (number.isEmpty() || doc.number.toLowerCase(Locale.ROOT).contains(number))
                    && (from == null || !doc.day.isBefore(from))
                    && (to == null || !doc.day.isAfter(to))
                    && (!"2".equals(status) || "1".equals(doc.inUse))
                    && (!"0".equals(status) || "0".equals(doc.inUse))
                    && (categories.isEmpty() || categories.contains(doc.categoryId))
                    && (classes.isEmpty() || classes.contains(doc.classId));
        };
    }

    /** The text of all of a document's releases, tags stripped, lower case. */
    private static String releaseText(Doc doc) {
        StringBuilder text = new StringBuilder();
        for (Release release : doc.releases) {
            text.append(release.content.replaceAll("<[^>]*>", " ")).append(' ');
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static LocalDate searchDay(String value) {
        try {
            return value.isBlank() ? null : LocalDate.parse(value.trim(), SEARCH_DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---- releases and their content ----

    private String price(Doc doc, Release release) {
        return doc.isFree() || release.price == null ? "0.00" : money(new BigDecimal(release.price));
    }

    private Object releases(Map<String, List<String>> q) {
        Account account = null;
        if (q.containsKey("email") || q.containsKey("pass")) {
            account = user(q);
            if (account == null) {
                return error(WRONG_LOGIN);
            }
        }
        Doc doc = data.docsById.get(first(q, "doc"));
        if (doc == null) {
            return error("Document not found");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Release release : doc.releases) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("ID", release.id);
            json.put("ReleaseDate", release.releaseDate);
            json.put("freeFLAG", doc.isFree());
            json.put("Price", price(doc, release));
            json.put("PriceEx", price(doc, release) + " " + data.currencyName);
            json.put("LangID", release.lang);
            json.put("purchased", account != null && account.hasBought(release));
            list.add(json);
        }
        return Map.of("Contents", list);
    }

    private Object content(Map<String, List<String>> q) {
        Account account = null;
        boolean loggedIn = q.containsKey("email") || q.containsKey("pass");
        if (loggedIn) {
            account = user(q);
            if (account == null) {
                return error(WRONG_LOGIN);
            }
        }
        Doc doc = data.docsById.get(first(q, "doc"));
        Release release = data.releasesById.get(first(q, "id"));
        if (doc == null || release == null || !release.docId.equals(doc.id)) {
            return error("Document not found");
        }
        if (doc.isFree() || (account != null && account.hasBought(release))) {
            return contentJson(release, null);
        }
        String price = price(doc, release) + " " + data.currencyName;
        if (account == null) {
            return error("This release costs " + price + ". Log in to buy it.");
        }
        if (!"1".equals(first(q, "confirm"))) {
            return error("This release costs " + price + ". Confirm the purchase to read it.");
        }
        BigDecimal cost = new BigDecimal(price(doc, release));
        BigDecimal balance = account.balance();
        if (balance.compareTo(cost) < 0) {
            return error("Not enough money on your balance (" + money(balance) + " " + data.currencyName
                    + "). This release costs " + price + ".");
        }
        Entry entry = record(account, cost.negate(),
                "Purchase of No. " + doc.number + ", " + release.lang + " release of " + release.releaseDate);
        account.purchases.add(new Bought(++lastPurchaseId, release, doc, entry));
        return contentJson(release, "Purchase completed. " + price + " was taken from your balance.");
    }

    private static Map<String, Object> contentJson(Release release, String success) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ReleaseDate", release.releaseDate);
        json.put("content", release.content);
        if (success != null) {
            json.put("SuccessText", success);
        }
        return json;
    }

    // ---- users and money ----

    private Object register(Map<String, List<String>> form) {
        String email = first(form, "Webuser[Email]").trim();
        String name = first(form, "Webuser[Name]").trim();
        String pass = first(form, "Webuser[Pass]");
        String pass2 = first(form, "Webuser[Pass2]");
        if (email.isEmpty() || name.isEmpty() || pass.isEmpty() || pass2.isEmpty()) {
            return error("Please fill in all the fields");
        }
        if (!pass.equals(pass2)) {
            return error("Passwords do not match");
        }
        if (accounts.containsKey(key(email))) {
            return error("This e-mail is already registered");
        }
        accounts.put(key(email), new Account(name, email, pass));
        return Map.of("InfoText", "Registration completed. You can log in now.");
    }

    private Object login(Map<String, List<String>> q) {
        Account account = user(q);
        if (account == null) {
            return error(WRONG_LOGIN);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("Name", account.name);
        json.put("Email", account.email);
        json.put("Active", true);
        return json;
    }

    private Object balance(Map<String, List<String>> q) {
        Account account = user(q);
        if (account == null) {
            return error(WRONG_LOGIN);
        }
        LocalDateTime lastActive = account.transactions.isEmpty()
                ? account.registered
                : account.transactions.get(account.transactions.size() - 1).time();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("Balance", money(account.balance()));
        json.put("LastActiveDate", lastActive.format(DAY));
        json.put("LastFreeDate", account.registered.plusDays(data.freePeriodDays).format(DAY));
        json.put("BalanceName", "Balance");
        json.put("LastActiveDateName", "Last active date");
        json.put("LastFreeDateName", "Last free date");
        return json;
    }

    private Object payments(Map<String, List<String>> q) {
        Account account = user(q);
        if (account == null) {
            return error(WRONG_LOGIN);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = account.transactions.size() - 1; i >= 0; i--) {
            Entry entry = account.transactions.get(i);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("Amount", money(entry.amount()));
            json.put("Balance", money(entry.balance()));
            json.put("DateTime", entry.time().format(DAY_TIME));
            json.put("Description", entry.description());
            list.add(json);
        }
        return Map.of("Transactions", list);
    }

    private Object purchases(Map<String, List<String>> q) {
        Account account = user(q);
        if (account == null) {
            return error(WRONG_LOGIN);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = account.purchases.size() - 1; i >= 0; i--) {
            Bought bought = account.purchases.get(i);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("ID", String.valueOf(bought.id()));
            json.put("Amount", money(bought.entry().amount()));
            json.put("Balance", money(bought.entry().balance()));
            json.put("DateTime", bought.entry().time().format(DAY_TIME));
            json.put("ContentID", bought.release().id);
            json.put("ReleaseDate", bought.release().releaseDate + " 00:00");
            json.put("DocN", bought.doc().number);
            json.put("DocInfo", bought.doc().info);
            json.put("DocID", bought.doc().id);
            list.add(json);
        }
        return Map.of("Transactions", page(list, q));
    }

    private Object products(Map<String, List<String>> q) {
        if (user(q) == null) {
            return error(WRONG_LOGIN);
        }
        return Map.of("Procuts", data.products);
    }

    /** The form the app posts to the gateway to buy a product, signed with HMAC-SHA1. */
    private Object productParams(Map<String, List<String>> q) {
        Account account = user(q);
        if (account == null) {
            return error(WRONG_LOGIN);
        }
        Product product = data.products.stream()
                .filter(p -> p.id.equals(first(q, "id"))).findFirst().orElse(null);
        if (product == null) {
            return error("Product not found");
        }
        StandInData.Gateway g = data.gateway;
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        Map<String, String> post = new LinkedHashMap<>();
        post.put("TERMINAL", g.terminal);
        post.put("TRTYPE", g.trType);
        post.put("AMOUNT", money(new BigDecimal(product.price)));
        post.put("CURRENCY", g.currency);
        post.put("ORDER", String.valueOf(++lastOrder));
        post.put("COUNTRY", g.country);
        post.put("EMAIL", account.email);
        post.put("MERCH_GMT", g.merchGmt);
        post.put("TIMESTAMP", LocalDateTime.now(ZoneOffset.UTC).format(STAMP));
        post.put("NONCE", HexFormat.of().formatHex(nonce));
        post.put("DESC", product.name);
        post.put("MERCH_NAME", g.merchName);
        post.put("MERCH_URL", g.merchUrl);
        post.put("BACKREF", g.backref);
        post.put("P_SIGN", sign(post.values(), g.signKey));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("link", "http://localhost:" + port() + "/gateway");
        json.put("postData", post);
        return json;
    }

    /** HMAC-SHA1 (hex) over the values in order, each written as its length and then itself. */
    private static String sign(Iterable<String> values, String key) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            text.append(value.length()).append(value);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return HexFormat.of().formatHex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The payment gateway stand-in: no payment is ever made and nobody is credited. */
    private static String gateway(Map<String, List<String>> form) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment not made</title></head><body>"
                + "<h1>Payment not made</h1><p>Status: unpaid</p>"
                + "<p>Order: " + escape(first(form, "ORDER")) + "</p>"
                + "<p>Amount: " + escape(first(form, "AMOUNT")) + "</p>"
                + "<p>This is a stand-in gateway: it takes no money and credits no account.</p>"
                + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
