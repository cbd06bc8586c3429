package com.jalderel.thebestapplocker.constants;

public class Constants {

    // Users have not paid until a purchase says so.
    public static final boolean DEFAULT_IS_PREMIUM = false;

    // The built-in default profile: spinner position 0, no database row.
    public static final int DEFAULT_SELECTED_PROFILE_ID = 0;

    // Number dialled to open the app while its icon is hidden, until the user sets another.
    public static final String DEFAULT_DIAL_CODE = "1234";

    // In-app purchase product ids.
    public static final String UPGRADE_FULL_VERSION = "upgrade_full_version";
    public static final String UPGRADE_FULL_VERSION_OLD = "upgrade_full_version_old";
    public static final String UPGRADE_MONTHLY = "upgrade_monthly";
    public static final String UPGRADE_YEARLY = "upgrade_yearly";

    // Placeholder: put the app's licence key from the store console here.
    public static final String BASE_64_ENCODE_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // Developer payload sent with a purchase and checked on its return.
    public static final String PAYLOAD = "applocker_purchase_payload";
}
