/*
 * Filled by IabHelper.queryInventory one purchase at a time; the LinkedHashMap keeps the service's
 * order and lets a repeated product id replace the earlier entry.
 */
package com.galbevia.celeb.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // A fresh list, so callers may change it without touching the map.
        return new ArrayList<Purchase>(purchases.values());
    }
}
