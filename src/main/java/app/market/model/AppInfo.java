package app.market.model;

/**
 * One of the developer's apps as scraped from the store's developer page by MoreApps.
 */
public class AppInfo {
    /**
     * Every field is kept as scraped text and is neither parsed nor checked.
     */
    public String name;
    public String developer;
    public String link;
    public String iconUrl;
    public String price;
    public String rating;
}
