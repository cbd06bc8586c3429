// Stand-in for the in-app billing helper: the products on offer; it never holds a purchase.
package com.jalderel.thebestapplocker.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    Inventory() {
    }

    void addSkuDetails(String sku, SkuDetails details) {
        skuMap.put(sku, details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /**
     * Always false: this stand-in has no purchases.
     */
    public boolean hasPurchase(String sku) {
        return false;
    }
}
