/*
 * A single wallet balance, 0.0 unless the JSON supplies "WalletBalance".
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class WalletData {
    @SerializedName("WalletBalance") var walletBalance = 0.0
}
