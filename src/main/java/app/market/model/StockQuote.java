/*
 * Shared string-only row model for the market lists, with no behaviour. The constituents screen
 * fills symbol, lastPrice, change and pChange. The deals screen fills symbol, clientName, buySell,
 * tradeQuantity, price and dealType. Several fields hold overlapping ideas, for example lastPrice,
 * ltp and last, so each screen must read the same field it wrote.
 */
package app.market.model;

/**
 * One row of any of the market lists: each screen fills the fields its feed gives and leaves the
 * others null.
 */
public class StockQuote {
    /**
     * Every click listener in these screens reads this field and passes it as the "myScrip" extra
     * to StockActivity.
     */
    public String symbol;
    public String companyName;
    public String series;
    public String ltp;
    public String lastPrice;
    public String last;
    public String open;
    public String dayHigh;
    public String dayLow;
    public String previousClose;
    public String change;
    public String pChange;
    public String percentChange;
    public String netPrice;
    public String variation;
    public String volume;
    /**
     * The deals screen stores the feed's "qty" value here.
     */
    public String tradeQuantity;
    public String totalVolume;
    public String totalValue;
    public String turnover;
    public String valueInLakhs;
    public String finalQuantity;
    public String iep;
    public String indexName;
    public String indexSymbol;
    public String pe;
    public String pb;
    public String dy;
    public String description;
    public String exDate;
    public String tradingDate;
    public String weekDay;
    public String new52WHL;
    public String prev52WHL;
    public String prevHLDate;
    public String newHighLow;
    public String prevHighLow;
    public String prevHighLowDate;
    public String week1AvgVolume;
    public String week1VolChange;
    public String week2AvgVolume;
    public String week2VolChange;
    public String priceBand;
    public String clientName;
    public String buySell;
    /**
     * The deals screen stores the feed's "watp" value here.
     */
    public String price;
    /**
     * The deals screen sets "Bulk" or "Block" here, depending on which array the deal came from.
     */
    public String dealType;
}
