// Stand-in for the outside servers the app calls (www.nseindia.com, the app-status hosts and the
// Play store pages): every answer is computed from the tables in stubs/data and the request.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, started once per JVM. Requests for
 * www.nseindia.com go to QuoteApi first; what it does not answer is answered here.
 *
 * <p>Knobs, read on every request from System properties: stubs.status ("package:status", the
 * app-status document), stubs.storeVersion (the version on the store page) and stubs.fail (comma
 * separated substrings of host + path + query answered with HTTP 500).
 */
public final class LocalServer {

    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";
    static final String NSE = "www.nseindia.com";
    static final String PLAY = "play.google.com";
    static final String DEVELOPER = "EXAMPLE-DEV";

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TIME_VAL = DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);

    private LocalServer() {
    }

    public static void start() throws Exception {
        // Each Robolectric sandbox loads its own copy of this class, so the flag is JVM-wide.
        synchronized (System.class) {
            if (System.getProperty("stubs.server.started") != null) {
                return;
            }
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("local.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            // Robolectric puts Conscrypt first; a server on the JDK's own TLS then resets handshakes.
            SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            https.createContext("/", LocalServer::handle);
            https.start();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", LocalServer::handle);
            http.start();
            System.setProperty("stubs.server.started", "true");
        }
    }

    /** One reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String target = host + path + (rawQuery == null ? "" : "?" + URLDecoder.decode(rawQuery, StandardCharsets.UTF_8));
            if (failing(target)) {
                reply = Reply.text(500, JSON, "{}");
            } else {
                String[] quote = NSE.equals(host) ? QuoteApi.answer(host, path, query) : null;
                reply = quote != null ? Reply.text(200, quote[0], quote[1]) : route(host, path, query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static boolean failing(String target) {
        String fail = System.getProperty("stubs.fail", "");
        for (String part : fail.split(",")) {
            if (!part.trim().isEmpty() && target.contains(part.trim())) {
                return true;
            }
        }
        return false;
    }

    private static Reply route(String host, String path, Map<String, String> query) throws IOException {
        Object body = null;
        switch (host) {
            case "appstatus.example":
                if (path.equals("/app-json/app-status.json")) {
                    body = appStatus();
                }
                break;
            case "raw.githubusercontent.com":
                if (path.equals("/example-user/MarketData/master/apps.json")) {
                    body = appStatus();
                }
                break;
            case PLAY:
                return play(path, query);
            case NSE:
                body = nse(path, query);
                break;
            default:
                break;
        }
        return body == null ? Reply.text(404, JSON, "{}") : Reply.text(200, JSON, json(body));
    }

    // ---- app status -------------------------------------------------------------------------

    static Object appStatus() {
        String knob = System.getProperty("stubs.status", "com.lorlerel.marketdata:active");
        int colon = knob.lastIndexOf(':');
        return obj("data", list(obj("apppackage", knob.substring(0, colon), "status", knob.substring(colon + 1))));
    }

    // ---- Play store pages -------------------------------------------------------------------

    static Reply play(String path, Map<String, String> query) throws IOException {
        if (path.equals("/store/apps/developer") && DEVELOPER.equals(query.get("id"))) {
            return Reply.text(200, HTML, developerPage());
        }
        if (path.equals("/store/apps/details") && query.get("id") != null) {
            return Reply.text(200, HTML, detailsPage(query.get("id")));
        }
        if (path.startsWith("/icons/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", icon(path.substring(7, path.length() - 4)));
        }
        return Reply.text(404, HTML, "<html><body>Not Found</body></html>");
    }

    /** The developer page in the shape the MoreApps scraper reads: one card per row of apps.csv. */
    static String developerPage() {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Android Apps by " + DEVELOPER
                + " on Google Play</title></head><body><div class=\"ZmHEEd\">");
        for (Map<String, String> app : Data.table("apps")) {
            String pkg = app.get("packageId");
            String details = "/store/apps/details?id=" + pkg;
            page.append("<div class=\"ImZGtf\">")
                    .append("<div class=\"kJ9uy\"><img data-src=\"https://" + PLAY + "/icons/" + pkg + ".png\" alt=\"")
                    .append(app.get("name")).append("\"></div>")
                    .append("<div class=\"b8cIId\"><a href=\"" + details + "\"><div class=\"WsMG1c\" title=\"")
                    .append(app.get("name")).append("\">").append(app.get("name")).append("</div></a></div>")
                    .append("<div class=\"b8cIId\"><a href=\"/store/apps/developer?id=" + DEVELOPER + "\"><div class=\"KoLSrc\">")
                    .append(app.get("developer")).append("</div></a></div>")
                    .append("<div class=\"b8cIId\"><a href=\"" + details + "\"><div class=\"description\">")
                    .append(app.get("name")).append("</div></a></div>")
                    .append("<div class=\"Z2nl8b\"><div class=\"pf5lIe\"><div aria-label=\"Rated ")
                    .append(app.get("rating")).append(" stars out of five stars\" role=\"img\"></div></div></div>")
                    .append("<div class=\"Vpfmgd\"><span class=\"VfPpfd\">").append(app.get("price")).append("</span></div>")
                    .append("</div>");
        }
        return page.append("</div></body></html>").toString();
    }

    /** An app's page; the version shown is the stubs.storeVersion knob. */
    static String detailsPage(String pkg) {
        String name = pkg;
        for (Map<String, String> app : Data.table("apps")) {
            if (pkg.equals(app.get("packageId"))) {
                name = app.get("name");
            }
        }
        String version = System.getProperty("stubs.storeVersion", "1.0");
        return "<!DOCTYPE html><html><head><title>" + name + " - Apps on Google Play</title></head><body>"
                + "<h1 itemprop=\"name\">" + name + "</h1>"
                + "<div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div>"
                + "<span class=\"htlgb\"><div itemprop=\"softwareVersion\">" + version + "</div></span></div>"
                + "</body></html>";
    }

    /** A small square PNG of one colour, chosen from the package name. */
    static byte[] icon(String pkg) throws IOException {
        int rgb = 0x404040 | (pkg.hashCode() & 0xBFBFBF);
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- www.nseindia.com -------------------------------------------------------------------

    static Object nse(String path, Map<String, String> query) {
        String index = query.get("index");
        switch (path) {
            case "/api/equity-stockIndices":
                return stockIndex(index);
            case "/api/live-analysis-variations":
                return "gainers".equals(index) || "loosers".equals(index) ? variations("gainers".equals(index)) : null;
            case "/api/live-analysis-most-active-securities":
                return mostActive("EQ", index);
            case "/api/live-analysis-most-active-sme":
                return mostActive("SME", index);
            case "/api/live-analysis-most-active-etf":
                return mostActive("ETF", index);
            case "/api/live-analysis-52Week":
                return "high".equals(index) || "low".equals(index) ? weekHighLow("high".equals(index)) : null;
            case "/api/live-analysis-price-band-hitter":
                return priceBand();
            case "/api/live-analysis-volume-gainers":
                return volumeGainers();
            case "/api/allIndices":
                return allIndices();
            case "/api/holiday-master":
                return holidays(query.get("type"));
            case "/api/market-data-pre-open":
                return preOpen(query.get("key"));
            default:
                return null;
        }
    }

    static Map<String, String> market() {
        return Data.table("market").get(0);
    }

    /**
     * Every answer takes its timestamp from the first row of the market table, so it stays the
     * same from request to request. The live API's timestamp advances as trading goes on.
     */
    static String timestamp() {
        return market().get("timestamp");
    }

    static List<Map<String, String>> stocks(Predicate<Map<String, String>> filter) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : Data.table("stocks")) {
            if (filter.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static boolean inIndex(Map<String, String> stock, String index) {
        return Arrays.asList(stock.get("indices").split("\\|")).contains(index);
    }

    static boolean fno(Map<String, String> stock) {
        return "true".equals(stock.get("fno"));
    }

    static double ltp(Map<String, String> stock) {
        return Data.num(stock, "lastPrice");
    }

    static double change(Map<String, String> stock) {
        return Data.round2(ltp(stock) - Data.num(stock, "previousClose"));
    }

    static double pChange(Map<String, String> stock) {
        double prev = Data.num(stock, "previousClose");
        return Data.round2((ltp(stock) - prev) / prev * 100);
    }

    static long volume(Map<String, String> stock) {
        return Long.parseLong(stock.get("totalTradedVolume"));
    }

    /** Traded value in rupees: volume times last price. */
    static double tradedValue(Map<String, String> stock) {
        return Data.round2(volume(stock) * ltp(stock));
    }

    /** Turnover in lakhs. */
    static double turnover(Map<String, String> stock) {
        return Data.round2(volume(stock) * ltp(stock) / 100000);
    }

    static Map<String, Object> counts(List<Map<String, String>> stocks) {
        int up = 0;
        int down = 0;
        for (Map<String, String> stock : stocks) {
            double change = change(stock);
            up += change > 0 ? 1 : 0;
            down += change < 0 ? 1 : 0;
        }
        return obj("declines", String.valueOf(down), "advances", String.valueOf(up),
                "unchanged", String.valueOf(stocks.size() - up - down));
    }

    /** An index's level, computed from its constituents (price weighted) or, without any, from pChange. */
    static Map<String, Object> indexLevel(Map<String, String> index) {
        List<Map<String, String>> members = stocks(s -> inIndex(s, index.get("index")));
        double prev = Data.num(index, "previousClose");
        double last;
        double open;
        double high;
        double low;
        if (members.isEmpty()) {
            last = Data.round2(prev * (1 + Data.num(index, "pChange") / 100));
            open = prev;
            high = Math.max(prev, last);
            low = Math.min(prev, last);
        } else {
            double base = sum(members, "previousClose");
            // Here a level moves with the plain sum of its members' prices, scaled by the index's
            // previous close. NSE's NIFTY indices are weighted by free-float market
            // capitalisation, so the same prices can give a different level here than on the live
            // index.
            last = Data.round2(prev * sum(members, "lastPrice") / base);
            open = Data.round2(prev * sum(members, "open") / base);
            high = Data.round2(prev * sum(members, "dayHigh") / base);
            low = Data.round2(prev * sum(members, "dayLow") / base);
        }
        double variation = Data.round2(last - prev);
        return obj("last", last, "variation", variation, "percentChange", Data.round2(variation / prev * 100),
                "open", open, "high", high, "low", low, "previousClose", prev, "members", members);
    }

    static double sum(List<Map<String, String>> rows, String key) {
        double total = 0;
        for (Map<String, String> row : rows) {
            total += Data.num(row, key);
        }
        return total;
    }

    static Map<String, String> indexRow(String name) {
        for (Map<String, String> index : Data.table("indices")) {
            if (index.get("index").equalsIgnoreCase(name)) {
                return index;
            }
        }
        return null;
    }

    static String timeVal(String timestamp) {
        return LocalDateTime.parse(timestamp, STAMP).format(TIME_VAL);
    }

    @SuppressWarnings("unchecked")
    static Object stockIndex(String name) {
        Map<String, String> index = name == null ? null : indexRow(name);
        if (index == null) {
            return null;
        }
        Map<String, Object> level = indexLevel(index);
        List<Map<String, String>> members = (List<Map<String, String>>) level.get("members");
        String stamp = timestamp();
        List<Object> data = new ArrayList<>();
        long volume = 0;
        double value = 0;
        for (Map<String, String> stock : members) {
            volume += volume(stock);
            value += tradedValue(stock);
            data.add(obj("priority", 0, "symbol", stock.get("symbol"), "identifier", stock.get("symbol") + "EQN",
                    "series", stock.get("series"), "open", Data.num(stock, "open"), "dayHigh", Data.num(stock, "dayHigh"),
                    "dayLow", Data.num(stock, "dayLow"), "lastPrice", ltp(stock),
                    "previousClose", Data.num(stock, "previousClose"), "change", change(stock), "pChange", pChange(stock),
                    "ffmc", Data.num(stock, "ffmc"), "yearHigh", Math.max(Data.num(stock, "high52"), Data.num(stock, "dayHigh")),
                    "yearLow", Math.min(Data.num(stock, "low52"), Data.num(stock, "dayLow")),
                    "totalTradedVolume", volume(stock), "totalTradedValue", tradedValue(stock), "lastUpdateTime", stamp,
                    "meta", obj("symbol", stock.get("symbol"), "companyName", stock.get("companyName"),
                            "industry", stock.get("industry"), "isin", stock.get("isin"), "isFNOSec", fno(stock))));
        }
        Map<String, String> market = market();
        String indexName = index.get("index");
        // The marketStatus block always says Closed, whatever the timestamp. The live API reports
        // Open during trading hours.
        return obj("name", indexName,
                "advance", counts(members),
                "timestamp", stamp,
                "data", data,
                "metadata", obj("indexName", indexName, "open", level.get("open"), "high", level.get("high"),
                        "low", level.get("low"), "previousClose", level.get("previousClose"), "last", level.get("last"),
                        "percChange", level.get("percentChange"), "change", level.get("variation"),
                        "timeVal", timeVal(stamp), "totalTradedVolume", volume, "totalTradedValue", Data.round2(value)),
                "marketStatus", obj("market", "Capital Market", "marketStatus", "Closed",
                        "tradeDate", market.get("tradeDate"), "index", indexName, "last", level.get("last"),
                        "variation", level.get("variation"), "percentChange", level.get("percentChange"),
                        "marketStatusMessage", market.get("marketStatusMessage")));
    }

    /** Gainers (rising only, by % change descending) or losers (falling only, ascending) per group. */
    static Object variations(boolean gainers) {
        Map<String, Predicate<Map<String, String>>> groups = new LinkedHashMap<>();
        Predicate<Map<String, String>> equity = s -> !"ETF".equals(s.get("segment"));
        groups.put("NIFTY", s -> inIndex(s, "NIFTY 50"));
        groups.put("BANKNIFTY", s -> inIndex(s, "NIFTY BANK"));
        groups.put("NIFTYNEXT50", s -> inIndex(s, "NIFTY NEXT 50"));
        groups.put("SecGtr20", equity.and(s -> ltp(s) >= 20));
        groups.put("SecLwr20", equity.and(s -> ltp(s) < 20));
        groups.put("FOSec", LocalServer::fno);
        groups.put("allSec", equity);
        String stamp = timestamp();
        Map<String, Object> root = new LinkedHashMap<>();
        for (Map.Entry<String, Predicate<Map<String, String>>> group : groups.entrySet()) {
            List<Map<String, String>> rows = stocks(group.getValue().and(s -> gainers ? change(s) > 0 : change(s) < 0));
            Comparator<Map<String, String>> order = Comparator.comparingDouble(LocalServer::pChange);
            rows.sort(gainers ? order.reversed() : order);
            List<Object> data = new ArrayList<>();
            for (Map<String, String> s : rows) {
                data.add(obj("symbol", s.get("symbol"), "series", s.get("series"), "open_price", Data.num(s, "open"),
                        "high_price", Data.num(s, "dayHigh"), "low_price", Data.num(s, "dayLow"), "ltp", ltp(s),
                        "prev_price", Data.num(s, "previousClose"), "net_price", pChange(s),
                        "trade_quantity", volume(s), "turnover", turnover(s), "market_type", "N"));
            }
            root.put(group.getKey(), obj("timestamp", stamp, "data", data));
        }
        return root;
    }

    /** Most active of one segment, by traded volume or by traded value, descending. */
    static Object mostActive(String segment, String index) {
        if (!"volume".equals(index) && !"value".equals(index)) {
            return null;
        }
        List<Map<String, String>> rows = stocks(s -> segment.equals(s.get("segment")));
        rows.sort(Comparator.comparingDouble((Map<String, String> s) ->
                "volume".equals(index) ? volume(s) : tradedValue(s)).reversed());
        List<Object> data = new ArrayList<>();
        for (Map<String, String> s : rows) {
            data.add(obj("symbol", s.get("symbol"), "identifier", s.get("symbol") + "EQN", "series", s.get("series"),
                    "open", Data.num(s, "open"), "dayHigh", Data.num(s, "dayHigh"), "dayLow", Data.num(s, "dayLow"),
                    "lastPrice", ltp(s), "previousClose", Data.num(s, "previousClose"), "change", change(s),
                    "pChange", pChange(s), "totalTradedVolume", volume(s), "totalTradedValue", tradedValue(s),
                    "exDate", "-", "lastUpdateTime", timestamp()));
        }
        return obj("timestamp", timestamp(), "data", data);
    }

    /** New 52-week highs (day high above the previous high52) or lows, split at a last price of 20. */
    static Object weekHighLow(boolean high) {
        List<Map<String, String>> rows = stocks(s -> high ? Data.num(s, "dayHigh") > Data.num(s, "high52")
                : Data.num(s, "dayLow") < Data.num(s, "low52"));
        List<Object> above = new ArrayList<>();
        List<Object> below = new ArrayList<>();
        for (Map<String, String> s : rows) {
            Object row = obj("symbol", s.get("symbol"), "series", s.get("series"), "ltp", ltp(s), "change", change(s), "pChange", pChange(s),
                    "new52WHL", Data.num(s, high ? "dayHigh" : "dayLow"), "prev52WHL", Data.num(s, high ? "high52" : "low52"),
                    "prevHLDate", s.get(high ? "high52Date" : "low52Date"));
            (ltp(s) >= 20 ? above : below).add(row);
        }
        return obj("high", high ? rows.size() : 0, "low", high ? 0 : rows.size(), "timestamp", timestamp(),
                "dataLtpGreater20", above, "dataLtpLess20", below);
    }

    static boolean hitsUpper(Map<String, String> s) {
        return !"No Band".equals(s.get("priceBand")) && Data.num(s, "dayHigh") >= band(s, 1) - 0.001;
    }

    static boolean hitsLower(Map<String, String> s) {
        return !"No Band".equals(s.get("priceBand")) && Data.num(s, "dayLow") <= band(s, -1) + 0.001;
    }

    static double band(Map<String, String> s, int side) {
        return Data.round2(Data.num(s, "previousClose") * (1 + side * Data.num(s, "priceBand") / 100));
    }

    /** Stocks whose day high reached the upper band, whose day low reached the lower band, or both. */
    static Object priceBand() {
        Map<String, Predicate<Map<String, String>>> kinds = new LinkedHashMap<>();
        kinds.put("upper", LocalServer::hitsUpper);
        kinds.put("lower", LocalServer::hitsLower);
        kinds.put("both", s -> hitsUpper(s) && hitsLower(s));
        Map<String, Predicate<Map<String, String>>> groups = new LinkedHashMap<>();
        groups.put("AllSec", s -> true);
        groups.put("SecGtr20", s -> ltp(s) >= 20);
        groups.put("SecLwr20", s -> ltp(s) < 20);
        Map<String, Object> root = new LinkedHashMap<>();
        for (Map.Entry<String, Predicate<Map<String, String>>> kind : kinds.entrySet()) {
            Map<String, Object> byGroup = new LinkedHashMap<>();
            for (Map.Entry<String, Predicate<Map<String, String>>> group : groups.entrySet()) {
                List<Object> data = new ArrayList<>();
                for (Map<String, String> s : stocks(kind.getValue().and(group.getValue()))) {
                    data.add(obj("symbol", s.get("symbol"), "series", s.get("series"), "ltp", ltp(s),
                            "change", change(s), "pChange", pChange(s), "priceBand", s.get("priceBand"),
                            "highPrice", Data.num(s, "dayHigh"), "lowPrice", Data.num(s, "dayLow"),
                            "totalTradedVol", volume(s), "turnover", turnover(s)));
                }
                byGroup.put(group.getKey(), obj("timestamp", timestamp(), "data", data));
            }
            root.put(kind.getKey(), byGroup);
        }
        return root;
    }

    /** Stocks trading at least twice their one-week average volume, biggest spurt first. */
    static Object volumeGainers() {
        List<Map<String, String>> rows = stocks(s -> volume(s) >= 2 * Data.num(s, "week1AvgVolume"));
        rows.sort(Comparator.comparingDouble((Map<String, String> s) -> volume(s) / Data.num(s, "week1AvgVolume")).reversed());
        List<Object> data = new ArrayList<>();
        for (Map<String, String> s : rows) {
            data.add(obj("symbol", s.get("symbol"), "companyName", s.get("companyName"), "volume", volume(s),
                    "week1AvgVolume", Long.parseLong(s.get("week1AvgVolume")),
                    "week1volChange", Data.round2(volume(s) / Data.num(s, "week1AvgVolume")),
                    "week2AvgVolume", Long.parseLong(s.get("week2AvgVolume")),
                    "week2volChange", Data.round2(volume(s) / Data.num(s, "week2AvgVolume")),
                    "ltp", ltp(s), "pChange", pChange(s), "turnover", turnover(s)));
        }
        return obj("timestamp", timestamp(), "data", data);
    }

    @SuppressWarnings("unchecked")
    static Object allIndices() {
        List<Object> data = new ArrayList<>();
        int up = 0;
        int down = 0;
        List<Map<String, String>> indices = Data.table("indices");
        for (Map<String, String> index : indices) {
            Map<String, Object> level = indexLevel(index);
            double variation = (Double) level.get("variation");
            up += variation > 0 ? 1 : 0;
            down += variation < 0 ? 1 : 0;
            Map<String, Object> row = obj("key", index.get("key"), "index", index.get("index"),
                    "indexSymbol", index.get("index"), "last", level.get("last"), "variation", variation,
                    "percentChange", level.get("percentChange"), "open", level.get("open"), "high", level.get("high"),
                    "low", level.get("low"), "previousClose", level.get("previousClose"),
                    "pe", blankToNull(index.get("pe")), "pb", blankToNull(index.get("pb")), "dy", blankToNull(index.get("dy")));
            row.putAll(counts((List<Map<String, String>>) level.get("members")));
            data.add(row);
        }
        return obj("data", data, "timestamp", timestamp(), "advances", up, "declines", down,
                "unchanged", indices.size() - up - down);
    }

    static Object blankToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** Trading or clearing holidays, both under "CM"; the week day is computed from the date. */
    static Object holidays(String type) {
        if (!"trading".equals(type) && !"clearing".equals(type)) {
            return null;
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> day : Data.table("holidays")) {
            if (type.equals(day.get("type"))) {
                String weekDay = LocalDate.parse(day.get("tradingDate"), DAY).getDayOfWeek()
                        .getDisplayName(TextStyle.FULL, Locale.ENGLISH);
                rows.add(obj("tradingDate", day.get("tradingDate"), "weekDay", weekDay,
                        "description", day.get("description"), "Sr_no", rows.size() + 1));
            }
        }
        // Only the CM segment key is filled. The live holiday-master answer also lists holidays
        // under keys for NSE's other segments.
        return obj("CM", rows);
    }

    /** Pre-open session: the open price is the equilibrium price, a fortieth of the day's volume matched. */
    static Object preOpen(String key) {
        Map<String, Predicate<Map<String, String>>> keys = new LinkedHashMap<>();
        keys.put("NIFTY", s -> inIndex(s, "NIFTY 50"));
        keys.put("BANKNIFTY", s -> inIndex(s, "NIFTY BANK"));
        keys.put("SME", s -> "SME".equals(s.get("segment")));
        keys.put("FO", LocalServer::fno);
        keys.put("OTHERS", s -> !fno(s) && !"SME".equals(s.get("segment")));
        keys.put("ALL", s -> true);
        if (key == null || !keys.containsKey(key)) {
            return null;
        }
        List<Object> data = new ArrayList<>();
        int up = 0;
        int down = 0;
        for (Map<String, String> s : stocks(keys.get(key))) {
            double iep = Data.num(s, "open");
            double prev = Data.num(s, "previousClose");
            double change = Data.round2(iep - prev);
            long quantity = volume(s) / 40;
            up += change > 0 ? 1 : 0;
            down += change < 0 ? 1 : 0;
            data.add(obj("metadata", obj("symbol", s.get("symbol"), "identifier", s.get("symbol") + "EQN",
                            "purpose", null, "lastPrice", iep, "iep", iep, "change", change,
                            "pChange", Data.round2(change / prev * 100), "previousClose", prev,
                            "finalQuantity", quantity, "totalTurnover", Data.round2(quantity * iep), "marketCap", "-",
                            "yearHigh", Data.num(s, "high52"), "yearLow", Data.num(s, "low52")),
                    "detail", obj("preOpenMarket", obj("IEP", iep, "totalTradedVolume", quantity, "finalPrice", iep,
                            "finalQuantity", quantity, "lastUpdateTime", timestamp()))));
        }
        return obj("declines", down, "unchanged", data.size() - up - down, "data", data, "advances", up);
    }

    // ---- JSON -------------------------------------------------------------------------------

    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            List<?> items = (List<?>) value;
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                write(out, items.get(i));
            }
            out.append(']');
        } else if (value instanceof Double) {
            out.append(BigDecimal.valueOf((Double) value).toPlainString());
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }
}
