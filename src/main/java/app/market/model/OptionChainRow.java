/*
 * Plain holder for one row of an option chain, with every value kept as ready-to-show text. Each
 * field is public and also has a setter that only assigns it, so a caller can fill a row either
 * way; nothing checks, trims or converts the values. The fields are grouped as one strike, ten
 * call-side values, ten matching put-side values in the same order, and a highlight marker.
 */
package app.market.model;

/**
 * One strike of the option chain: the call side, the strike and the put side as display text, and
 * highlight, "CE" or "PE", the side drawn with the coloured border.
 */
public class OptionChainRow {
    /**
     * The strike sits between the call and put groups in the row and is the one value the two
     * sides share.
     */
    public String strikePrice;
    /**
     * Call-side values; each one has a put-side twin below with the same suffix, so a change to
     * one side's set of columns usually needs the same change on the other.
     */
    public String callOpenInterest;
    public String callChangeInOpenInterest;
    public String callVolume;
    public String callImpliedVolatility;
    public String callLastPrice;
    public String callChange;
    public String callBidQty;
    public String callBidPrice;
    public String callAskQty;
    public String callAskPrice;
    /**
     * Put-side values, listed in the same order as the call-side block above.
     */
    public String putOpenInterest;
    public String putChangeInOpenInterest;
    public String putVolume;
    public String putImpliedVolatility;
    public String putLastPrice;
    public String putChange;
    public String putBidQty;
    public String putBidPrice;
    public String putAskQty;
    public String putAskPrice;
    /**
     * Holds whatever string is assigned; the code here does not restrict it to "CE" or "PE", and
     * it stays null until set.
     */
    public String highlight;

    /**
     * The setters only assign. They accept null and any text as given, and an existing value is
     * overwritten without a check.
     */
    public void setStrikePrice(String strikePrice) {
        this.strikePrice = strikePrice;
    }

    public void setCallOpenInterest(String callOpenInterest) {
        this.callOpenInterest = callOpenInterest;
    }

    public void setCallChangeInOpenInterest(String callChangeInOpenInterest) {
        this.callChangeInOpenInterest = callChangeInOpenInterest;
    }

    public void setCallVolume(String callVolume) {
        this.callVolume = callVolume;
    }

    public void setCallImpliedVolatility(String callImpliedVolatility) {
        this.callImpliedVolatility = callImpliedVolatility;
    }

    public void setCallLastPrice(String callLastPrice) {
        this.callLastPrice = callLastPrice;
    }

    public void setCallChange(String callChange) {
        this.callChange = callChange;
    }

    public void setCallBidQty(String callBidQty) {
        this.callBidQty = callBidQty;
    }

    public void setCallBidPrice(String callBidPrice) {
        this.callBidPrice = callBidPrice;
    }

    public void setCallAskQty(String callAskQty) {
        this.callAskQty = callAskQty;
    }

    public void setCallAskPrice(String callAskPrice) {
        this.callAskPrice = callAskPrice;
    }

    public void setPutOpenInterest(String putOpenInterest) {
        this.putOpenInterest = putOpenInterest;
    }

    public void setPutChangeInOpenInterest(String putChangeInOpenInterest) {
        this.putChangeInOpenInterest = putChangeInOpenInterest;
    }

    public void setPutVolume(String putVolume) {
        this.putVolume = putVolume;
    }

    public void setPutImpliedVolatility(String putImpliedVolatility) {
        this.putImpliedVolatility = putImpliedVolatility;
    }

    public void setPutLastPrice(String putLastPrice) {
        this.putLastPrice = putLastPrice;
    }

    public void setPutChange(String putChange) {
        this.putChange = putChange;
    }

    public void setPutBidQty(String putBidQty) {
        this.putBidQty = putBidQty;
    }

    public void setPutBidPrice(String putBidPrice) {
        this.putBidPrice = putBidPrice;
    }

    public void setPutAskQty(String putAskQty) {
        this.putAskQty = putAskQty;
    }

    public void setPutAskPrice(String putAskPrice) {
        this.putAskPrice = putAskPrice;
    }

    /**
     * Takes the marker string unchanged, so any check on its value is left to the code that reads
     * it.
     */
    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }
}
