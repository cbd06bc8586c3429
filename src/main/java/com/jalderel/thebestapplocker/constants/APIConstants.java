package com.jalderel.thebestapplocker.constants;

/**
 * Recovery server address and the keys of its requests and replies.
 */
public class APIConstants {

    // Both can be pointed elsewhere with system properties.
    public static final String BASE_URL = System.getProperty("applocker.baseUrl", "http://localhost:8765");
    public static final String BASE_URL_IN = System.getProperty("applocker.baseUrlIn", BASE_URL);

    // Request parameters and reply keys.
    public static final String EMAIL = "email";
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String UNIQUE_ID = "unique_id";
    public static final String VERSION = "version";
    public static final String MODEL_NO = "model_no";
    public static final String OS = "os";
    public static final String COUNTRY = "country";
    public static final String MESSAGE = "message";

    // Header
    public static final String HASH_KEY = "hash_key";

    // Lock types sent as TYPE.
    public static final String USER_PATTERN_LOCK = "pattern";
    public static final String USER_PIN_LOCK = "pin";
    public static final String USER_PASSWORD_LOCK = "password";
}
