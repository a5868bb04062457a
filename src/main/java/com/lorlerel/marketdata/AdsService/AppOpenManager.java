package com.lorlerel.marketdata.AdsService;

/**
 * Manages app-open ads. Only referenced as the type AppOpenAdListener holds; nothing creates it.
 */
public class AppOpenManager {
}
