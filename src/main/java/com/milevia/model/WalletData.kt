package com.milevia.model

class WalletData {
    /**
     * Same field as PaymentData; stays 0.0 when the key is missing.
     */
    var WalletBalance = 0.0
}
