package app.market.model;

/**
 * One futures or options contract of the derivatives list, all values as display text.
 */
public class DerivativeItem {
    /**
     * Every value is display text, so any sorting or arithmetic must parse it first.
     */
    public String instrumentType;
    public String expiryDate;
    public String optionType;
    public String strikePrice;
    public String openPrice;
    public String highPrice;
    public String lowPrice;
    public String closePrice;
    public String prevClose;
    public String lastPrice;
    public String change;
    public String pChange;
}
