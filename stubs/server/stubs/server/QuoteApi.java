// Stand-in for www.nseindia.com's quote, derivative and snapshot answers: computed from stubs/data.
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.LocalServer.json;
import static stubs.server.LocalServer.obj;

/**
 * Answers the quote pages (new API and the old GetQuote.jsp site), the derivative quote, the option
 * chains and the business-growth and large-deal snapshots. Every figure comes from stubs/data:
 * stocks.csv (prices), contracts.csv (expiries and strike steps), tbg.csv and deals.csv; the time
 * stamp (market.csv) and the index levels (indices.csv) are LocalServer's.
 */
final class QuoteApi {

    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=UTF-8";

    private static final double TICK = 0.05;
    private static final double RATE = 0.06;

    private QuoteApi() {
    }

    /** {content type, body} for the request, or null when this part does not serve it. */
    static String[] answer(String host, String path, Map<String, String> query) {
        if (host == null || !host.startsWith("www.nseindia.com")) {
            return null;
        }
        String symbol = query.get("symbol") == null ? null : query.get("symbol").trim().toUpperCase(Locale.ROOT);
        Object body;
        switch (path) {
            case "/api/quote-equity":
                Map<String, String> stock = stock(symbol);
                if (stock == null) {
                    return null;
                }
                body = "trade_info".equals(query.get("section")) ? tradeInfo(stock) : quote(stock);
                break;
            case "/live_market/dynaContent/live_watch/get_quote/GetQuote.jsp":
                return new String[] {HTML, quotePage(stock(symbol))};
            case "/live_market/dynaContent/live_watch/get_quote/getPEDetails.jsp":
                stock = stock(symbol);
                if (stock == null) {
                    return null;
                }
                body = obj("sector", stock.get("industry"), "sectorPE", orDash(stock.get("sectorPe")),
                        "PE", orDash(stock.get("pe")));
                break;
            case "/api/quote-derivative":
                stock = stock(symbol);
                if (stock == null) {
                    return null;
                }
                body = derivatives(stock);
                break;
            case "/api/option-chain-indices":
                body = indexChain(symbol);
                break;
            case "/api/option-chain-equities":
                stock = stock(symbol);
                body = stock == null || !isFno(stock) ? obj() : stockChain(stock);
                break;
            case "/api/snapshot-derivatives-old":
                body = businessGrowth();
                break;
            case "/api/snapshot-capital-market-largedeal":
                body = largeDeals();
                break;
            default:
                return null;
        }
        return new String[] {JSON, json(body)};
    }

    // ---- tables

    static Map<String, String> stock(String symbol) {
        if (symbol == null) {
            return null;
        }
        for (Map<String, String> row : Data.table("stocks")) {
            if (row.get("symbol").equalsIgnoreCase(symbol)) {
                return row;
            }
        }
        return null;
    }

    static boolean isFno(Map<String, String> stock) {
        return Boolean.parseBoolean(stock.get("fno"));
    }

    /** The contracts.csv row for the underlying: its own row, else the stock row for its price. */
    static Map<String, String> contract(String underlying, double price) {
        Map<String, String> found = null;
        for (Map<String, String> row : Data.table("contracts")) {
            if (row.get("underlying").equals(underlying)) {
                return row;
            }
            if (row.get("underlying").equals("STOCKS") && Data.num(row, "minPrice") <= price) {
                found = row;
            }
        }
        return found;
    }

    static String[] expiries(Map<String, String> contract) {
        return contract.get("expiryDates").split("\\|");
    }

    /** Years from the time stamp to the expiry day's close. */
    static double years(String expiry) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
            long ms = format.parse(expiry + " 15:30:00").getTime() - format.parse(asOn()).getTime();
            return Math.max(ms, 86400000L) / (365 * 86400000.0);
        } catch (ParseException e) {
            throw new IllegalStateException("bad expiry " + expiry, e);
        }
    }

    // ---- equity quote

    static Map<String, Object> quote(Map<String, String> s) {
        double last = Data.num(s, "lastPrice");
        double prev = Data.num(s, "previousClose");
        Map<String, Object> metadata = obj("series", s.get("series"), "symbol", s.get("symbol"),
                "isin", s.get("isin"), "status", "Listed", "identifier", s.get("symbol") + s.get("series") + "N",
                "lastUpdateTime", asOn());
        if (isNumber(s.get("pe")) && isNumber(s.get("sectorPe"))) {
            metadata.put("pdSymbolPe", Data.num(s, "pe"));
            metadata.put("pdSectorPe", Data.num(s, "sectorPe"));
        }
        metadata.put("pdSectorInd", s.get("industry"));
        double[] band = band(s);
        return obj(
                "info", obj("symbol", s.get("symbol"), "companyName", s.get("companyName"),
                        "industry", s.get("industry"), "isFNOSec", isFno(s), "isin", s.get("isin")),
                "metadata", metadata,
                "securityInfo", obj("faceValue", Data.num(s, "faceValue")),
                "priceInfo", obj("lastPrice", last, "change", Data.round2(last - prev),
                        "pChange", Data.round2((last - prev) * 100 / prev), "previousClose", prev,
                        "open", Data.num(s, "open"), "close", last, "vwap", vwap(s),
                        "lowerCP", String.format(Locale.US, "%.2f", band[0]),
                        "upperCP", String.format(Locale.US, "%.2f", band[1]),
                        "pPriceBand", s.get("priceBand"), "basePrice", prev,
                        "intraDayHighLow", obj("min", Data.num(s, "dayLow"), "max", Data.num(s, "dayHigh"),
                                "value", last),
                        "weekHighLow", obj("min", Data.num(s, "low52"), "minDate", s.get("low52Date"),
                                "max", Data.num(s, "high52"), "maxDate", s.get("high52Date"), "value", last)));
    }

    static Map<String, Object> tradeInfo(Map<String, String> s) {
        long[][] depth = depth(s);
        double[][] prices = depthPrices(s);
        List<Object> bid = new ArrayList<>();
        List<Object> ask = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            bid.add(obj("price", prices[0][i], "quantity", depth[0][i]));
            ask.add(obj("price", prices[1][i], "quantity", depth[1][i]));
        }
        long volume = (long) Data.num(s, "totalTradedVolume");
        return obj(
                "marketDeptOrderBook", obj("totalBuyQuantity", sum(depth[0]), "totalSellQuantity", sum(depth[1]),
                        "bid", bid, "ask", ask),
                "tradeInfo", obj("totalTradedVolume", volume, "totalTradedValue", LocalServer.turnover(s),
                        "ffmc", Data.num(s, "ffmc")));
    }

    /** The old site's quote page: the quote is JSON text inside the element responseDiv. */
    static String quotePage(Map<String, String> s) {
        List<Object> data = new ArrayList<>();
        if (s != null) {
            double last = Data.num(s, "lastPrice");
            double prev = Data.num(s, "previousClose");
            double[] band = band(s);
            Map<String, Object> q = obj("symbol", s.get("symbol"), "companyName", s.get("companyName"),
                    "isinCode", s.get("isin"), "series", s.get("series"),
                    "lastPrice", price(last), "change", price(last - prev),
                    "pChange", String.format(Locale.US, "%.2f", (last - prev) * 100 / prev),
                    "previousClose", price(prev), "open", price(Data.num(s, "open")),
                    "dayHigh", price(Data.num(s, "dayHigh")), "dayLow", price(Data.num(s, "dayLow")),
                    "closePrice", price(last), "averagePrice", price(vwap(s)),
                    "totalTradedVolume", String.format(Locale.US, "%,d", (long) Data.num(s, "totalTradedVolume")),
                    "totalTradedValue", price(LocalServer.turnover(s)), "cm_ffm", price(Data.num(s, "ffmc") / 100),
                    "high52", price(Data.num(s, "high52")), "low52", price(Data.num(s, "low52")),
                    "cm_adj_high_dt", s.get("high52Date"), "cm_adj_low_dt", s.get("low52Date"),
                    "pricebandupper", price(band[1]), "pricebandlower", price(band[0]),
                    "faceValue", price(Data.num(s, "faceValue")));
            long[][] depth = depth(s);
            double[][] prices = depthPrices(s);
            for (int i = 0; i < 5; i++) {
                q.put("buyQuantity" + (i + 1), String.format(Locale.US, "%,d", depth[0][i]));
                q.put("buyPrice" + (i + 1), price(prices[0][i]));
                q.put("sellQuantity" + (i + 1), String.format(Locale.US, "%,d", depth[1][i]));
                q.put("sellPrice" + (i + 1), price(prices[1][i]));
            }
            q.put("totalBuyQuantity", String.format(Locale.US, "%,d", sum(depth[0])));
            q.put("totalSellQuantity", String.format(Locale.US, "%,d", sum(depth[1])));
            data.add(q);
        }
        String json = json(obj("tradedDate", asOnDate(), "data", data, "optLink", "",
                "lastUpdateTime", asOn().toUpperCase(Locale.ROOT)));
        return "<!DOCTYPE html>\n<html><head><title>Get Quote</title></head><body>\n"
                + "<div id=\"responseDiv\" style=\"display:none\">"
                + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</div>\n</body></html>\n";
    }

    /** Lower and upper circuit: LocalServer's band; "No Band" stocks get a 10 % operating range. */
    static double[] band(Map<String, String> s) {
        if (isNumber(s.get("priceBand"))) {
            return new double[] {LocalServer.band(s, -1), LocalServer.band(s, 1)};
        }
        double prev = Data.num(s, "previousClose");
        return new double[] {Data.round2(prev * 0.9), Data.round2(prev * 1.1)};
    }

    static double vwap(Map<String, String> s) {
        // The VWAP the exchange reports is weighted by traded volume. Here it is only the plain
        // mean of high, low and last, so it can differ from a live quote. For example, high 110,
        // low 100 and last 105 give 105.00.
        return Data.round2((Data.num(s, "dayHigh") + Data.num(s, "dayLow") + Data.num(s, "lastPrice")) / 3);
    }

    /** Quantities of the five best bids ([0]) and asks ([1]). */
    static long[][] depth(Map<String, String> s) {
        // A live order book comes from resting orders, but these quantities are made up. Each is
        // unit times 1 to 9, and the multiplier comes from the hash of symbol, side and level, so
        // the same symbol shows the same book on every request. For example, a volume of 1,000,000
        // gives unit 501, so each level holds 501 to 4,509.
        long unit = (long) Data.num(s, "totalTradedVolume") / 2000 + 1;
        long[][] q = new long[2][5];
        for (int i = 0; i < 5; i++) {
            q[0][i] = unit * (1 + spread(s.get("symbol") + "bid" + i, 9));
            q[1][i] = unit * (1 + spread(s.get("symbol") + "ask" + i, 9));
        }
        return q;
    }

    /** Bids from the last price down, asks from one tick above it up. */
    static double[][] depthPrices(Map<String, String> s) {
        double last = ticks(Data.num(s, "lastPrice"));
        double[][] p = new double[2][5];
        for (int i = 0; i < 5; i++) {
            // The levels sit exactly one tick apart around the last price rounded to the tick,
            // which a live book need not do. For example, last 100.02 rounds to 100.00, so the
            // bids run 100.00 down to 99.80 and the asks run 100.05 up to 100.25.
            p[0][i] = Data.round2(last - TICK * i);
            p[1][i] = Data.round2(last + TICK * (i + 1));
        }
        return p;
    }

    // ---- derivatives

    static Map<String, Object> derivatives(Map<String, String> s) {
        String symbol = s.get("symbol");
        double last = Data.num(s, "lastPrice");
        List<Object> expiryDates = new ArrayList<>();
        List<Object> contracts = new ArrayList<>();
        if (isFno(s)) {
            Map<String, String> c = contract(symbol, last);
            double step = Data.num(c, "strikeStep");
            double atm = Math.round(last / step) * step;
            // These are not traded prices. Every option price is a Black-Scholes value at a flat
            // 30 % volatility, and each future is the stock's price times 1 + 6 % a year to
            // expiry.
            double iv = 0.30;
            for (String expiry : expiries(c)) {
                expiryDates.add(expiry);
                double carry = 1 + RATE * years(expiry);
                contracts.add(instrument("Stock Futures", expiry, "-", 0,
                        new double[] {Data.num(s, "open") * carry, Data.num(s, "dayHigh") * carry,
                                Data.num(s, "dayLow") * carry, last * carry, Data.num(s, "previousClose") * carry}));
            }
            for (String expiry : expiries(c)) {
                double t = years(expiry);
                for (int k = -2; k <= 2; k++) {
                    double strike = Data.round2(atm + k * step);
                    for (boolean call : new boolean[] {true, false}) {
                        double high = option(call, call ? Data.num(s, "dayHigh") : Data.num(s, "dayLow"), strike, t, iv);
                        double low = option(call, call ? Data.num(s, "dayLow") : Data.num(s, "dayHigh"), strike, t, iv);
                        contracts.add(instrument("Stock Options", expiry, call ? "Call" : "Put", strike,
                                new double[] {option(call, Data.num(s, "open"), strike, t, iv), high, low,
                                        option(call, last, strike, t, iv),
                                        option(call, Data.num(s, "previousClose"), strike, t, iv)}));
                    }
                }
            }
        }
        return obj("info", obj("symbol", symbol, "companyName", s.get("companyName"), "isFNOSec", isFno(s)),
                "fut_timestamp", asOn(), "opt_timestamp", asOn(), "underlyingValue", last,
                "expiryDates", expiryDates, "stocks", contracts);
    }

    /** One contract; prices are open, high, low, last and previous close. */
    static Map<String, Object> instrument(String type, String expiry, String optionType, double strike, double[] p) {
        double open = ticks(p[0]);
        double last = ticks(p[3]);
        double prev = ticks(p[4]);
        double high = Math.max(ticks(p[1]), Math.max(open, last));
        double low = Math.min(ticks(p[2]), Math.min(open, last));
        return obj("metadata", obj("instrumentType", type, "expiryDate", expiry, "optionType", optionType,
                "strikePrice", strike, "openPrice", open, "highPrice", high, "lowPrice", low, "closePrice", last,
                "prevClose", prev, "lastPrice", last, "change", Data.round2(last - prev),
                "pChange", prev == 0 ? 0.0 : Data.round2((last - prev) * 100 / prev)));
    }

    // ---- option chains

    /** Index chains: NIFTY, BANKNIFTY, NIFTYIT and any other underlying contracts.csv lists with an index. */
    static Map<String, Object> indexChain(String symbol) {
        Map<String, String> c = symbol == null ? null : contract(symbol, Double.MAX_VALUE);
        if (c == null || c.get("index").isEmpty()) {
            return obj();
        }
        double[] value = indexValue(c.get("index"));
        if (value[0] <= 0) {
            return obj();
        }
        return chain(symbol, c, value[0], value[1], value[2], 0.15, 10);
    }

    static Map<String, Object> stockChain(Map<String, String> s) {
        double last = Data.num(s, "lastPrice");
        return chain(s.get("symbol"), contract(s.get("symbol"), last), last, Data.num(s, "previousClose"),
                Data.num(s, "totalTradedVolume"), 0.30, 7);
    }

    /** Last value and previous close of an index (LocalServer's level) and its constituents' volume. */
    static double[] indexValue(String index) {
        Map<String, String> row = LocalServer.indexRow(index);
        if (row == null) {
            return new double[] {0, 0, 0};
        }
        Map<String, Object> level = LocalServer.indexLevel(row);
        @SuppressWarnings("unchecked")
        List<Map<String, String>> members = (List<Map<String, String>>) level.get("members");
        return new double[] {(Double) level.get("last"), (Double) level.get("previousClose"),
                LocalServer.sum(members, "totalTradedVolume")};
    }

    /**
     * The chain of the nearest expiry, strikes ascending around the at-the-money strike. Prices are
     * Black-Scholes values with a volatility smile; open interest peaks out of the money on each side,
     * the puts' scaled by a fixed per-underlying put-call ratio.
     */
    static Map<String, Object> chain(String symbol, Map<String, String> c, double value, double prev,
                                     double volume, double baseIv, int wings) {
        double step = Data.num(c, "strikeStep");
        double atm = Math.round(value / step) * step;
        String expiry = expiries(c)[0];
        double t = years(expiry);
        double baseOi = Math.max(volume / 1000, 1000);
        List<Object> data = new ArrayList<>();
        long[] totals = new long[4];
        for (int k = -wings; k <= wings; k++) {
            double strike = Data.round2(atm + k * step);
            double moneyness = Math.log(strike / value);
            double iv = baseIv * (1 + 2 * Math.abs(moneyness) + 4 * moneyness * moneyness);
            Map<String, Object> row = obj("strikePrice", strike, "expiryDate", expiry);
            for (boolean call : new boolean[] {true, false}) {
                double dist = (strike - atm) / step * (call ? 1 : -1);
                double weight = call ? 1 : 0.7 + spread(symbol + "pcr", 60) / 100.0;
                // Open interest is synthetic rather than exchange data. It follows a bell curve
                // that peaks where dist is 2, which is two strikes out of the money on each side,
                // and it is rounded to lots of 50. For example, baseOi 1000 and weight 1 give 1000
                // at the peak and about 800 one strike nearer the money.
                long oi = Math.round(baseOi * weight * Math.exp(-(dist - 2) * (dist - 2) / 18) / 50) * 50;
                long changeOi = Math.round(oi * (dist - 1) / 10.0 / 50) * 50;
                long traded = Math.round(oi * 2 / (1 + Math.abs(dist) / 2) / 50) * 50;
                double ltp = ticks(option(call, value, strike, t, iv));
                double before = ticks(option(call, prev, strike, t, iv));
                double gap = Math.max(TICK, ticks(ltp * 0.005));
                long bidQty = ltp == 0 ? 0 : 50L * (1 + spread(symbol + strike + call + "bid", 20));
                long askQty = 50L * (1 + spread(symbol + strike + call + "ask", 20));
                row.put(call ? "CE" : "PE", obj("strikePrice", strike, "expiryDate", expiry, "underlying", symbol,
                        "openInterest", (double) oi, "changeinOpenInterest", (double) changeOi,
                        "totalTradedVolume", traded, "impliedVolatility", Data.round2(iv * 100),
                        "lastPrice", ltp, "change", Data.round2(ltp - before),
                        "pChange", before == 0 ? 0.0 : Data.round2((ltp - before) * 100 / before),
                        "bidQty", bidQty, "bidprice", ltp == 0 ? 0.0 : Data.round2(Math.max(ltp - gap, 0)),
                        "askQty", askQty, "askPrice", Data.round2(ltp + gap), "underlyingValue", value));
                totals[call ? 0 : 2] += oi;
                totals[call ? 1 : 3] += traded;
            }
            data.add(row);
        }
        List<Object> expiryDates = new ArrayList<>();
        for (String e : expiries(c)) {
            expiryDates.add(e);
        }
        return obj("records", obj("expiryDates", expiryDates, "timestamp", asOn(), "underlyingValue", value),
                "filtered", obj("data", data, "CE", obj("totOI", totals[0], "totVol", totals[1]),
                        "PE", obj("totOI", totals[2], "totVol", totals[3])));
    }

    /** Black-Scholes price with the carry rate RATE. */
    static double option(boolean call, double spot, double strike, double years, double vol) {
        double sd = vol * Math.sqrt(years);
        double d1 = (Math.log(spot / strike) + (RATE + vol * vol / 2) * years) / sd;
        double d2 = d1 - sd;
        double discounted = strike * Math.exp(-RATE * years);
        return call ? spot * cnd(d1) - discounted * cnd(d2) : discounted * cnd(-d2) - spot * cnd(-d1);
    }

    /** Standard normal distribution (Abramowitz and Stegun 26.2.17). */
    static double cnd(double x) {
        double k = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? 1 - tail : tail;
    }

    // ---- snapshots

    /** Business growth: tbg.csv rows per segment; each segment's totals are the sums of its rows. */
    static Map<String, Object> businessGrowth() {
        Map<String, Object> tbg = new LinkedHashMap<>();
        for (Map<String, String> row : Data.table("tbg")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> segment = (Map<String, Object>) tbg.get(row.get("segment"));
            if (segment == null) {
                segment = obj("metadata", obj("volume", 0L, "value", 0.0), "details", new ArrayList<Object>());
                tbg.put(row.get("segment"), segment);
            }
            long contracts = (long) Data.num(row, "contracts");
            double value = Data.num(row, "value");
            @SuppressWarnings("unchecked")
            Map<String, Object> metadata = (Map<String, Object>) segment.get("metadata");
            metadata.put("volume", (Long) metadata.get("volume") + contracts);
            metadata.put("value", Data.round2((Double) metadata.get("value") + value));
            @SuppressWarnings("unchecked")
            List<Object> details = (List<Object>) segment.get("details");
            details.add(obj("name", row.get("name"), "totalTradedQauntity", contracts, "value", value));
        }
        return obj("timestamp", asOn(), "tbg", tbg);
    }

    /**
     * Bulk and block deals of deals.csv, for the stocks stocks.csv lists: the company name comes from
     * there and the traded price (watp) is the stock's day average.
     */
    static Map<String, Object> largeDeals() {
        List<Object> bulk = new ArrayList<>();
        List<Object> block = new ArrayList<>();
        for (Map<String, String> row : Data.table("deals")) {
            Map<String, String> s = stock(row.get("symbol"));
            if (s == null) {
                continue;
            }
            Map<String, Object> deal = obj("date", asOnDate(), "symbol", s.get("symbol"), "name", s.get("companyName"),
                    "clientName", row.get("clientName"), "buySell", row.get("buySell"), "qty", row.get("qty"),
                    "watp", String.format(Locale.US, "%.2f", vwap(s)), "remarks", "-");
            (row.get("kind").equalsIgnoreCase("BLOCK") ? block : bulk).add(deal);
        }
        return obj("as_on_date", asOnDate(), "BULK_DEALS_DATA", bulk, "BLOCK_DEALS_DATA", block,
                "SHORT_DEALS_DATA", new ArrayList<Object>());
    }

    // ---- helpers

    /** The time stamp of the data: the close of its trading day. */
    static String asOn() {
        return LocalServer.timestamp();
    }

    static String asOnDate() {
        return asOn().substring(0, 11);
    }

    static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String orDash(String text) {
        return text == null || text.isEmpty() ? "-" : text;
    }

    /** Rounded to the 0.05 tick. */
    static double ticks(double price) {
        return Data.round2(Math.round(price / TICK) * TICK);
    }

    /** The old site's price text: thousands separators and two decimals. */
    static String price(double value) {
        return String.format(Locale.US, "%,.2f", value);
    }

    static long sum(long[] values) {
        long total = 0;
        for (long v : values) {
            total += v;
        }
        return total;
    }

    /** A fixed number from 0 to range-1 for the key. */
    static int spread(String key, int range) {
        return (key.hashCode() & 0x7fffffff) % range;
    }
}
