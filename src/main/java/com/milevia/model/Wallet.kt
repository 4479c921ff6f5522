/*
 * Gson model for a wallet response: the "rows" array becomes the WalletData entries that
 * getWalletData returns, with message and a string res_code.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Wallet {
    @Expose
    @SerializedName("rows")
    private var walletData: List<WalletData>? = null
    var message: String? = null
    var res_code: String? = null

    fun getWalletData(): List<WalletData>? = walletData

    fun setWalletData(walletData: List<WalletData>) {
        this.walletData = walletData
    }
}
