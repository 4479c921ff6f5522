/*
 * Fixed configuration for a PayUMoney payment flow, used as compile-time or class-load constants.
 */
package com.milevia.other;

public class Constants {

    public static final boolean DEBUG = false;
    public static final String FURL = "https://www.payumoney.com/mobileapp/payumoney/failure.php";
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String MERCHANT_KEY = "YOUR_MERCHANT_KEY";
    /**
     * Read once when the class loads from the hash.url system property, falling back to the
     * built-in endpoint when that property is unset.
     */
    public static final String MONEY_HASH = System.getProperty("hash.url", "http://203.0.113.10:1000/users/createHash");
    public static final String SURL = "https://www.payumoney.com/mobileapp/payumoney/success.php";
}
