// Stand-in for the in-app billing helper: the details of a product on offer.
package com.jalderel.thebestapplocker.util;

public class SkuDetails {

    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
