/*
 * Holds a wallet balance, which stays 0.0 when the key is absent.
 */
package com.milevia.model

class PaymentData {
    var WalletBalance = 0.0
}
