// Stand-in for the in-app billing helper: a purchase. This stand-in never makes one.
package com.jalderel.thebestapplocker.util;

public class Purchase {

    private final String sku;
    private final String developerPayload;

    private Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
