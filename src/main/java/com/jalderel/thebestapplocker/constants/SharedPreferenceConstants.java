package com.jalderel.thebestapplocker.constants;

public class SharedPreferenceConstants {

    // Boolean: true once a premium purchase has been found.
    public static final String IS_PREMIUM_VERSION = "isPremiumVersion";
}
